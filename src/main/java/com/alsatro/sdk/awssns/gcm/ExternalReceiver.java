/*
 * Handles GCM broadcasts and the alarms this package schedules for itself. Each broadcast first
 * starts MessageReceivingService if no running service has its class name. For push and alarm
 * intents, the extras are stored as JSON in GCMHelper for the app to fetch once, and a
 * notification is posted only while GCMHelper.inBackground is set. A registration intent hands any
 * registration_id to GCMHelper, where register() picks it up when its own call fails.
 */
package com.alsatro.sdk.awssns.gcm;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.Iterator;

public class ExternalReceiver extends BroadcastReceiver {
	private static final String TAG = "sns";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null) {
			return;
		}
		Log.d(TAG, "ExternalReceiver=" + intent.getAction());
		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		boolean isServiceRunning = false;
		// Integer.MAX_VALUE asks for every running service, so no size limit can hide the one
		// being looked for.
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if ("com.alsatro.sdk.awssns.gcm.MessageReceivingService"
					.equals(service.service.getClassName())) {
				isServiceRunning = true;
			}
		}
		if (isServiceRunning == false) {
			Intent i = new Intent(context, MessageReceivingService.class);
			context.startService(i);
			Log.d(TAG, "new MessageReceivingService again");
		}
		if (intent.getAction()
				.equals(ConfigAction.ALARM_ATION)
				|| intent.getAction().equals(
						ConfigAction.GCM_PUSH)) {
			Bundle extras = intent.getExtras();
			GCMHelper.setFutureActionJson(SnsData.toJSONObject(extras)
					.toString());
			// inBackground starts true and is switched by GCMHelper's onResume and onStop. In the
			// foreground nothing is shown, and the app relies on the JSON stored just above.
			if (GCMHelper.inBackground) {
				MessageReceivingService.saveToLog(extras, context, intent.getAction());
				Log.d(TAG, "NOTIFICAITON!");
			} else {
				Log.d(TAG, "sendToApp");
			}
		} else if (intent.getAction().equals(
				ConfigAction.GCM_REGISTRATION)) {
			Bundle extras = intent.getExtras();
			String registration_id = extras.getString("registration_id");
			Log.d(TAG, "GCM_REGISTER!, registration_id = " + registration_id);
			if (registration_id != null) {
				GCMHelper.setRegistrationId(registration_id);
			}
			Iterator<String> iter = extras.keySet().iterator();
			while (iter.hasNext()) {
				String key = iter.next().toString();
				String value = extras.getString(key);
				Log.d(TAG, "key = " + key + ", value = " + value);
			}
		}

	}

}
