/*
 * Runs push messaging and local alarms as one of the helpers that SdkHelperManager creates. Static
 * fields carry state between the broadcast receiver and this instance: the last push payload as
 * JSON, a registration id delivered by broadcast, and a background flag that onResume and onStop
 * switch. postAlarmNotification turns a JSON object into string extras, then either schedules an
 * AlarmManager broadcast back to ExternalReceiver or posts the notification at once. deleteAlarm
 * cancels an alarm by id. register() fetches a GCM registration id on a background thread, with
 * retries, and reports it through a callback.
 */
package com.alsatro.sdk.awssns.gcm;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.alsatro.sdk.AbsSdkHelper;
import com.evvovo.poolcasinocb.R;

import java.io.IOException;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class GCMHelper extends AbsSdkHelper {

	public interface IGcmRegister {
		void onRegisterResult(String error, String registrationId);
	}

	private static final String TAG = "sns";
	/**
	 * Volatile because ExternalReceiver writes it on the main thread while register() reads and
	 * clears it on the AsyncTask thread.
	 */
	public static volatile String registrationId;
	private static String futureActionJson =null;
	public static Boolean inBackground = true;
	private SharedPreferences savedValues;
	private String numOfMissedMessages;

	/**
	 * Returns the pending payload and clears it, so a second call returns null until another push
	 * or alarm arrives.
	 */
	public String getFutureActionJson() {
		Log.d(TAG,"GCMHelper.getFutureActionJson = "+futureActionJson);
		String ret=futureActionJson;  
		futureActionJson=null;
		return ret;
	}

	public static void setFutureActionJson(String futureActionJson) {
		// This logs the old value, before the assignment below overwrites it.
		Log.d(TAG,"GCMHelper.setFutureActionJson = "+GCMHelper.futureActionJson);
		GCMHelper.futureActionJson = futureActionJson;
	}

	public static String getRegistrationId() {
		return registrationId;
	}

	public static void setRegistrationId(String registrationId) {
		GCMHelper.registrationId = registrationId;
	}

	/**
	 * The extras' id is the PendingIntent request code, so a new alarm with the same id replaces
	 * the earlier one through FLAG_UPDATE_CURRENT, and deleteAlarm(id) cancels it. For example,
	 * delay "60000" with interval "0" fires once, 60 s from now; with interval "3600000" it then
	 * repeats hourly. A delay of 0 or less shows the notification at once and ignores any
	 * interval.
	 */
	private static void alarmNotification(Bundle extras, Context context) {
		SnsData sns = new SnsData(extras);
		PendingIntent sender = PendingIntent.getBroadcast(context, sns.getId(),
				getAlarmIntent(extras, context), PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Calendar cal = Calendar.getInstance();
		long delay = sns.getDelay();
		long triggerAtMillis=delay + cal.getTimeInMillis();
		long intervalMillis=sns.getInterval();
		if (delay > 0 ) {
			if (intervalMillis>0) {
				am.setRepeating(AlarmManager.RTC_WAKEUP, triggerAtMillis, intervalMillis, sender);
				cal.setTimeInMillis(triggerAtMillis);
				Log.d(TAG, "alarmNotificationRepeat at :  " + cal.getTime()+", id = "+sns.getId()+", interval = "+intervalMillis);
			}else {
				am.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, sender);
				cal.setTimeInMillis(triggerAtMillis);
				Log.d(TAG, "alarmNotification at :  " + cal.getTime()+", id = "+sns.getId());
			}
		} else {
			
				MessageReceivingService.saveToLog(extras, context, ConfigAction.ALARM_ATION);
		}
	}

	/**
	 * Extras take no part in PendingIntent matching, so the extras-free intent that deleteAlarm
	 * builds still matches a scheduled alarm with the same id.
	 */
	private static Intent getAlarmIntent(Bundle extras, Context context) {
		Intent alarmintent = new Intent(context, ExternalReceiver.class);
		if (extras != null) {
			alarmintent.putExtras(extras);
		}
		alarmintent.setAction(ConfigAction.ALARM_ATION);
		alarmintent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		return alarmintent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState, Activity activity) {
		super.onCreate(savedInstanceState, activity);
		numOfMissedMessages = activity.getString(R.string.num_of_missed_messages);
	}

	@Override
	public void onResume() {
		super.onResume();
		inBackground=false;
		savedValues = MessageReceivingService.savedValues;
		if (savedValues != null) {
			savedValues.getInt(numOfMissedMessages,0);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		inBackground = true;

	}

	/**
	 * Returns "ok", or the JSONException text when the input is not a JSON object.
	 */
	public String postAlarmNotification(String json) {
		String ret = "ok";
		try {	 
			Context context=activity.getBaseContext();
			JSONObject jo = new JSONObject(json);
			Log.d(TAG,"json JSONObject= " + jo.toString(4)); 
			alarmNotification(SnsData.save(jo), context);
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e(TAG, json);
			ret = e.toString();
		}
		return ret;
	}

	public String deleteAlarm(int id) {
		String ret = "ok";
		try {
			Context context=activity.getBaseContext();
			PendingIntent sender = PendingIntent.getBroadcast(context, id,
					getAlarmIntent(null, context), 0);
			AlarmManager am = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			am.cancel(sender);
		} catch (Exception e) {
			e.printStackTrace();
			ret = e.toString();
		}
		return ret;
	}

	/**
	 * Calls gr exactly once, on the background thread. It passes the id on the first success, or
	 * the last IOException message after ten failed attempts. After a failure, a registration id
	 * already delivered through ExternalReceiver is used instead; if there is none, it waits one
	 * second and tries again.
	 */
	public void register(final IGcmRegister gr) {
		new AsyncTask() {
			final long timeSleep = 1000;
			GoogleCloudMessaging gcm = GoogleCloudMessaging
					.getInstance(activity.getApplicationContext());

			@Override
			protected Object doInBackground(Object... params) {
				Log.d(TAG, "start gcm register()");
				String regid;
				String error = null;
				int count = 0;
				while (count < 10) {
					count++;
					try {
						Log.i(TAG, "Starting GCM Registration Attempt #" + count);
						regid = gcm.register(activity.getResources().getString(R.string.project_number));
						Log.d(TAG, "registrationId="+ regid);
						gr.onRegisterResult(null, regid);
						return true;
					} catch (IOException e) {
						e.printStackTrace();
						Log.e(TAG, "Registration Error=" + e.getMessage());
						error = e.getMessage();
					}
					// Fall back to an id delivered through ExternalReceiver, otherwise retry
					if (registrationId == null) {
						Log.w(TAG, "Registration failed.  Retrying in "+ timeSleep + " ms.");
						try {
							Thread.sleep(timeSleep);
						} catch (InterruptedException e1) {
							e1.printStackTrace(); 
						}
						continue;
					}
					regid = registrationId;
					// Cleared so that a later register() call does not reuse the same broadcast
					// id.
					registrationId = null;
					Log.d(TAG, "ExternalReceiver:registrationId="+ regid);
					gr.onRegisterResult(null, regid);
					return true;
				}
				gr.onRegisterResult(error, null);
				return true;
			}
		}.execute(null, null, null);
	}
}
