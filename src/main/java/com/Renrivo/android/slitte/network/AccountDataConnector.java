package com.Renrivo.android.slitte.network;

import android.content.Context;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.data.model.AccountResult;

/**
 * Charges an account by debit or voucher at the account server. Call it off the UI thread.
 */
public class AccountDataConnector {

	/**
	 * Charges the amount (euros, e.g. "2.10") from the person's bank account.
	 */
	public AccountResult sendDebitPayment(String _personId, String _amount) {
		Logger.enter();
		return new AccountResult(AccountServerClient.post("/charge/debit", "personId", _personId,
				"amount", _amount));
	}

	/**
	 * Redeems the voucher code for the person; an unknown or used code gives an error status.
	 */
	public AccountResult useVoucher(Context _context, String _personId, String _code) {
		Logger.enter();
		return new AccountResult(AccountServerClient.post("/voucher", "personId", _personId, "code", _code));
	}
}
