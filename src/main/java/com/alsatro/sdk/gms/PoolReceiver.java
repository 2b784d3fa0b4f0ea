package com.alsatro.sdk.gms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.analytics.CampaignTrackingReceiver;

/**
 * Receives install broadcasts and hands each one to Google Analytics' CampaignTrackingReceiver.
 * For the INSTALL_REFERRER action it also stores the referrer extra in GmsHelper, and the next
 * GmsHelper.onCreate parses it into a Campaign.
 */
public class PoolReceiver extends BroadcastReceiver {
	public static Object campaign = null;

	@Override
	public void onReceive(Context ctx, Intent intent) {
		new CampaignTrackingReceiver().onReceive(ctx, intent);
		Log.d(GmsHelper.TAG, "PoolReceiver");

		String action = intent.getAction();
		Log.d(GmsHelper.TAG, action);
		if (action != null) {
			if (TextUtils.equals(action, "com.android.vending.INSTALL_REFERRER")) {

				try {
					String referrer = intent.getStringExtra("referrer");
					// A missing extra stores null, which Campaign turns into all-null fields.
					GmsHelper.setCampaignUri(referrer);
					Log.d(GmsHelper.TAG, "campaign data : " + referrer);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}
}
