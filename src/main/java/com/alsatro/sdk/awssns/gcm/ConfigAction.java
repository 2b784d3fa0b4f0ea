/*
 * Holds the broadcast action strings that the push receiver, alarm scheduling and notification
 * code in this package share.
 */
package com.alsatro.sdk.awssns.gcm;

public class ConfigAction {
	public static final String GCM_PUSH = "com.google.android.c2dm.intent.RECEIVE";
	public static final String GCM_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	public static final String ALARM_ATION = "alarmNotification";
}
