package com.alsatro.sdk.iab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.util.Log;

import com.alsatro.sdk.AbsSdkHelper;
import com.alsatro.seedgame.util.IabHelper;
import com.alsatro.seedgame.util.IabResult;

import java.util.ArrayList;
import java.util.List;

public class IabSdkHelper extends AbsSdkHelper {
	// Debug tag, for logging
	private static final String TAG = "IAB";

	// Does the user have the premium upgrade?
	private boolean mIsPremium = false;

	// Does the user have an active subscription to the infinite gas plan?
	private boolean mSubscribedToInfiniteGas = false;

	// SKUs for our products: the premium upgrade (non-consumable) and gas
	// (consumable)
	private static final String SKU_PREMIUM = "premium";

	private static final String SKU_GOLD = "android.test.purchased";

	// (arbitrary) request code for the purchase flow
	private static final int RC_REQUEST = 10001;

	// How many units (1/4 tank is our unit) fill in the tank.
	private static final int TANK_MAX = 4;

	// Current amount of gas in tank, in units
	int mTank;

	// The helper object
	private IabHelper mHelper;

	void complain(String message) {
		Log.e(TAG, "**** TrivialDrive Error: " + message);

	}

	public IabHelper getHelper() {
		return mHelper;
	}

	/**
	 * Setup is asynchronous; icb is called exactly once with the outcome, and mHelper becomes null
	 * on failure so the purchase methods turn into no-ops.
	 */
	public void initIAB(final IABCallback icb) {
		String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

		mHelper = new IabHelper(activity, base64EncodedPublicKey);
		Log.d(TAG, "initIAB");

		// enable debug logging (for a production application, you should set
		// this to false).
		mHelper.enableDebugLogging(true);

		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		Log.d(TAG, "Starting setup.");
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				Log.d(TAG, "Setup finished.");

				if (!result.isSuccess()) {
					// Oh noes, there was a problem.
					complain("Problem setting up in-app billing: " + result);
					icb.callback(false);
					mHelper = null;
					return;
				}

				// Guards against mHelper having been cleared while setup was still running.
				if (mHelper == null) {
					icb.callback(false);
					return;
				}

				icb.callback(true);
			}
		});

	}

	/**
	 * Walks the whole installed package list; this is an exact package name match.
	 */
	private boolean isAvilible(Context context, String packageName) {
		List<PackageInfo> pinfo = context.getPackageManager()
				.getInstalledPackages(0);
		List<String> pName = new ArrayList<String>();
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				String pn = pinfo.get(i).packageName;
				pName.add(pn);
				Log.d("name", pn);
			}
		}

		return pName.contains(packageName);
	}

	public void launchPurchaseFlowTest(String itemId, int rc,
			IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener) {
		if (mHelper != null)
			mHelper.launchPurchaseFlow(activity, itemId, rc,
					purchaseFinishedListener, "");
	}

	/**
	 * rc is cast to int by truncation, so 10001.9 becomes request code 10001.
	 */
	public void launchPurchaseFlow(String itemId, double rc,
			IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener,
			String payLoad) {
		if (mHelper != null) {
			mHelper.launchPurchaseFlow(activity, itemId, (int) rc,
					purchaseFinishedListener, payLoad);
			super.setScreen();
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + ","
				+ data);

		// Pass on the activity result to the helper for handling
		if (mHelper != null && mHelper.handleActivityResult(requestCode, resultCode, data)) {
			Log.d(TAG, "onActivityResult handled by IABUtil.");
		}
	}

	public interface IABCallback {
		public void callback(boolean bSuccess);
	}

	@Override
	public void onCreate(Bundle savedInstanceState, Activity activity) {
		super.onCreate(savedInstanceState, activity);
		super.init(true, "Iab Activity");
		// Billing is only started when the Google services framework package is present; otherwise
		// mHelper stays null.
		if (isAvilible(activity, "com.google.android.gsf")) {
			Log.e("test", "com.google.android.gsf");
			// The setup result is ignored here; success is seen only through mHelper staying
			// non-null.
			initIAB(new IABCallback() {
				@Override
				public void callback(boolean bSuccess) {

				}
			});
		} 
	}

}
