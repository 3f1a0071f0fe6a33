package com.Renrivo.android.sdk.facebook;

import com.Renrivo.android.helpers.Logger;
import com.facebook.Session;
import com.facebook.SessionState;

/**
 * Facebook SDK helpers shared by the screens.
 */
public class FacebookManager {

	/**
	 * Logs the session's state changes; sign-in is not opened from here.
	 */
	public static final Session.StatusCallback DEFAULT_CALLBACK = new Session.StatusCallback() {
		@Override
		public void call(Session _session, SessionState _state, Exception _exception) {
			Logger.d("Facebook session state: " + _state);
			if (_exception != null) {
				Logger.e(_exception.getMessage(), _exception);
			}
		}
	};
}
