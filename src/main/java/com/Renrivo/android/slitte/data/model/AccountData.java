package com.Renrivo.android.slitte.data.model;

import org.json.JSONObject;

/**
 * One account as the account server sends it: the user's own or the location's.
 */
public class AccountData {

	private final JSONObject m_json;

	public AccountData(JSONObject _json) {
		m_json = _json;
	}

	public String getPersonId() {
		return getString("personId");
	}

	/**
	 * The balance.
	 */
	public float getKontostand() {
		return (float) m_json.optDouble("kontostand", 0);
	}

	/**
	 * The amount available for paying.
	 */
	public float getVerfuegbar() {
		return (float) m_json.optDouble("verfuegbar", 0);
	}

	/**
	 * The overdraft allowed.
	 */
	public float getDispo() {
		return (float) m_json.optDouble("dispo", 0);
	}

	public String getDebitBank() {
		return getString("debitBank");
	}

	/**
	 * True when a card that is not locked is assigned to the account.
	 */
	public boolean hasRFID() {
		return m_json.optBoolean("rfid");
	}

	public boolean hasDisableDebit() {
		return m_json.optBoolean("disableDebit");
	}

	public boolean hasSetupDebit() {
		return m_json.optBoolean("setupDebit");
	}

	public boolean hasCreditCard() {
		return m_json.optBoolean("creditCard");
	}

	public boolean isPayByAppUsed() {
		return m_json.optBoolean("payByAppUsed");
	}

	private String getString(String _key) {
		return m_json.isNull(_key) ? null : m_json.optString(_key);
	}
}
