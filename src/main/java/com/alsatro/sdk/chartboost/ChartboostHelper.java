/*
 * Connects the Chartboost ad SDK to the host activity's lifecycle through the AbsSdkHelper
 * callbacks. onCreate gets the shared Chartboost instance and registers the app credentials. The
 * later callbacks reuse that instance, so onCreate must run before onStart, onStop or onDestroy.
 */
package com.alsatro.sdk.chartboost;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.chartboost.sdk.Chartboost;
import com.alsatro.sdk.AbsSdkHelper;

public class ChartboostHelper extends AbsSdkHelper {

	private final static String TAG = "chartboost";
	private Chartboost cb;

	@Override
	public void onCreate(Bundle bundle, Activity activity) {
		super.onCreate(bundle, activity);

		cb = Chartboost.sharedChartboost();
		String appId = "YOUR_CHARTBOOST_APP_ID";
		String appSignature = "YOUR_CHARTBOOST_APP_SIGNATURE";
		cb.onCreate(activity, appId, appSignature, null);

		Log.i(TAG, "onCreate");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		cb.onDestroy(activity);
	}

	@Override
	public void onStart() {
		super.onStart();
		cb.onStart(activity);
		cb.startSession();
		// An interstitial is requested on every start, not only the first.
		cb.showInterstitial();
		cb.getPreferences().setImpressionsUseActivities(true);
		Log.i(TAG, "onStart");
	}

	@Override
	public void onStop() {
		super.onStop();
		cb.onStop(activity);
		Log.i(TAG, "onStop");
	}

}
