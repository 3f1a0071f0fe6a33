package com.Renrivo.android.slitte.data.model;

import com.Renrivo.android.slitte.network.data.ResponseStatus;

import org.json.JSONObject;

/**
 * The account server's answer to an account action: its status, read as ResponseStatus reads it.
 */
public class AccountResult extends ResponseStatus {

	public AccountResult(JSONObject _json) {
		super(_json);
	}

	/** The status message: German and meant for the user. */
	public String getStatusText() {
		return getStatusMessage();
	}
}
