package com.Renrivo.android.slitte.network.data;

import org.json.JSONObject;

/**
 * The account server's status of a request: code 0 (ResponseStatusType.OK) is success, any other
 * an error; the message is German and meant for the user.
 */
public class ResponseStatus {

	private final int m_statusCode;
	private final String m_statusMessage;

	public ResponseStatus(JSONObject _json) {
		m_statusCode = _json.optInt("status", ResponseStatusType.ERROR.ordinal());
		m_statusMessage = _json.optString("text");
	}

	public int getStatusCode() {
		return m_statusCode;
	}

	public String getStatusMessage() {
		return m_statusMessage;
	}
}
