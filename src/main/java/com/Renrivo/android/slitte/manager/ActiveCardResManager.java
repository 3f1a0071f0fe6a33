package com.Renrivo.android.slitte.manager;

import com.Renrivo.android.slitte.data.model.AccountData;

/**
 * Holds the account data of the active card, as PayBitSystemConnector loaded it last.
 */
public class ActiveCardResManager {

	private static final ActiveCardResManager INSTANCE = new ActiveCardResManager();

	private volatile AccountData m_accountData = null;

	public static ActiveCardResManager getInstance() {
		return INSTANCE;
	}

	/**
	 * The active card's account, or null when none is loaded.
	 */
	public AccountData getAccountData() {
		return m_accountData;
	}

	public void setAccountData(AccountData _accountData) {
		m_accountData = _accountData;
	}
}
