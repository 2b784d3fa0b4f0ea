/*
 * Runs a background service whose onCreate opens the shared preferences into the static
 * savedValues that GCMHelper reads; the service offers no binding. Its static helpers build a
 * single-top Intent to the PoolCasino activity that carries the push extras. They wrap that Intent
 * in a notification whose title, text, ticker and flags come from SnsData. When the GMS helper
 * exists in this process, they also log a push event through it.
 */
package com.alsatro.sdk.awssns.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.alsatro.sdk.SdkHelperManager;
import com.alsatro.sdk.gms.GmsHelper;
import com.alsatro.seedgame.PoolCasino;
import com.evvovo.poolcasinocb.R;

public class MessageReceivingService extends Service {
	private static final String TAG = "sns";
	public static SharedPreferences savedValues;
	static int counter = 0;

	public static void sendToApp(Bundle extras, Context context) {
		Intent newIntent = new Intent();
		newIntent.setClass(context, PoolCasino.class);
		newIntent.putExtras(extras);
		newIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(newIntent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		String preferences = getString(R.string.preferences);
		savedValues = getSharedPreferences(preferences, Context.MODE_PRIVATE);
		// On API levels above Gingerbread the preferences are reopened in multi-process mode, and
		// this handle replaces the private one opened just above.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD){
			savedValues = getSharedPreferences(preferences,Context.MODE_MULTI_PROCESS);	
		}
		PreferenceManager.getDefaultSharedPreferences(this);

		Log.d(TAG, "MessageReceivingService onCreate");
	}

	// Creates notification and notifies intent.
	protected static void saveToLog(Bundle extras, Context context, String action) {
								   
		Intent newIntent = new Intent();
		
		newIntent.setClass(context, PoolCasino.class);
	 
		newIntent.putExtras(extras);
		newIntent.setAction(action);
		newIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		postNotification(newIntent, context);
		
		// getSdkHelper returns null until SdkHelperManager.onCreate has run in this process, so
		// the event is skipped when only the receiver is alive. The lookup can also change the
		// manager's active name as a side effect.
		GmsHelper gh=(GmsHelper)SdkHelperManager.getInstance().getSdkHelper("gms");
		if (gh!=null) { 
			gh.sendEvent("SNS","push" , action, "0");
		}
		
	}

	@SuppressWarnings("static-access")
	protected static void postNotification(Intent intentAction, Context context) {
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(context.NOTIFICATION_SERVICE);
		SnsData snsData = new SnsData(intentAction.getExtras());
		// The extras' id serves as both the PendingIntent request code and the notification id, so
		// a later message with the same id replaces the earlier notification and its intent.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, snsData.getId(),
				intentAction, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new NotificationCompat.Builder(context)
				.setSmallIcon(com.zz.sdk2.R.drawable.ic_launcher)
				.setContentTitle(snsData.getContentTitle())
				.setContentText(snsData.getContentText())
				.setTicker(snsData.getTicker()).setContentIntent(pendingIntent)
				.setDefaults(Notification.DEFAULT_ALL)
				.setOngoing(snsData.isOngoing()).setAutoCancel(snsData.isAutoCancel()).build();

		mNotificationManager.notify("", snsData.getId(), notification);

	}
}
