/*
 * Stand-in for Google Play services' GCM client, which no registry here serves. The push service
 * is not rebuilt: registering answers an id made from the sender id and the app when Google Play
 * services is installed, and fails as the real client does when it is not.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.IOException;

public class GoogleCloudMessaging {
	private static final String GMS_PACKAGE = "com.google.android.gms";
	private final Context context;

	private GoogleCloudMessaging(Context context) {
		this.context = context;
	}

	/**
	 * A new client each call; the library returns one shared instance.
	 */
	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context);
	}

	public String register(String... senderIds) throws IOException {
		try {
			context.getPackageManager().getPackageInfo(GMS_PACKAGE, 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IOException("SERVICE_NOT_AVAILABLE");
		}
		StringBuilder id = new StringBuilder(context.getPackageName());
		for (String sender : senderIds) {
			id.append(':').append(sender);
		}
		return "APA91" + Integer.toHexString(id.toString().hashCode()) + ":" + id;
	}
}
