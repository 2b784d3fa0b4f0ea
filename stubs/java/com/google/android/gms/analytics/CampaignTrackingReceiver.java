/*
 * Stand-in for Google Play services' campaign receiver (see GoogleAnalytics): Analytics' own
 * campaign store is not rebuilt, so it writes the install referrer it gets to the log.
 */
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class CampaignTrackingReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("com.android.vending.INSTALL_REFERRER".equals(intent.getAction())) {
			Log.i(GoogleAnalytics.TAG, "campaign " + intent.getStringExtra("referrer"));
		}
	}
}
