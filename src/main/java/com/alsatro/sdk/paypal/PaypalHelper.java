/*
 * Wraps the PayPal Android SDK for single sale payments: onCreate starts the PayPal background
 * service with a shared configuration, launchPurchaseFlow opens the payment screen, and
 * onActivityResult turns its result into a string for the registered listener. The listener
 * receives the confirmation JSON on success, and a fixed error JSON when the screen returns no
 * confirmation, is cancelled or reports invalid extras. onDestroy stops the service and clears the
 * activity, so purchases only work between onCreate and onDestroy. setOipfl must be called before
 * a result comes back.
 */
package com.alsatro.sdk.paypal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.alsatro.sdk.AbsSdkHelper;
import com.paypal.android.sdk.payments.PayPalAuthorization;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;

import java.math.BigDecimal;

import org.json.JSONException;

public final class PaypalHelper extends AbsSdkHelper {

    private static final String TAG = "paypal";

    private static final String CONFIG_ENVIRONMENT = PayPalConfiguration.ENVIRONMENT_SANDBOX;
    private static final String CONFIG_CLIENT_ID = "YOUR_PAYPAL_CLIENT_ID";
    private static final int REQUEST_CODE_PAYMENT = 1;
    private static final int REQUEST_CODE_FUTURE_PAYMENT = 2;

    /**
     * Built once when the class loads and shared by every instance; it is handed to the service
     * when it starts, and card entry is turned off.
     */
    private static PayPalConfiguration config = new PayPalConfiguration()
            .environment(CONFIG_ENVIRONMENT)
            .clientId(CONFIG_CLIENT_ID)
            .acceptCreditCards(false);

    private OnIabPurchaseFinishedListener oipfl = null;

    @Override
    public void onCreate(Bundle savedInstanceState, Activity activity) {
        super.onCreate(savedInstanceState, activity);
        super.init(true, "Paypal Activity");

        final Intent intent = new Intent(activity, PayPalService.class);
        intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, config);
        activity.startService(intent);

        Log.i(TAG, "paypal created");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check makes a second call harmless: after the first call activity is null, so
        // the service is not stopped again.
        if (null != activity) {
            activity.stopService(new Intent(activity, PayPalService.class));
            activity = null;
            Log.i(TAG, "paypal destroyed");
        }
    }

    private void sendAuthorizationToServer(PayPalAuthorization authorization) {
    }


    public void launchPurchaseFlow(String price, String currencyCode, String itemName) {
        // price is parsed by BigDecimal, so a string such as "1.99" works, while a non-numeric one
        // throws NumberFormatException before any screen opens.
        PayPalPayment thingToBuy = new PayPalPayment(new BigDecimal(price),
                currencyCode, itemName, PayPalPayment.PAYMENT_INTENT_SALE);

        Intent intent = new Intent(activity, PaymentActivity.class);
        intent.putExtra(PaymentActivity.EXTRA_PAYMENT, thingToBuy);
        // The result comes back through onActivityResult with this request code; results with any
        // other request code are ignored there.
        activity.startActivityForResult(intent, REQUEST_CODE_PAYMENT);
        Log.i(TAG, itemName);

        super.setScreen();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_PAYMENT) {
            if (resultCode == Activity.RESULT_OK) {
                PaymentConfirmation confirm =
                        data.getParcelableExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION);
                if (confirm != null) {
                    try {
                        // A JSONException here skips the listener call, so the caller gets no
                        // result at all for this payment.
                        Log.i(TAG, confirm.toJSONObject().toString(4));
                        Log.i(TAG, confirm.getPayment().toJSONObject()
                                .toString(4));
                        makeText("PaymentConfirmation info received from PayPal");
                        // The listener is called without a null check, so it throws if setOipfl
                        // was never called.
                        getOipfl().onIabPurchaseFinished(confirm.toJSONObject().toString());
                    } catch (JSONException e) {
                        Log.e(TAG, "an extremely unlikely failure occurred: ", e);
                    }
                } else {
                    getOipfl().onIabPurchaseFinished("{\"err\":123}");
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Log.i(TAG, "The user canceled.");
                getOipfl().onIabPurchaseFinished("{\"err\":123}");
            } else if (resultCode == PaymentActivity.RESULT_EXTRAS_INVALID) {
                Log.i(TAG,
                        "An invalid Payment or PayPalConfiguration was submitted. Please see the docs.");
                getOipfl().onIabPurchaseFinished("{\"err\":123}");
            }
        }
    }

    public interface OnIabPurchaseFinishedListener {

        void onIabPurchaseFinished(String res);
    }

    public OnIabPurchaseFinishedListener getOipfl() {
        return oipfl;
    }

    public void setOipfl(OnIabPurchaseFinishedListener oipfl) {
        this.oipfl = oipfl;
    }
}
