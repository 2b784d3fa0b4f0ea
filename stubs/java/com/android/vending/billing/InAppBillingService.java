/*
 * Stand-in for the store's billing service, which can't be had here. It supports in-app items
 * of billing version 3 but sells nothing: every buy request is answered unpaid
 * (BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE) unless a test's own call hands it a buy intent with
 * sell(). It keeps the developer payload of the last buy request for a test to read.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class InAppBillingService extends Service {
	private static final int RESULT_OK = 0;
	private static final int RESULT_BILLING_UNAVAILABLE = 3;
	private static final int RESULT_ITEM_UNAVAILABLE = 4;

	private static PendingIntent buyIntent;
	private static String lastPayload;

	/** Has later buy requests answered with this buy intent; null goes back to unpaid. */
	public static void sell(PendingIntent intent) {
		buyIntent = intent;
	}

	public static String getLastPayload() {
		return lastPayload;
	}

	private final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {
		@Override
		public int isBillingSupported(int apiVersion, String packageName, String type) {
			// Any other version or type, subscriptions included, is reported unavailable; the
			// store supports those too.
			return apiVersion == 3 && "inapp".equals(type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
		}

		@Override
		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
				String developerPayload) {
			lastPayload = developerPayload;
			Bundle bundle = new Bundle();
			PendingIntent intent = buyIntent;
			if (intent == null) {
				bundle.putInt("RESPONSE_CODE", RESULT_ITEM_UNAVAILABLE);
			} else {
				bundle.putInt("RESPONSE_CODE", RESULT_OK);
				bundle.putParcelable("BUY_INTENT", intent);
			}
			return bundle;
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
}
