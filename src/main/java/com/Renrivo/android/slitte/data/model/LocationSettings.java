package com.Renrivo.android.slitte.data.model;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The location's settings as the account server sends them, with the signed-in user's UAC groups.
 */
public class LocationSettings {

	private final JSONObject m_json;

	public LocationSettings(JSONObject _json) {
		m_json = _json;
	}

	public String getLocationPersonID() {
		return m_json.isNull("locationPersonId") ? null : m_json.optString("locationPersonId");
	}

	/**
	 * 1 when the location accepts the card; 0 or less when it does not.
	 */
	public int getAcceptsTobitCard() {
		return m_json.optInt("acceptsCard");
	}

	public boolean acceptCreditCard() {
		return m_json.optBoolean("creditCard");
	}

	public boolean getAcceptPayPal() {
		return m_json.optBoolean("payPal");
	}

	public boolean hasDisablePayByApp() {
		return m_json.optBoolean("disablePayByApp");
	}

	/**
	 * True when one of the user's UAC groups has the id (-1 matches no id) or the name (ignoring case).
	 */
	public boolean isInUACGroup(int _groupId, String _groupName) {
		JSONArray groups = m_json.optJSONArray("uacGroups");
		for (int i = 0; groups != null && i < groups.length(); i++) {
			JSONObject group = groups.optJSONObject(i);
			if ((_groupId != -1 && group.optInt("id", -1) == _groupId)
					|| (_groupName != null && _groupName.equalsIgnoreCase(group.optString("name")))) {
				return true;
			}
		}
		return false;
	}
}
