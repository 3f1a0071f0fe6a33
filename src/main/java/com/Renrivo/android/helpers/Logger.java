package com.Renrivo.android.helpers;

import android.util.Log;

/**
 * Writes the app's log lines to android.util.Log, tagged with the calling class and method.
 */
public class Logger {

	private static final String TAG = "Slitte";

	/**
	 * Logs that the calling method was entered.
	 */
	public static void enter() {
		Log.v(TAG, caller());
	}

	public static void e(String _strMessage) {
		Log.e(TAG, caller() + ": " + _strMessage);
	}

	public static void e(String _strMessage, Throwable _throwable) {
		Log.e(TAG, caller() + ": " + _strMessage, _throwable);
	}

	public static void i(String _strMessage) {
		Log.i(TAG, caller() + ": " + _strMessage);
	}

	public static void d(String _strMessage) {
		Log.d(TAG, caller() + ": " + _strMessage);
	}

	/**
	 * The class and method that called the Logger; index 3 skips getStackTrace, caller() and the
	 * Logger method itself.
	 */
	private static String caller() {
		StackTraceElement[] trace = Thread.currentThread().getStackTrace();
		if (trace.length < 4) {
			return "";
		}
		return trace[3].getClassName() + "." + trace[3].getMethodName();
	}
}
