/*
 * Stand-in for Google Play services' Analytics tracker (see GoogleAnalytics): it merges its own
 * parameters into each hit and queues the hit for dispatch.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
	private final GoogleAnalytics analytics;
	private final Map<String, String> params = new HashMap<String, String>();

	Tracker(GoogleAnalytics analytics, String trackingId) {
		this.analytics = analytics;
		params.put("&tid", trackingId);
	}

	/** Sets a parameter that every later hit carries. */
	public void set(String key, String value) {
		params.put(key, value);
	}

	public void setScreenName(String screenName) {
		set("&cd", screenName);
	}

	public void send(Map<String, String> hit) {
		Map<String, String> all = new HashMap<String, String>(params);
		all.putAll(hit);
		analytics.queue(all);
	}

	@Override
	public String toString() {
		return "Tracker " + params.get("&tid");
	}
}
