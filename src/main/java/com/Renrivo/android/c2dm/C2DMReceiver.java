package com.Renrivo.android.c2dm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.events.OnShowNotificationEvent;
import com.Renrivo.android.slitte.json.push.JsonPushBaseModel;
import com.Renrivo.android.slitte.utils.events.EventBus;

/**
 * Receives a push (action com.google.android.c2dm.intent.RECEIVE, its JSON in the extra
 * INTENT_EXTRA_PAYLOAD), stores it in C2DMMessageManager and shows it.
 */
public class C2DMReceiver extends BroadcastReceiver {

	public static final String INTENT_EXTRA_PAYLOAD = "payload";
	/** Extras of the SlitteActivity intent that a tap on the notification starts. */
	public static final String INTENT_EXTRA_TYPE = "type";
	public static final String INTENT_EXTRA_TAB_ID = "tab_id";
	public static final String INTENT_EXTRA_TAPP = "tapp";

	private static final String CHANNEL_ID = "push";
	private static final int PENDING_FLAGS = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;

	private static C2DMReceiver INSTANCE = null;

	public static synchronized C2DMReceiver getInstance() {
		if (null == INSTANCE)
			INSTANCE = new C2DMReceiver();
		return INSTANCE;
	}

	/**
	 * Type, tab id and tapp follow the rules of the ShowNext/ShowPrev receivers: t is "type;value",
	 * the value is a tapp for ShowTapp and a tab id otherwise; the sounds x/y/z.caf select tab 0.
	 */
	@Override
	public void onReceive(Context _context, Intent _intent) {
		Logger.enter();
		try {
			JsonPushBaseModel push = new JsonPushBaseModel(_intent.getStringExtra(INTENT_EXTRA_PAYLOAD));
			C2DMMessageManager.getInstance().addNotification(push);
			String[] astrT = push.getT() != null ? push.getT().split(";") : new String[] { null };
			String strTapp = null;
			long lTabId = -1;
			if (astrT.length >= 2) {
				if (astrT[0].equalsIgnoreCase("ShowTapp")) {
					strTapp = astrT[1];
				} else {
					try {
						lTabId = Long.parseLong(astrT[1]);
					} catch (NumberFormatException _e) {
						Logger.e("Keine Tab-ID: " + astrT[1]);
					}
				}
			}
			String strSound = push.getAps().getSound();
			if (lTabId < 0 && strSound != null && strSound.matches("(?i)[xyz]\\.caf")) {
				lTabId = 0;
			}
			showNotification(_context, push, astrT[0], lTabId, strTapp, true, null, true);
		} catch (Exception _e) {
			Logger.e("Push nicht lesbar: ", _e);
		}
	}

	/**
	 * Shows the push: with _bCrouton while an activity is in front as an OnShowNotificationEvent,
	 * else as the notification of its list that opens SlitteActivity with type, tab id and tapp
	 * and has actions to the previous and next push of that list. Without _bAlert an update of
	 * the shown notification stays silent; a null _strTitle means the app name.
	 */
	public void showNotification(Context _context, JsonPushBaseModel _push, String _strType, long _lTabId,
			String _strTappToShow, boolean _bAlert, String _strTitle, boolean _bCrouton) {
		Logger.enter();
		String strText = _push.getAps().getAlert();
		if (_bCrouton && SlitteApp.isActivityInForground()) {
			EventBus.getNotificationInstance().post(new OnShowNotificationEvent(strText));
			return;
		}
		NotificationManager manager = (NotificationManager) _context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					_context.getString(R.string.push_channel), NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(_context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(_context).setDefaults(Notification.DEFAULT_ALL);
		}
		boolean bInterCom = _push.isInterCom();
		// One notification per list; also the request code, so the lists' intents stay apart.
		int iId = bInterCom ? 2 : 1;
		Intent intent = new Intent(_context, SlitteActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
				.putExtra(INTENT_EXTRA_TYPE, _strType).putExtra(INTENT_EXTRA_TAB_ID, _lTabId)
				.putExtra(INTENT_EXTRA_TAPP, _strTappToShow);
		builder.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(_strTitle != null ? _strTitle : _context.getString(R.string.app_name))
				.setContentText(strText).setAutoCancel(true).setOnlyAlertOnce(!_bAlert)
				.setContentIntent(PendingIntent.getActivity(_context, iId, intent, PENDING_FLAGS));
		int iIndex = _push.getIndex();
		if (iIndex > 0) {
			builder.addAction(android.R.drawable.ic_media_previous, _context.getString(R.string.push_prev),
					createShowIntent(_context, ShowPrevNotificationBroadcastReceiver.class, iId, iIndex - 1, bInterCom));
		}
		C2DMMessageManager messages = C2DMMessageManager.getInstance();
		if (iIndex + 1 < (bInterCom ? messages.getAllInterComNotifications() : messages.getAllNotifications()).size()) {
			builder.addAction(android.R.drawable.ic_media_next, _context.getString(R.string.push_next),
					createShowIntent(_context, ShowNextNotificationBroadcastReceiver.class, iId, iIndex + 1, bInterCom));
		}
		manager.notify(iId, builder.build());
	}

	private PendingIntent createShowIntent(Context _context, Class<?> _receiver, int _iRequest, int _iIndex, boolean _bInterCom) {
		Intent intent = new Intent(_context, _receiver)
				.putExtra(ShowNextNotificationBroadcastReceiver.INTENT_EXTRA_NOTIFICATION_ID, _iIndex)
				.putExtra(ShowNextNotificationBroadcastReceiver.INTENT_EXTRA_USE_INTERCOM, _bInterCom);
		return PendingIntent.getBroadcast(_context, _iRequest, intent, PENDING_FLAGS);
	}
}
