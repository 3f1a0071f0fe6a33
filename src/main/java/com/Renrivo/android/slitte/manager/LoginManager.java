package com.Renrivo.android.slitte.manager;

import android.app.Activity;
import android.os.Bundle;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.sdk.facebook.FacebookManager;
import com.facebook.Session;

/**
 * Keeps the Facebook session in step with the screens. Sign-in itself is not opened here: the
 * pages get the Facebook values saved in Preferences.
 */
public class LoginManager {

	private static final LoginManager INSTANCE = new LoginManager();

	public static LoginManager getInstance() {
		return INSTANCE;
	}

	/**
	 * The active session; without one, the session restored from _savedInstanceState or a new,
	 * unopened one, which becomes the active session.
	 */
	public Session getSession(Activity _activity, Bundle _savedInstanceState) {
		Logger.enter();
		Session session = Session.getActiveSession();
		if (session != null) {
			return session;
		}
		if (_savedInstanceState != null) {
			session = Session.restoreSession(_activity, null, FacebookManager.DEFAULT_CALLBACK, _savedInstanceState);
		}
		if (session == null) {
			session = new Session(_activity);
		}
		Session.setActiveSession(session);
		return session;
	}
}
