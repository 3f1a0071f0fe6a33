package com.Renrivo.android.slitte.network;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.data.model.AccountData;
import com.Renrivo.android.slitte.events.OnAccountDataLoaded;
import com.Renrivo.android.slitte.manager.ActiveCardResManager;
import com.Renrivo.android.slitte.utils.callbacks.ICallback;
import com.Renrivo.android.slitte.utils.events.EventBus;

import org.json.JSONObject;

/**
 * Loads the active card's account from the account server.
 */
public class PayBitSystemConnector {

	private static final PayBitSystemConnector INSTANCE = new PayBitSystemConnector();

	public static PayBitSystemConnector getInstance() {
		return INSTANCE;
	}

	/**
	 * Loads the signed-in user's account, or the location's when _location, into
	 * ActiveCardResManager (null when there is none or the server can't be reached), then posts
	 * OnAccountDataLoaded and calls _callback if given. Blocks: call it off the UI thread.
	 * Card index, card type and _cached are not used: the user has one account and it is always loaded.
	 */
	public void getAccountData(int _cardIndex, int _cardType, boolean _cached, ICallback _callback, boolean _location) {
		Logger.enter();
		JSONObject account = AccountServerClient.post("/account", "location", _location).optJSONObject("account");
		ActiveCardResManager.getInstance().setAccountData(account == null ? null : new AccountData(account));
		EventBus.getInstance().post(new OnAccountDataLoaded());
		if (_callback != null) {
			_callback.callback();
		}
	}
}
