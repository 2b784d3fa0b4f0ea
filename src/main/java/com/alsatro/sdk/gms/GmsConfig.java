/*
 * Process-wide holder for the GoogleAnalytics instance, created lazily on the first getAnalytics
 * call, which also sets the local dispatch period and flushes queued hits.
 */
package com.alsatro.sdk.gms;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;

public final class GmsConfig {
	private static GmsConfig instance = new GmsConfig();
	private GoogleAnalytics analytics;

	private GmsConfig() {
	}

	public void init() {
		analytics.setLocalDispatchPeriod(10);
		analytics.getLogger().setLogLevel(0);

		dispatch();
		Log.d("gms", "init & dispatch");
	}

	public GoogleAnalytics getAnalytics(Context context) {
		if (analytics == null) {
			analytics = GoogleAnalytics.getInstance(context);
			init();
		}
		return analytics;
	}

	public static GmsConfig getInstance() {
		return instance;
	}

	/**
	 * Needs getAnalytics to have run first, since analytics is null until then.
	 */
	public void dispatch() {
		analytics.dispatchLocalHits();
		Log.d("gms", "dispatch");
	}

}
