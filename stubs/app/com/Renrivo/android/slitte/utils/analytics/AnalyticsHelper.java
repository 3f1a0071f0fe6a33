// Stand-in: the app's analytics service can't be had here, so this tracker only logs the screen
// name of each view.
package com.Renrivo.android.slitte.utils.analytics;

import android.content.Context;

import com.Renrivo.android.helpers.Logger;

/**
 * Hands out the screen-view tracker.
 */
public class AnalyticsHelper {

	private static final Tracker TRACKER = new Tracker();

	public static Tracker getTracker(Context _context) {
		return TRACKER;
	}

	/**
	 * Logs screen views.
	 */
	public static class Tracker {
		public void sendView(String _strScreenName) {
			Logger.i("Screen view: " + _strScreenName);
		}
	}
}
