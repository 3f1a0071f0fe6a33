package com.Renrivo.android.slitte.network;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.network.data.ResponseStatus;

/**
 * Charges an account by the user's stored credit card at the account server. Call it off the UI thread.
 */
public class AccountConnector {

	/**
	 * Charges the amount (euros, e.g. "10") to the person's credit card, as the user with that token.
	 */
	public ResponseStatus loadByCreditCard(String _personId, String _fbAccessToken, String _amount) {
		Logger.enter();
		return new ResponseStatus(AccountServerClient.post("/charge/creditcard", "accessToken", _fbAccessToken,
				"personId", _personId, "amount", _amount));
	}
}
