package com.Renrivo.android.slitte.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.Renrivo.android.slitte.TestServer;
import com.Renrivo.android.slitte.data.model.AccountData;
import com.Renrivo.android.slitte.data.model.AccountResult;
import com.Renrivo.android.slitte.data.model.LocationSettings;
import com.Renrivo.android.slitte.events.OnAccountDataLoaded;
import com.Renrivo.android.slitte.manager.ActiveCardResManager;
import com.Renrivo.android.slitte.network.data.ResponseStatus;
import com.Renrivo.android.slitte.network.data.ResponseStatusType;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.stubs.AccountServer;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The connectors against the account server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountConnectorsTest {

	private static final String USER = "2041-7785";
	private static final String LOCATION = "1001-0001";
	private static final int ERROR = ResponseStatusType.ERROR.ordinal();

	private AccountServer m_server;
	private final AccountDataConnector m_adc = new AccountDataConnector();
	private final SlitteDataConnector m_sdc = new SlitteDataConnector();

	@Before
	public void setUp() {
		m_server = TestServer.start();
	}

	@After
	public void tearDown() {
		m_server.stop();
	}

	private AccountData load(boolean _location) {
		PayBitSystemConnector.getInstance().getAccountData(0, 0, false, null, _location);
		return ActiveCardResManager.getInstance().getAccountData();
	}

	@Test
	public void voucherIsRedeemedOnceAndRaisesBalance() {
		AccountResult first = m_adc.useVoucher(null, USER, "GUT10-AB12");
		assertEquals(ResponseStatusType.OK.ordinal(), first.getStatusCode());
		assertEquals(22.5f, load(false).getKontostand(), 0.001f);

		AccountResult again = m_adc.useVoucher(null, USER, "GUT10-AB12");
		assertEquals(ERROR, again.getStatusCode());
		assertEquals("Dieser Gutschein wurde bereits eingelöst.", again.getStatusText());
		assertEquals("Dieser Gutscheincode ist ungültig.", m_adc.useVoucher(null, USER, "FALSCH").getStatusText());
		assertEquals(22.5f, load(false).getVerfuegbar(), 0.001f);
	}

	@Test
	public void chargesRaiseBalanceAndErrorsKeepIt() {
		AccountResult debit = m_adc.sendDebitPayment(USER, "2.10");
		assertEquals(0, debit.getStatusCode());
		assertEquals("Ihr Konto wurde mit 2,10 € aufgeladen.", debit.getStatusText());
		ResponseStatus card = new AccountConnector().loadByCreditCard(USER,
				Preferences.getPreference(RuntimeEnvironment.getApplication(), "facebook_access_token", null), "10");
		assertEquals(0, card.getStatusCode());
		assertEquals(24.6f, load(false).getKontostand(), 0.001f);
		assertEquals(24.6f, ActiveCardResManager.getInstance().getAccountData().getVerfuegbar(), 0.001f);

		// the location account has no credit card, a foreign token no access
		ResponseStatus refused = new AccountConnector().loadByCreditCard(LOCATION, null, "10");
		assertEquals(ERROR, refused.getStatusCode());
		assertEquals("Bitte melden Sie sich an.", refused.getStatusMessage());
		assertTrue(new AccountConnector().loadByCreditCard(LOCATION,
				Preferences.getPreference(RuntimeEnvironment.getApplication(), "facebook_access_token", null), "10")
				.getStatusMessage().contains("Kreditkarte"));
		assertEquals(ERROR, m_adc.sendDebitPayment("9999-0000", "5").getStatusCode());
		assertEquals(250f, load(true).getKontostand(), 0.001f);
	}

	@Test
	public void cardIsAssignedWithItsPasswordThenLocked() {
		AccountResult wrong = m_sdc.setPersonRFID("04A3B2C1", USER, "0000");
		assertEquals(ERROR, wrong.getStatusCode());
		assertEquals("Das Kennwort der Karte ist falsch.", wrong.getStatusText());
		assertFalse(load(false).hasRFID());

		assertEquals(0, m_sdc.setPersonRFID("04A3B2C1", USER, "4711").getStatusCode());
		assertTrue(load(false).hasRFID());
		assertEquals(0, m_sdc.lockCard(USER).getStatusCode());
		assertFalse(load(false).hasRFID());
		// a locked card can't be assigned again, not even by NFC scan
		assertEquals(ERROR, m_sdc.setPersonRFID("04A3B2C1", USER, null).getStatusCode());
		assertEquals(ERROR, m_sdc.lockCard(USER).getStatusCode());
	}

	@Test
	public void loadsUserOrLocationAccountAndPostsEvent() {
		LocationSettings settings = m_sdc.getLocationSettings();
		assertEquals(LOCATION, settings.getLocationPersonID());
		assertTrue(settings.isInUACGroup(-1, "Accounting"));
		assertTrue(settings.isInUACGroup(12, null));
		assertFalse(settings.isInUACGroup(-1, "Admin"));

		Listener listener = new Listener();
		EventBus.getInstance().register(listener);
		final boolean[] called = {false};
		PayBitSystemConnector.getInstance().getAccountData(0, 0, false, () -> called[0] = true, false);
		assertEquals(USER, ActiveCardResManager.getInstance().getAccountData().getPersonId());
		assertEquals("Sparkasse Musterstadt", ActiveCardResManager.getInstance().getAccountData().getDebitBank());
		assertTrue(called[0]);
		assertEquals(LOCATION, load(true).getPersonId());
		assertEquals(2, listener.m_count);

		Preferences.removePreference(RuntimeEnvironment.getApplication(), "facebook_access_token");
		assertNull(load(false));
		assertEquals(3, listener.m_count);
		EventBus.getInstance().unregister(listener);
	}

	@Test
	public void unreachableServerGivesErrorResults() {
		Preferences.setPreference(RuntimeEnvironment.getApplication(), "PREF_ACCOUNT_SERVER_URL", "http://127.0.0.1:1");
		AccountResult result = m_adc.useVoucher(null, USER, "GUT10-AB12");
		assertEquals(ERROR, result.getStatusCode());
		assertTrue(result.getStatusText().startsWith("Der Kontoserver ist nicht erreichbar"));
		assertTrue(new AccountConnector().loadByCreditCard(USER, "x", "5").getStatusCode() > 0);
		assertEquals(ERROR, m_sdc.lockCard(USER).getStatusCode());
		assertNull(m_sdc.getLocationSettings());
		assertNull(load(false));
	}

	public static class Listener {
		int m_count;

		@Subscribe
		public void onLoaded(OnAccountDataLoaded _event) {
			m_count++;
		}
	}
}
