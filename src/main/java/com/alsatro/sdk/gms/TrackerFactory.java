/*
 * Caches Google Analytics trackers per TrackerName once register has supplied a context. Every
 * name is built from the same R.xml.app_tracker configuration, and only the app tracker is
 * exposed.
 */
package com.alsatro.sdk.gms;

import android.content.Context;

import com.google.android.gms.analytics.Tracker;
import com.evvovo.poolcasinocb.R;

import java.util.HashMap;

final class TrackerFactory {

	private enum TrackerName {
		APP_TRACKER, GLOBAL_TRACKER, ECOMMERCE_TRACKER,
	}

	private static Context context;
	private static HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerFactory.TrackerName, Tracker>();

	private TrackerFactory() {
		super();
	}

	/**
	 * Synchronized so concurrent first calls create one tracker per name; the first call also
	 * creates GoogleAnalytics through GmsConfig.
	 */
	private static synchronized Tracker getTracker(TrackerName trackerId)
			throws Exception {

		if (context == null)
			throw new Exception(
					"TrackerFactory.register() should be called in the first");

		if (!mTrackers.containsKey(trackerId)) {
			

			Tracker t = GmsConfig.getInstance().getAnalytics(context)
					.newTracker(R.xml.app_tracker);
			mTrackers.put(trackerId, t);

		}
		return mTrackers.get(trackerId);
	}

	public static void register(Context context) {
		TrackerFactory.context = context;
	}

	public static Tracker getAppTracker() {
		Tracker tracker = null;
		try {
			// Without a prior register the exception is printed and null is returned.
			tracker = TrackerFactory.getTracker(TrackerName.APP_TRACKER);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tracker;
	}

}
