package com.Renrivo.android.slitte.network;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.data.model.AccountResult;
import com.Renrivo.android.slitte.data.model.LocationSettings;

import org.json.JSONObject;

/**
 * Location settings and the user's card at the account server. Call it off the UI thread.
 */
public class SlitteDataConnector {

	/**
	 * The location's settings, or null when the server can't give them.
	 */
	public LocationSettings getLocationSettings() {
		Logger.enter();
		JSONObject settings = AccountServerClient.post("/settings").optJSONObject("settings");
		return settings == null ? null : new LocationSettings(settings);
	}

	/**
	 * Locks the card assigned to the person.
	 */
	public AccountResult lockCard(String _personId) {
		Logger.enter();
		return new AccountResult(AccountServerClient.post("/card/lock", "personId", _personId));
	}

	/**
	 * Assigns the card to the person; typed in, the card's password is checked, scanned by NFC it is null.
	 */
	public AccountResult setPersonRFID(String _rfid, String _personId, String _password) {
		Logger.enter();
		return new AccountResult(AccountServerClient.post("/card/assign", "cardId", _rfid,
				"personId", _personId, "password", _password));
	}
}
