package com.Renrivo.android.slitte;

import android.app.Application;
import android.content.Context;

import com.Renrivo.android.slitte.data.model.LocationSettings;

import java.util.Locale;

/**
 * The application: holds the app context, the location settings and the flags that screens and
 * receivers share.
 */
public class SlitteApp extends Application {

	private static Context m_context = null;
	private static LocationSettings m_settings = null;
	private static boolean m_bActivityInForground = false;
	private static boolean m_bNfcIntentFromAccount = false;

	@Override
	public void onCreate() {
		super.onCreate();
		m_context = getApplicationContext();
	}

	public static Context getAppContext() {
		return m_context;
	}

	public static LocationSettings getSettings() {
		return m_settings;
	}

	public static void setSettings(LocationSettings _settings) {
		m_settings = _settings;
	}

	public static boolean isActivityInForground() {
		return m_bActivityInForground;
	}

	public static void setIsActivityInForground(boolean _bInForground) {
		m_bActivityInForground = _bInForground;
	}

	public static boolean isNfcIntentFromAccount() {
		return m_bNfcIntentFromAccount;
	}

	public static void setNfcIntentFromAccount(boolean _bFromAccount) {
		m_bNfcIntentFromAccount = _bFromAccount;
	}

	/**
	 * The device language's display name in English, e.g. "English" or "German".
	 */
	public static String getDeviceLanguage() {
		return Locale.getDefault().getDisplayLanguage(Locale.ENGLISH);
	}
}
