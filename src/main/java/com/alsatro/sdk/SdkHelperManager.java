/*
 * Keeps one process-wide manager that builds a fixed set of SDK helpers when the host Activity is
 * created, then relays each later lifecycle call to all of them. onCreate walks SdkHelperList,
 * constructs one helper per name, runs that helper's onCreate and stores it in a static map keyed
 * by enum constant. Every other callback iterates that map. Other code looks helpers up by
 * case-insensitive name through getSdkHelper, which also records a visible helper's name as the
 * active one. onCreate must run first, because before it the map is empty and every lookup returns
 * null.
 */
package com.alsatro.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.alsatro.sdk.awssns.gcm.GCMHelper;
import com.alsatro.sdk.chartboost.ChartboostHelper;
import com.alsatro.sdk.facebook.FacebookHelper;
import com.alsatro.sdk.gms.GmsHelper;
import com.alsatro.sdk.iab.IabSdkHelper;
import com.alsatro.sdk.paypal.PaypalHelper;
import com.alsatro.sdk.ymc.YmcHelper;
import com.alsatro.sdk.zz.ZzsdkHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SdkHelperManager implements ISdkLifeCycle {

	public static final String TAG = "SdkHelperManager";
	/**
	 * Created when the class is initialised, so getInstance always returns the same object and
	 * needs no null check.
	 */
	private static SdkHelperManager instance = new SdkHelperManager();
	/**
	 * Only these names get a helper. A name left out of this list gets no map entry, even though
	 * the switch in onCreate has a case for it, so getSdkHelper returns null for it.
	 */
	private static SdkHelperName SdkHelperList[] = new SdkHelperName[] {
			SdkHelperName.GMS, SdkHelperName.CHARTBOOST, SdkHelperName.PAYPAL,
			SdkHelperName.GCM };
	/**
	 * Static and shared through the single instance. A HashMap has no defined iteration order, so
	 * lifecycle calls reach the helpers in no fixed order, not in the order of SdkHelperList.
	 */
	private static HashMap<SdkHelperName, AbsSdkHelper> sdkHelpers = new HashMap<SdkHelperName, AbsSdkHelper>();
	public enum SdkHelperName {
		GMS, CHARTBOOST, PAYPAL, YMC, ZZSDK, IAB, FACEBOOK,GCM
	}

	private String activedSdkName;
	
	public String getActivedSdkName() {
		return activedSdkName;
	}

	public void setActivedSdkName(String activedSdkName) {
		this.activedSdkName = activedSdkName;
	}

	private SdkHelperManager() {

	}

	public final static SdkHelperManager getInstance() {
		return instance;
	}

	public AbsSdkHelper getSdkHelper(String name) {
		AbsSdkHelper sdkHelper = null;
		try {
			Log.d(TAG, "getSdkHelper: " + name);
			// The name is upper-cased before valueOf, so "gms" and "GMS" both match. An unknown
			// name makes valueOf throw, and a known name with no created helper yields null, whose
			// isVisible call throws; the catch below turns both cases into a null result.
			sdkHelper = sdkHelpers.get(SdkHelperName.valueOf(name.toUpperCase()));
			// An invisible helper is still returned, but it does not become the active one.
			if(sdkHelper.isVisible()){
				this.setActivedSdkName(sdkHelper.name);
			}
		} catch (Exception e) {
			e.printStackTrace();
			sdkHelper = null;
		}
		return sdkHelper;
	}

	@Override
	public void onCreate(Bundle savedInstanceState, Activity activity) {
		for (SdkHelperName n : SdkHelperList) {
			AbsSdkHelper sdk = null;
			switch (n) {
			case GMS:
				sdk = new GmsHelper();
				break;
			case CHARTBOOST:
				sdk = new ChartboostHelper();
				break;
			case PAYPAL:
				sdk = new PaypalHelper();
				break;
			case YMC:
				sdk = new YmcHelper();
				break;
			case ZZSDK:
				sdk = new ZzsdkHelper();
				break;
			case IAB:
				sdk = new IabSdkHelper();
				break;
			case FACEBOOK:
				sdk = new FacebookHelper();
				break;
			case GCM:
				sdk = new GCMHelper();
				break;

			default:
				break;
			}
			// Each helper's onCreate runs before the helper is stored. Calling this method again
			// builds new helper objects and replaces the stored ones.
			if (sdk != null) {
				Log.d(TAG, "CREATE : " + sdk.getClass().getSimpleName());
				sdk.onCreate(savedInstanceState, activity);
				sdkHelpers.put(n, sdk);
			}
		}
	}

	@Override
	public void onStart() {
		Iterator<Map.Entry<SdkHelperName, AbsSdkHelper>> iter = sdkHelpers
				.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<SdkHelperName, AbsSdkHelper> entry = iter.next();
			entry.getValue().onStart();
		}
	}

	@Override
	public void onResume() {
		Iterator<Map.Entry<SdkHelperName, AbsSdkHelper>> iter = sdkHelpers
				.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<SdkHelperName, AbsSdkHelper> entry = iter.next();
			entry.getValue().onResume();
		}
	}

	@Override
	public void onPause() {
		Iterator<Map.Entry<SdkHelperName, AbsSdkHelper>> iter = sdkHelpers
				.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<SdkHelperName, AbsSdkHelper> entry = iter.next();
			entry.getValue().onPause();
		}

	}

	@Override
	public void onStop() {
		Iterator<Map.Entry<SdkHelperName, AbsSdkHelper>> iter = sdkHelpers
				.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<SdkHelperName, AbsSdkHelper> entry = iter.next();
			entry.getValue().onStop();
		}

	}

	@Override
	public void onDestroy() {
		Iterator<Map.Entry<SdkHelperName, AbsSdkHelper>> iter = sdkHelpers
				.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<SdkHelperName, AbsSdkHelper> entry = iter.next();
			entry.getValue().onDestroy();
		}

	}

	@Override
	public void onRestart() {
		Iterator<Map.Entry<SdkHelperName, AbsSdkHelper>> iter = sdkHelpers
				.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<SdkHelperName, AbsSdkHelper> entry = iter.next();
			entry.getValue().onRestart();
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Iterator<Map.Entry<SdkHelperName, AbsSdkHelper>> iter = sdkHelpers
				.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<SdkHelperName, AbsSdkHelper> entry = iter.next();
			entry.getValue().onActivityResult(requestCode, resultCode, data);
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

		Iterator<Map.Entry<SdkHelperName, AbsSdkHelper>> iter = sdkHelpers
				.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<SdkHelperName, AbsSdkHelper> entry = iter.next();
			entry.getValue().onSaveInstanceState(outState);
		}
	}

}
