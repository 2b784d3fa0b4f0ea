package com.zz.sdk2.util;

import android.content.Context;
import android.os.SystemClock;

import com.facebook.Settings;

/**
 * The ids that the game sets through SDKManager, kept for the life of the process.
 */
public class Utils {
	/**
	 * Plain static fields: null until set, and lost when the process ends.
	 */
	private static String sProjectId;
	private static String sProductId;
	private static String sGameServerId;
	private static String sClientId;

	public static void setProjectID(String projectId) {
		sProjectId = projectId;
	}

	/**
	 * ctx is not used; the value is whatever the setter stored last.
	 */
	public static String getProjectId(Context ctx) {
		return sProjectId;
	}

	public static void setProductId(String productId) {
		sProductId = productId;
	}

	public static String getProductId(Context ctx) {
		return sProductId;
	}

	public static void setGameServerID(String serverId) {
		sGameServerId = serverId;
	}

	public static String getGameServerId(Context ctx) {
		return sGameServerId;
	}

	public static void setClientId(String clientId) {
		sClientId = clientId;
	}

	public static String getClentId() {
		return sClientId;
	}

	/**
	 * The Facebook application id that the Facebook SDK read from the manifest.
	 */
	public static String getFacebookId() {
		return Settings.getApplicationId();
	}

	/**
	 * Limits how often an operation may run: record holds the start of the current window and the
	 * operations marked in it, threshold[0] is the window's length in milliseconds, and at most
	 * max operations pass in one window. Returns true and marks the operation when it may run.
	 */
	public static synchronized boolean OperateFreq_check_and_mark(long[] record, long[] threshold, int max) {
		long now = SystemClock.elapsedRealtime();
		// record needs at least two entries. Example: threshold[0] = 60000 and max = 3 lets three
		// calls through in a minute; the fourth fails until 60 s after the window began.
		if (now - record[0] >= threshold[0]) {
			record[0] = now;
			record[1] = 0;
		}
		if (record[1] >= max) {
			return false;
		}
		record[1]++;
		return true;
	}
}
