/*
 * Runs an in-app purchase against the store's billing service in a fixed order. startSetup binds
 * the service, and its connection callback checks in-app support and sets mSetupDone.
 * launchPurchaseFlow then needs that flag and a live service, gets a buy intent, remembers the
 * request code and listener, and starts the intent. The activity must pass its onActivityResult to
 * handleActivityResult, which takes the remembered listener once, parses the Purchase, checks its
 * signature and reports through finishPurchase. dispose unbinds the service and drops the context
 * and the pending listener.
 */
package com.alsatro.seedgame.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

import org.json.JSONException;

/**
 * Buys in-app items through the store's billing service, version 3. A purchase counts only when
 * the signature that comes with it verifies against the public key given here.
 */
public class IabHelper {
	/**
	 * Codes the store itself returns; RESPONSE_DESC is indexed by these values from 0 to 8.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

	/**
	 * The helper's own codes are all -1000 or lower, which is how getResponseDesc tells them apart
	 * from store codes.
	 */
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
	public static final int IABHELPER_UNKNOWN_ERROR = -1008;
	public static final int IABHELPER_NOT_SET_UP = -1009;

	/**
	 * Keys of the Bundle and Intent extras the store fills in its replies.
	 */
	static final String RESPONSE_CODE = "RESPONSE_CODE";
	static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
	static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
	static final String ITEM_TYPE_INAPP = "inapp";
	/**
	 * Sent with both isBillingSupported and getBuyIntent.
	 */
	static final int API_VERSION = 3;

	private static final String TAG = "IabHelper";
	/**
	 * Entry i describes store code i; getResponseDesc falls back for codes outside 0 to 8.
	 */
	private static final String[] RESPONSE_DESC = { "0:OK", "1:User Canceled", "2:Unknown",
			"3:Billing Unavailable", "4:Item unavailable", "5:Developer Error", "6:Error",
			"7:Item Already Owned", "8:Item not owned" };

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	private Context mContext;
	/**
	 * The Base64 X.509 public key, decoded again on each verifyPurchase call.
	 */
	private final String mSignatureBase64;
	private boolean mDebugLog = false;
	/**
	 * Becomes true only when the service answered OK to the in-app support check; dispose sets it
	 * back to false.
	 */
	private boolean mSetupDone = false;
	private IInAppBillingService mService;
	private ServiceConnection mServiceConn;
	/**
	 * These two remember a single pending flow, so a second launch before its result replaces the
	 * first listener.
	 */
	private int mRequestCode;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public IabHelper(Context ctx, String base64PublicKey) {
		// Keeps the application context so the helper never holds an activity; dispose sets it to
		// null.
		mContext = ctx.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	/**
	 * Binds to the store's billing service and asks whether it supports in-app items; the
	 * listener hears the outcome once.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		logDebug("Starting in-app billing setup.");
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				logDebug("Billing service disconnected.");
				// Only mService is cleared here, so launchPurchaseFlow reports NOT_SET_UP even
				// though mSetupDone is still true.
				mService = null;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				// After dispose the context is null, and a connection that arrives late is dropped
				// without calling the listener.
				if (mContext == null) {
					return;
				}
				mService = IInAppBillingService.Stub.asInterface(service);
				IabResult result;
				try {
					// Only response 0 marks setup done; for example 3 gives a failure result whose
					// message ends "(response: 3:Billing Unavailable)".
					int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
					if (response == BILLING_RESPONSE_RESULT_OK) {
						mSetupDone = true;
						result = new IabResult(response, "Setup successful.");
					} else {
						result = new IabResult(response, "Error checking for billing v3 support.");
					}
				} catch (RemoteException e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
				}
				if (listener != null) {
					listener.onIabSetupFinished(result);
				}
			}
		};

		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		// The bind is tried only when a service resolves. If it resolves but binding fails, the
		// connection is cleared so dispose won't unbind it, and the listener hears
		// BILLING_UNAVAILABLE at once instead of later from onServiceConnected.
		if (!mContext.getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty()
				&& mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
			return;
		}
		mServiceConn = null;
		if (listener != null) {
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
					"Billing service unavailable on device."));
		}
	}

	public void dispose() {
		logDebug("Disposing.");
		mSetupDone = false;
		if (mServiceConn != null && mContext != null) {
			mContext.unbindService(mServiceConn);
		}
		mServiceConn = null;
		mService = null;
		mContext = null;
		mPurchaseListener = null;
	}

	/**
	 * Asks the store for a buy intent for sku and starts it for a result with requestCode; the
	 * result comes back through handleActivityResult.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		// Both checks are needed: the flag shows setup passed, and a null mService means the
		// service has disconnected since.
		if (!mSetupDone || mService == null) {
			finishPurchase(listener, new IabResult(IABHELPER_NOT_SET_UP, "Billing is not set up."), null);
			return;
		}
		try {
			logDebug("Constructing buy intent for " + sku);
			Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku,
					ITEM_TYPE_INAPP, extraData);
			// A reply with no code counts as OK, through getResponseCode.
			int response = getResponseCode(buyIntentBundle.get(RESPONSE_CODE));
			if (response != BILLING_RESPONSE_RESULT_OK) {
				finishPurchase(listener, new IabResult(response, "Unable to buy item"), null);
				return;
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
			// The code and listener are stored only once a buy intent exists, so a failed launch
			// leaves no pending flow behind.
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			// The fill-in intent is empty and the flags are 0; the result reaches the activity's
			// onActivityResult under requestCode.
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (IntentSender.SendIntentException e) {
			finishPurchase(listener, new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
		} catch (RemoteException e) {
			finishPurchase(listener, new IabResult(IABHELPER_REMOTE_EXCEPTION,
					"Remote exception while starting purchase flow"), null);
		}
	}

	/**
	 * Takes the result of the purchase flow started with launchPurchaseFlow; false for any other
	 * request code.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Returning false lets the caller handle results of its own; it is also false once the
		// pending listener has been taken.
		if (requestCode != mRequestCode || mPurchaseListener == null) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Taken and cleared before any callback, so each flow's listener hears exactly once, even
		// if it starts a new flow.
		mPurchaseListener = null;
		if (data == null) {
			finishPurchase(listener, new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
			return true;
		}
		// A result with no extras, or no code in them, is treated as OK.
		int responseCode = getResponseCode(data.getExtras() == null ? null : data.getExtras().get(RESPONSE_CODE));
		String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
		String dataSignature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);

		// For example, RESULT_OK with code 0 takes the success path, RESULT_OK with code 7 reports
		// code 7, RESULT_CANCELED reports -1005, and any other result code reports -1006.
		if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) {
			if (purchaseData == null || dataSignature == null) {
				finishPurchase(listener, new IabResult(IABHELPER_UNKNOWN_ERROR,
						"IAB returned null purchaseData or dataSignature"), null);
				return true;
			}
			Purchase purchase;
			try {
				// Parsed before verifying, so a failed check can still name the sku and hand over
				// the purchase.
				purchase = new Purchase(purchaseData, dataSignature);
			} catch (JSONException e) {
				finishPurchase(listener, new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
				return true;
			}
			// The signature is checked over the purchaseData string exactly as received, not over
			// re-built JSON.
			if (!verifyPurchase(mSignatureBase64, purchaseData, dataSignature)) {
				finishPurchase(listener, new IabResult(IABHELPER_VERIFICATION_FAILED,
						"Signature verification failed for sku " + purchase.getSku()), purchase);
				return true;
			}
			finishPurchase(listener, new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
		} else if (resultCode == Activity.RESULT_OK) {
			finishPurchase(listener, new IabResult(responseCode, "Problem purchasing item."), null);
		} else if (resultCode == Activity.RESULT_CANCELED) {
			finishPurchase(listener, new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
		} else {
			finishPurchase(listener, new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE,
					"Unknown purchase response."), null);
		}
		return true;
	}

	/**
	 * True when signature is the SHA1withRSA signature of signedData by the key that
	 * base64PublicKey holds; a key or signature that does not decode never verifies.
	 */
	static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
		try {
			// Any failure here, such as bad Base64, a bad key spec or a bad signature, falls
			// through to the catch and yields false.
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			// The signed bytes are the UTF-8 encoding of the purchase data string.
			sig.update(signedData.getBytes("UTF-8"));
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			Log.e(TAG, "Signature verification failed: " + e);
			return false;
		}
	}

	private void finishPurchase(OnIabPurchaseFinishedListener listener, IabResult result, Purchase purchase) {
		logDebug("Purchase finished: " + result);
		// With no listener the outcome is only logged.
		if (listener != null) {
			listener.onIabPurchaseFinished(result, purchase);
		}
	}

	/** The store sends the response code as an int or a long; none means OK. */
	private static int getResponseCode(Object o) {
		if (o == null) {
			return BILLING_RESPONSE_RESULT_OK;
		}
		// Integer and Long are both Number; intValue narrows a long code. A value of any other
		// type maps to IABHELPER_BAD_RESPONSE.
		if (o instanceof Number) {
			return ((Number) o).intValue();
		}
		return IABHELPER_BAD_RESPONSE;
	}

	static String getResponseDesc(int code) {
		if (code >= 0 && code < RESPONSE_DESC.length) {
			return RESPONSE_DESC[code];
		}
		// For example, 7 gives "7:Item Already Owned", -1003 gives "-1003:IabHelper error" and 12
		// gives "12:Unknown".
		return code + ":" + (code <= -1000 ? "IabHelper error" : "Unknown");
	}

	private void logDebug(String msg) {
		if (mDebugLog) {
			Log.d(TAG, msg);
		}
	}
}
