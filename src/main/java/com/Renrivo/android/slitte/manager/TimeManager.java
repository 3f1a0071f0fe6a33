package com.Renrivo.android.slitte.manager;

/**
 * Gives the time for the account QR code.
 */
public class TimeManager {

	private static final TimeManager INSTANCE = new TimeManager();

	public static TimeManager getInstance() {
		return INSTANCE;
	}

	/**
	 * The current time in unix seconds (UTC).
	 */
	public long getUTCTime() {
		return System.currentTimeMillis() / 1000;
	}
}
