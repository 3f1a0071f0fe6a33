package com.Renrivo.android.c2dm;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.json.push.JsonPushBaseModel;

import java.util.ArrayList;

/**
 * Keeps the received pushes: intercom pushes in their own list, all others in the general list.
 */
public class C2DMMessageManager {

	private static C2DMMessageManager INSTANCE = null;

	private final ArrayList<JsonPushBaseModel> m_alNotifications = new ArrayList<JsonPushBaseModel>();
	private final ArrayList<JsonPushBaseModel> m_alInterComNotifications = new ArrayList<JsonPushBaseModel>();

	public static synchronized C2DMMessageManager getInstance() {
		if (null == INSTANCE)
			INSTANCE = new C2DMMessageManager();
		return INSTANCE;
	}

	public ArrayList<JsonPushBaseModel> getAllNotifications() {
		return m_alNotifications;
	}

	public ArrayList<JsonPushBaseModel> getAllInterComNotifications() {
		return m_alInterComNotifications;
	}

	/**
	 * Stores the push in its list; its index becomes its position there.
	 */
	public synchronized void addNotification(JsonPushBaseModel _push) {
		Logger.enter();
		ArrayList<JsonPushBaseModel> alList = _push.isInterCom() ? m_alInterComNotifications : m_alNotifications;
		_push.setIndex(alList.size());
		alList.add(_push);
	}
}
