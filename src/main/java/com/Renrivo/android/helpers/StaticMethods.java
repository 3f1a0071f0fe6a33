package com.Renrivo.android.helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.nfc.NfcAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Small helpers shared by the screens: network and NFC checks, price and time texts.
 */
public class StaticMethods {

	public static boolean hasNetworkConnection(Context _context) {
		ConnectivityManager cm = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isNFCCompatible(Context _context) {
		return NfcAdapter.getDefaultAdapter(_context) != null;
	}

	/**
	 * The price in German notation, e.g. "37,50", with " €" when _bCurrency is set.
	 */
	public static String createPriceString(float _value, boolean _bCurrency) {
		return String.format(Locale.GERMANY, "%.2f", _value) + (_bCurrency ? " €" : "");
	}

	/**
	 * As createPriceString(float, boolean), set in bold HTML when _bBold is set.
	 */
	public static String createPriceString(float _value, boolean _bCurrency, boolean _bBold) {
		String price = createPriceString(_value, _bCurrency);
		return _bBold ? "<b>" + price + "</b>" : price;
	}

	/**
	 * The UTC time of a unix timestamp in seconds, e.g. "Fr, 18.12.2026 10:55:00" with every part.
	 */
	public static String getTimeStringUTC(long _timestamp, boolean _bWeekday, boolean _bDate, boolean _bTime,
			boolean _bYear, boolean _bSeconds) {
		String pattern = (_bWeekday ? "EE, " : "") + (_bDate ? (_bYear ? "dd.MM.yyyy " : "dd.MM. ") : "")
				+ (_bTime ? (_bSeconds ? "HH:mm:ss" : "HH:mm") : "");
		SimpleDateFormat format = new SimpleDateFormat(pattern.trim(), Locale.GERMANY);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date(_timestamp * 1000));
	}
}
