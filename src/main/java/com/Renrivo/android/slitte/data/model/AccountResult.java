package com.Renrivo.android.slitte.data.model;

import com.Renrivo.android.slitte.network.data.ResponseStatusType;

import org.json.JSONObject;

/**
 * The account server's answer to an account action: status 0 is success, any other an error;
 * the text is German and meant for the user.
 */
public class AccountResult {

	private final int m_statusCode;
	private final String m_statusText;

	public AccountResult(JSONObject _json) {
		m_statusCode = _json.optInt("status", ResponseStatusType.ERROR.ordinal());
		m_statusText = _json.optString("text");
	}

	public int getStatusCode() {
		return m_statusCode;
	}

	public String getStatusText() {
		return m_statusText;
	}
}
