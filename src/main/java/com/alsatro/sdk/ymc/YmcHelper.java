/*
 * Loads the native ymc library when the class is first used and, in onCreate, hands the path of
 * the app's files directory to native code.
 */
package com.alsatro.sdk.ymc;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.alsatro.sdk.AbsSdkHelper;

public class YmcHelper extends AbsSdkHelper {

    public YmcHelper() {
    }

    public static native void initializeSDK(String argument);

    static {
        // UnsatisfiedLinkError is an Error, not an Exception, so it needs its own catch; catching
        // it lets the class load even when the library is absent.
        try {
            System.loadLibrary("ymc");
            Log.d("ymc", "loadLibrary");
        } catch (Exception e) {
            e.printStackTrace();
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the app's files directory to the native SDK.
     */
    public void initialize(Context context) {
        Log.d("ymc", context.getFilesDir().toString());
        try {
            // If loading failed, this call throws UnsatisfiedLinkError, which is logged and
            // ignored.
            YmcHelper.initializeSDK(context.getFilesDir().toString());
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState, Activity activity) {
        super.onCreate(savedInstanceState, activity);
        initialize(activity);
    }
}
