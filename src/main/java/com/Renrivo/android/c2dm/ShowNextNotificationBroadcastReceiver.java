/*
 * Handles a broadcast that asks to show the stored push notification whose index matches an intent
 * extra. It copies either the intercom or the regular notification list from C2DMMessageManager,
 * finds the matching message and reads a type and target from its T field. It then hands the
 * message to C2DMReceiver.showNotification.
 */
package com.Renrivo.android.c2dm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.json.push.JsonPushBaseModel;

import java.util.ArrayList;

public class ShowNextNotificationBroadcastReceiver extends BroadcastReceiver {

	public static final String INTENT_EXTRA_USE_INTERCOM = "intent_extra_use_intercom";
	public static final String INTENT_EXTRA_NOTIFICATION_ID = "intent_extra_notification_id";
	
	@Override
	public void onReceive(Context _context, Intent _intent) {
		Logger.enter();
		// A missing flag means false, so the regular notification list is read.
		boolean bUseIntercom = _intent.getBooleanExtra(INTENT_EXTRA_USE_INTERCOM, false);
		// A missing id becomes -1, which the check below rejects.
		int iId = _intent.getIntExtra(INTENT_EXTRA_NOTIFICATION_ID, -1);
		// Nachschauen ob die Intentdaten OK sind
		if(iId < 0){
			Logger.e("Min. ein Intent Extra war null...");
		}else{
			Logger.e("Index: "+iId);
			ArrayList<JsonPushBaseModel> alSortedList = new ArrayList<JsonPushBaseModel>();
			if(bUseIntercom){
				alSortedList.addAll(C2DMMessageManager.getInstance().getAllInterComNotifications());
			}else{
				alSortedList.addAll(C2DMMessageManager.getInstance().getAllNotifications());
			}
			if(alSortedList.size() > 0 || iId >= alSortedList.size()){
				JsonPushBaseModel _C2dmDataModel = null;
				// The loop scans the whole list, so if several messages share the index, the last
				// one wins.
				for (JsonPushBaseModel message : alSortedList) {
					if(message.getIndex() == iId){
						_C2dmDataModel = message;
					}
				}
				if (_C2dmDataModel != null) {
					Logger.i("Prev Mail gefunden!");
					String[] str = null;
					String strFinalType = null;
					String strTappToShow = null;
					long TabID = -1;
					try {
						if (_C2dmDataModel.getT() != null) {
							// T is split on semicolons. For example, "ShowTapp;abc" sets
							// strTappToShow to "abc" and TabID stays -1, while "Tab;7" sets TabID
							// to 7.
							str = _C2dmDataModel.getT().split(";");
							if (str != null && str.length >= 2) {
								if (str[0].equalsIgnoreCase("ShowTapp")) {
									strTappToShow = str[1];
								} else {
									try {
										TabID = Long.parseLong(str[1]);
									} catch (NumberFormatException e) {
										e.printStackTrace();
									}
								}
							}
						}
						// The sound fallback runs only when T gave no usable tab id; any of the
						// three listed sounds selects tab 0.
						if(TabID <0){
							if (_C2dmDataModel.getAps() != null){
								if(_C2dmDataModel.getAps().getSound() != null){
									if(_C2dmDataModel.getAps().getSound().equalsIgnoreCase("x.caf") || _C2dmDataModel.getAps().getSound().equalsIgnoreCase("y.caf") || _C2dmDataModel.getAps().getSound().equalsIgnoreCase("z.caf")){	
										TabID = 0;
									}
								}
							}
						}
						// The type is the first segment even when T had no semicolon, and it is
						// null when T was null.
						strFinalType = str != null ? str[0] : null;
						C2DMReceiver.getInstance().showNotification(_context, _C2dmDataModel, strFinalType, TabID, strTappToShow, false, null, false);
					} catch (Exception _e) {
						Logger.e("Ausnahme 101_0002: ", _e);
					}
				}
			}
		}		
	}
}
