package com.Renrivo.android.slitte;

import android.content.Context;

import com.Renrivo.android.slitte.utils.Preferences;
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
			Context context = RuntimeEnvironment.getApplication();
			Preferences.setPreference(context, "PREF_ACCOUNT_SERVER_URL", "http://127.0.0.1:" + server.getPort());
			Preferences.setPreference(context, "facebook_access_token", user.getString("accessToken"));
			Preferences.setPreference(context, "facebook_id", user.getString("facebookId"));
			Preferences.setPreference(context, "facebook_firstname", user.getString("firstName"));
			Preferences.setPreference(context, "facebook_lastname", user.getString("lastName"));
			return server;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
