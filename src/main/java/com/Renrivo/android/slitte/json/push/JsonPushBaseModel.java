package com.Renrivo.android.slitte.json.push;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * A received push, read from its JSON payload, e.g.
 * {"aps":{"alert":"Text","sound":"x.caf"},"t":"ShowTapp;123"}. The index is its position in the
 * list of C2DMMessageManager that holds it.
 */
public class JsonPushBaseModel {

	private final String m_strT;
	private final Aps m_aps;
	private int m_iIndex = -1;

	public JsonPushBaseModel(String _strJson) throws JSONException {
		JSONObject json = new JSONObject(_strJson);
		m_strT = json.optString("t", null);
		JSONObject aps = json.optJSONObject("aps");
		m_aps = new Aps(aps != null ? aps : new JSONObject());
	}

	public int getIndex() {
		return m_iIndex;
	}

	public void setIndex(int _iIndex) {
		m_iIndex = _iIndex;
	}

	/** The "type;value" field, or null. */
	public String getT() {
		return m_strT;
	}

	/** Never null; its fields may be. */
	public Aps getAps() {
		return m_aps;
	}

	/** True when the type (the part of t before ';') names intercom. */
	public boolean isInterCom() {
		return m_strT != null && m_strT.split(";")[0].toLowerCase(Locale.ROOT).contains("intercom");
	}

	/** The "aps" part: the text that the notification shows and the sound name. */
	public static class Aps {

		private final String m_strAlert;
		private final String m_strSound;

		private Aps(JSONObject _json) {
			m_strAlert = _json.optString("alert", null);
			m_strSound = _json.optString("sound", null);
		}

		public String getAlert() {
			return m_strAlert;
		}

		public String getSound() {
			return m_strSound;
		}
	}
}
