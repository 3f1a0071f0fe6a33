package com.Renrivo.android.slitte;

import android.preference.PreferenceManager;

import com.Renrivo.stubs.AccountServer;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Starts the account server stand-in on a free port with the seed data (it keeps changes in
 * memory), points the app at it and signs in the seeded user. Stop it after the test.
 */
public class TestServer {

	public static AccountServer start() {
		try {
			Path seed = Paths.get("stubs/server/account-data.json");
			AccountServer server = new AccountServer(0, seed);
			server.start();
			JSONObject user = new JSONObject(new String(Files.readAllBytes(seed), "UTF-8"))
					.getJSONArray("accounts").getJSONObject(0);
			PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
					.putString("PREF_ACCOUNT_SERVER_URL", "http://127.0.0.1:" + server.getPort())
					.putString("facebook_access_token", user.getString("accessToken"))
					.putString("facebook_id", user.getString("facebookId"))
					.putString("facebook_firstname", user.getString("firstName"))
					.putString("facebook_lastname", user.getString("lastName")).commit();
			return server;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
