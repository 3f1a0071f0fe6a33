/*
 * Points the connectors at a local port where nothing is expected to listen and checks that each
 * call reports failure instead of throwing: error status codes, null results and no account data
 * stored.
 */
package com.Renrivo.android.slitte.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.Renrivo.android.slitte.data.model.AccountResult;
import com.Renrivo.android.slitte.manager.ActiveCardResManager;
import com.Renrivo.android.slitte.network.data.ResponseStatusType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The connectors when the account server can't be reached.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountConnectorsTest {

	private static final String USER = "2041-7785";
	/**
	 * Status codes are compared with the enum's ordinal, so reordering ResponseStatusType changes
	 * the expected value.
	 */
	private static final int ERROR = ResponseStatusType.ERROR.ordinal();

	@Test
	public void unreachableServerGivesErrorResults() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("PREF_ACCOUNT_SERVER_URL", "http://127.0.0.1:1").putString("facebook_access_token", "x").commit();
		AccountResult result = new AccountDataConnector().useVoucher(null, USER, "GUT10-AB12");
		assertEquals(ERROR, result.getStatusCode());
		assertTrue(result.getStatusText().startsWith("Der Kontoserver ist nicht erreichbar"));
		// Only a positive status is required here, not ERROR exactly.
		assertTrue(new AccountConnector().loadByCreditCard(USER, "x", "5").getStatusCode() > 0);
		SlitteDataConnector sdc = new SlitteDataConnector();
		assertEquals(ERROR, sdc.lockCard(USER).getStatusCode());
		assertNull(sdc.getLocationSettings());
		// The call returns nothing; the check that follows is that the failed load leaves the
		// shared account data null.
		PayBitSystemConnector.getInstance().getAccountData(0, 0, false, null, false);
		assertNull(ActiveCardResManager.getInstance().getAccountData());
	}
}
