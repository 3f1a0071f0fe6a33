package com.Renrivo.android.slitte.utils.events;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * The app's two otto buses: one for data and progress events, one for notifications. Both take
 * posts from any thread; subscribers move UI work onto the UI thread themselves. A second register
 * of an object that is already registered is ignored, as screens register in onResume but may leave
 * the main bus only in onStop.
 */
public class EventBus {

	private static final Bus INSTANCE = new SlitteBus("main");
	private static final Bus NOTIFICATION_INSTANCE = new SlitteBus("notification");

	public static Bus getInstance() {
		return INSTANCE;
	}

	public static Bus getNotificationInstance() {
		return NOTIFICATION_INSTANCE;
	}

	private static class SlitteBus extends Bus {

		private final Set<Object> m_registered = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());

		SlitteBus(String _name) {
			super(ThreadEnforcer.ANY, _name);
		}

		@Override
		public synchronized void register(Object _object) {
			if (!m_registered.contains(_object)) {
				super.register(_object);
				m_registered.add(_object);
			}
		}

		@Override
		public synchronized void unregister(Object _object) {
			m_registered.remove(_object);
			super.unregister(_object);
		}
	}
}
