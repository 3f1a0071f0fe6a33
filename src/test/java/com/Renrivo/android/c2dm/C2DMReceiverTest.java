/*
 * Robolectric tests of push handling: JSON pushes go into C2DMReceiver, and the tests read the
 * notification that the shadow NotificationManager recorded and the intent saved in its tap
 * PendingIntent. send and show cancel all notifications first, so the list read afterwards holds
 * only what that one call showed. C2DMMessageManager keeps pushes across calls, so counts are
 * taken relative to the list sizes found when a test begins. The show-previous and show-next
 * receivers are driven with a stored index and must rebuild the same tap intent as the push
 * itself.
 */
package com.Renrivo.android.c2dm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.events.OnShowNotificationEvent;
import com.Renrivo.android.slitte.json.push.JsonPushBaseModel;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.squareup.otto.Subscribe;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class C2DMReceiverTest {

	private Context m_context;
	private NotificationManager m_manager;
	private String m_strCrouton;

	@Before
	public void setUp() {
		m_context = SlitteApp.getAppContext();
		m_manager = (NotificationManager) m_context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Each test starts in the background state, in which a push becomes a system notification;
		// the foreground is switched on only around one send further down.
		SlitteApp.setIsActivityInForground(false);
	}

	/**
	 * Registered on the notification bus only while the app counts as in the foreground, it
	 * records the message the receiver posts instead of showing a notification.
	 */
	@Subscribe
	public void onShowNotification(OnShowNotificationEvent _event) {
		m_strCrouton = _event.getMessage();
	}

	/** Sends the push to C2DMReceiver; returns the notification shown, or null. */
	private Notification send(String _strJson) {
		// Clearing first means the first recorded notification afterwards belongs to this push.
		m_manager.cancelAll();
		new C2DMReceiver().onReceive(m_context, new Intent("com.google.android.c2dm.intent.RECEIVE")
				.putExtra(C2DMReceiver.INTENT_EXTRA_PAYLOAD, _strJson));
		List<Notification> alShown = shadowOf(m_manager).getAllNotifications();
		// Only the first notification is returned; it is null when the receiver showed nothing, as
		// in the foreground.
		return alShown.isEmpty() ? null : alShown.get(0);
	}

	/** Lets _receiver show the push _iIndex again; returns the tap intent shown, or null. */
	private Intent show(BroadcastReceiver _receiver, int _iIndex, boolean _bInterCom) {
		m_manager.cancelAll();
		_receiver.onReceive(m_context, new Intent()
				.putExtra(ShowNextNotificationBroadcastReceiver.INTENT_EXTRA_NOTIFICATION_ID, _iIndex)
				.putExtra(ShowNextNotificationBroadcastReceiver.INTENT_EXTRA_USE_INTERCOM, _bInterCom));
		List<Notification> alShown = shadowOf(m_manager).getAllNotifications();
		// Null when the receiver found no push at that index; otherwise the intent its tap would
		// start.
		return alShown.isEmpty() ? null : shadowOf(alShown.get(0).contentIntent).getSavedIntent();
	}

	private static void assertTap(Intent _tap, String _strType, long _lTabId, String _strTapp) {
		assertEquals(_strType, _tap.getStringExtra(C2DMReceiver.INTENT_EXTRA_TYPE));
		// No test expects -9, so a missing tab-id extra fails the check instead of matching by
		// chance.
		assertEquals(_lTabId, _tap.getLongExtra(C2DMReceiver.INTENT_EXTRA_TAB_ID, -9));
		assertEquals(_strTapp, _tap.getStringExtra(C2DMReceiver.INTENT_EXTRA_TAPP));
	}

	@Test
	public void pushIsStoredShownAndShownAgain() {
		// The asserts below read these same list objects after sending, so they rely on the
		// manager adding to them rather than replacing them.
		List<JsonPushBaseModel> alGeneral = C2DMMessageManager.getInstance().getAllNotifications();
		List<JsonPushBaseModel> alInterCom = C2DMMessageManager.getInstance().getAllInterComNotifications();
		int iFirst = alGeneral.size();
		int iInterCom = alInterCom.size();
		send("{\"aps\":{\"alert\":\"Hallo\",\"sound\":\"x.caf\"}}");
		Notification notification = send("{\"aps\":{\"alert\":\"Neu\"},\"t\":\"ShowTapp;77\"}");
		assertEquals(iFirst + 2, alGeneral.size());
		// A push's index equals its list position: the second push of this test sits at iFirst + 1
		// and carries that index.
		assertEquals(iFirst + 1, alGeneral.get(iFirst + 1).getIndex());
		assertEquals("Neu", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// ShowTapp;77 puts type ShowTapp and tapp 77 on the tap intent and leaves the tab id at
		// -1.
		assertTap(shadowOf(notification.contentIntent).getSavedIntent(), "ShowTapp", -1, "77");
		// The single action goes back to the previous push, so its intent carries the index just
		// before this one, iFirst.
		assertEquals(1, notification.actions.length);
		Intent prev = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
		assertEquals(ShowPrevNotificationBroadcastReceiver.class.getName(), prev.getComponent().getClassName());
		assertEquals(iFirst, prev.getIntExtra(ShowPrevNotificationBroadcastReceiver.INTENT_EXTRA_NOTIFICATION_ID, -1));

		// An InterCom type makes the intercom list grow by one.
		send("{\"aps\":{\"alert\":\"Tür\"},\"t\":\"InterCom;5\"}");
		assertEquals(iInterCom + 1, alInterCom.size());

		// In the foreground the receiver shows no notification and posts OnShowNotificationEvent
		// on the notification bus instead, which onShowNotification captures.
		SlitteApp.setIsActivityInForground(true);
		EventBus.getNotificationInstance().register(this);
		assertNull(send("{\"aps\":{\"alert\":\"Vorne\"}}"));
		EventBus.getNotificationInstance().unregister(this);
		assertEquals("Vorne", m_strCrouton);
		SlitteApp.setIsActivityInForground(false);

		// The previous receiver at iFirst rebuilds the first push, which had no t and sound x.caf,
		// so type and tapp are null and the tab id is 0.
		assertTap(show(new ShowPrevNotificationBroadcastReceiver(), iFirst, false), null, 0, null);
		// With the intercom flag the next receiver reads the intercom list; index iInterCom is the
		// InterCom;5 push, so the type is InterCom and the tab id 5.
		assertTap(show(new ShowNextNotificationBroadcastReceiver(), iInterCom, true), "InterCom", 5, null);
		// Indexes outside the lists, -1 here and 999 below, show nothing.
		assertNull(show(new ShowNextNotificationBroadcastReceiver(), -1, false));
		assertNull(show(new ShowPrevNotificationBroadcastReceiver(), 999, true));
	}

	/** t is "type;value": a tapp for ShowTapp, else a tab id; without one, x/y/z.caf select tab 0. */
	@Test
	public void typeTabAndTappFollowTAndSound() throws Exception {
		// Other types take the value as tab id (3;12 gives 12). News;abc and News both end at tab
		// 0 with y.caf and Z.CAF as sounds, and no t with a.caf leaves -1.
		check("3;12", "x.caf", "3", 12, null);
		check("ShowTapp;77", null, "ShowTapp", -1, "77");
		check("News;abc", "y.caf", "News", 0, null);
		check("News", "Z.CAF", "News", 0, null);
		check(null, "a.caf", null, -1, null);
	}

	/**
	 * Each case is checked three times: on the fresh notification, and as rebuilt by the next and
	 * by the previous receiver from the stored push, so a field the stored model drops fails here.
	 */
	private void check(String _strT, String _strSound, String _strType, long _lTabId, String _strTapp) throws Exception {
		// A null t or sound is left out of the JSON, since JSONObject.put with a null value
		// removes the key.
		JSONObject json = new JSONObject().put("t", _strT)
				.put("aps", new JSONObject().put("alert", "Text").put("sound", _strSound));
		assertTap(shadowOf(send(json.toString()).contentIntent).getSavedIntent(), _strType, _lTabId, _strTapp);
		// The push just sent is the last one in the general list.
		int iIndex = C2DMMessageManager.getInstance().getAllNotifications().size() - 1;
		assertTap(show(new ShowNextNotificationBroadcastReceiver(), iIndex, false), _strType, _lTabId, _strTapp);
		assertTap(show(new ShowPrevNotificationBroadcastReceiver(), iIndex, false), _strType, _lTabId, _strTapp);
	}
}
