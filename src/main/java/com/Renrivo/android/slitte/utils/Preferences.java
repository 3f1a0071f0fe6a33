/*
 * Wraps the context's default shared preferences with typed getters that fall back to a default
 * when the key is missing, and setters that write synchronously.
 */
package com.Renrivo.android.slitte.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads and writes the app's default shared preferences.
 */
public class Preferences {

	private static SharedPreferences get(Context _context) {
		return PreferenceManager.getDefaultSharedPreferences(_context);
	}

	public static String getPreference(Context _context, String _strKey, String _strDefault) {
		return get(_context).getString(_strKey, _strDefault);
	}

	public static boolean getPreference(Context _context, String _strKey, boolean _bDefault) {
		return get(_context).getBoolean(_strKey, _bDefault);
	}

	/**
	 * commit writes to storage before returning, so the caller waits until the value is stored;
	 * removePreference does the same.
	 */
	public static void setPreference(Context _context, String _strKey, boolean _bValue) {
		get(_context).edit().putBoolean(_strKey, _bValue).commit();
	}

	public static void removePreference(Context _context, String _strKey) {
		get(_context).edit().remove(_strKey).commit();
	}
}
