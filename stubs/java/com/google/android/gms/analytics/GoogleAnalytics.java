/*
 * Stand-in for Google Play services' Analytics, which no registry here serves. Trackers build
 * hits for real, but the collection server is not rebuilt: dispatching writes each queued hit
 * to the log (tag "GAv4") with its parameters, so a run can read what was sent.
 */
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class GoogleAnalytics {
	static final String TAG = "GAv4";
	private static GoogleAnalytics instance;

	private final Context context;
	private final List<Map<String, String>> queue = new ArrayList<Map<String, String>>();
	private final Logger logger = new Logger();
	private int dispatchPeriod = 1800;

	public static class Logger {
		private int logLevel = 1;

		/** 0 logs each hit as it is queued; the default logs what is dispatched. */
		public void setLogLevel(int level) {
			logLevel = level;
		}
	}

	private GoogleAnalytics(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics(context);
		}
		return instance;
	}

	public Logger getLogger() {
		return logger;
	}

	/**
	 * Only shown in the dispatch log; unlike Analytics, nothing is sent on a timer, so hits wait
	 * for dispatchLocalHits().
	 */
	public void setLocalDispatchPeriod(int seconds) {
		dispatchPeriod = seconds;
	}

	/**
	 * A tracker for the ga_trackingId that the tracker configuration XML names.
	 */
	public Tracker newTracker(int configResId) {
		String trackingId = null;
		XmlResourceParser parser = context.getResources().getXml(configResId);
		try {
			for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
				if (e == XmlPullParser.START_TAG && "string".equals(parser.getName())
						&& "ga_trackingId".equals(parser.getAttributeValue(null, "name"))) {
					trackingId = parser.nextText().trim();
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "bad tracker configuration", e);
		} finally {
			parser.close();
		}
		return new Tracker(this, trackingId);
	}

	synchronized void queue(Map<String, String> hit) {
		queue.add(hit);
		if (logger.logLevel == 0) {
			Log.v(TAG, "queued " + hit);
		}
	}

	/** Sends the queued hits: each is written to the log, in its order. */
	public synchronized void dispatchLocalHits() {
		for (Map<String, String> hit : queue) {
			Log.i(TAG, "hit " + new TreeMap<String, String>(hit));
		}
		Log.d(TAG, "dispatched " + queue.size() + " hits, period " + dispatchPeriod + "s");
		queue.clear();
	}

	public void reportActivityStart(Activity activity) {
		Log.i(TAG, "activity start " + activity.getClass().getSimpleName());
	}

	public void reportActivityStop(Activity activity) {
		Log.i(TAG, "activity stop " + activity.getClass().getSimpleName());
	}
}
