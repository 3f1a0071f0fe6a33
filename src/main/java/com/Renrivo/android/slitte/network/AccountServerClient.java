package com.Renrivo.android.slitte.network;

import android.content.Context;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.network.data.ResponseStatusType;
import com.Renrivo.android.slitte.utils.Preferences;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Talks JSON to the account server (base URL from the preference PREF_ACCOUNT_SERVER_URL, else
 * R.string.account_server_url). Call it off the UI thread.
 */
class AccountServerClient {

	/**
	 * Posts the key/value pairs, with the signed-in user's "accessToken" unless the pairs name one,
	 * and returns the server's JSON answer ("status", "text", ...). Any failure gives status ERROR
	 * with a German text instead of an exception.
	 */
	static JSONObject post(String _path, Object... _keyValues) {
		Logger.enter();
		Context context = SlitteApp.getAppContext();
		Map<String, Object> body = new HashMap<>();
		body.put("accessToken", Preferences.getPreference(context, "facebook_access_token", null));
		for (int i = 0; i < _keyValues.length; i += 2) {
			body.put((String) _keyValues[i], _keyValues[i + 1]);
		}
		HttpURLConnection connection = null;
		try {
			String url = Preferences.getPreference(context, "PREF_ACCOUNT_SERVER_URL",
					context.getString(R.string.account_server_url));
			connection = (HttpURLConnection) new URL(url + _path).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(20000);
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = connection.getOutputStream();
			out.write(new JSONObject(body).toString().getBytes("UTF-8"));
			out.close();
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int read; (read = in.read(buffer)) != -1; ) {
				answer.write(buffer, 0, read);
			}
			in.close();
			return new JSONObject(answer.toString("UTF-8"));
		} catch (Exception e) {
			Logger.e("Kontoserver " + _path + " fehlgeschlagen", e);
			Map<String, Object> error = new HashMap<>();
			error.put("status", ResponseStatusType.ERROR.ordinal());
			error.put("text", "Der Kontoserver ist nicht erreichbar. Bitte versuchen Sie es später noch einmal.");
			return new JSONObject(error);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
