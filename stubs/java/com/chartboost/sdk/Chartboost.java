/*
 * Stand-in for the Chartboost ad SDK, which no registry here serves. The ad service is not
 * rebuilt: the shared instance logs (tag "Chartboost") the session and interstitial requests
 * that it gets, and the lifecycle calls that reach it.
 */
package com.chartboost.sdk;

import android.app.Activity;
import android.util.Log;

public class Chartboost {
	private static final String TAG = "Chartboost";
	private static Chartboost shared;
	private final Preferences preferences = new Preferences();
	private String appId;

	public static class Preferences {
		private boolean impressionsUseActivities;

		public void setImpressionsUseActivities(boolean useActivities) {
			impressionsUseActivities = useActivities;
		}
	}

	public static synchronized Chartboost sharedChartboost() {
		if (shared == null) {
			shared = new Chartboost();
		}
		return shared;
	}

	/**
	 * appSignature and delegate are ignored, while the real SDK needs the signature to start a
	 * session.
	 */
	public void onCreate(Activity activity, String appId, String appSignature, Object delegate) {
		this.appId = appId;
		Log.i(TAG, "onCreate " + activity.getClass().getSimpleName() + " app " + appId);
	}

	public void onStart(Activity activity) {
		Log.i(TAG, "onStart " + activity.getClass().getSimpleName());
	}

	public void onStop(Activity activity) {
		Log.i(TAG, "onStop " + activity.getClass().getSimpleName());
	}

	public void onDestroy(Activity activity) {
		Log.i(TAG, "onDestroy " + activity.getClass().getSimpleName());
	}

	public void startSession() {
		Log.i(TAG, "startSession app " + appId);
	}

	public void showInterstitial() {
		Log.i(TAG, "showInterstitial app " + appId + (preferences.impressionsUseActivities ? " in an activity" : ""));
	}

	public Preferences getPreferences() {
		return preferences;
	}
}
