package com.Renrivo.android.slitte.utils.events;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * The app's two otto buses: one for data and progress events, one for notifications. Both take
 * posts from any thread; subscribers move UI work onto the UI thread themselves.
 */
public class EventBus {

	private static final Bus INSTANCE = new Bus(ThreadEnforcer.ANY, "main");
	private static final Bus NOTIFICATION_INSTANCE = new Bus(ThreadEnforcer.ANY, "notification");

	public static Bus getInstance() {
		return INSTANCE;
	}

	public static Bus getNotificationInstance() {
		return NOTIFICATION_INSTANCE;
	}
}
