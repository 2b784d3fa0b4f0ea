package com.zz.sdk2.util;

import android.content.Context;
import android.util.Log;

import com.zz.sdk2.SDKManager;
import com.zz.sdk2.ZZSDKConfig;

public class Logger {

	/**
	 * Announces the SDK version for the app that starts it.
	 */
	public static void init(Context context) {
		// Needs a non-null context; it only logs, at info level, under the SDK's tag.
		Log.i(ZZSDKConfig.DEFAULT_TAG, SDKManager.getVersionDesc() + " for " + context.getPackageName());
	}
}
