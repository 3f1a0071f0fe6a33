package com.Renrivo.android.slitte.manager;

import android.app.Activity;

import com.Renrivo.android.helpers.Logger;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

/**
 * Shows in-app notifications as croutons.
 */
public class NotificationManager {

	private static final NotificationManager INSTANCE = new NotificationManager();

	public static NotificationManager getInstace() {
		return INSTANCE;
	}

	/**
	 * Shows _strMessage as a crouton at the top of _activity. Call it on the UI thread.
	 */
	public void showCrouton(Activity _activity, String _strMessage) {
		Logger.enter();
		Crouton.makeText(_activity, _strMessage, Style.INFO).show();
	}
}
