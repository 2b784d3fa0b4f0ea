/*
 * Tests for in-app billing. They cover when the game creates a billing helper, how a purchase is
 * launched once InAppBillingService has something to sell, and how IabHelper checks a returned
 * purchase against a public key. Each test makes a new 1024-bit RSA key pair, and sign() signs
 * purchase JSON with its private key. Such a purchase passes only in a helper built from the
 * matching public key, and fails in one built from the game's own key. InAppBillingService.sell
 * sets the buy PendingIntent that the service hands back, with null meaning nothing is offered.
 */
package com.alsatro.seedgame.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.util.Base64;

import com.alsatro.TestSupport;
import com.alsatro.sdk.iab.IabSdkHelper;
import com.alsatro.seedgame.PoolCasino;
import com.android.vending.billing.InAppBillingService;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
	/**
	 * The order id, product id, token and payload are each checked after a successful purchase.
	 */
	private static final String DATA = "{\"orderId\":\"order-1\",\"productId\":\"gold\",\"purchaseToken\":\"token-1\","
			+ "\"developerPayload\":\"payload-1\"}";
	private Application app;
	private KeyPair keys;
	/**
	 * The listener adds to both lists in every call, so index i of each belongs to the same
	 * callback.
	 */
	private final List<IabResult> results = new ArrayList<IabResult>();
	private final List<Purchase> purchases = new ArrayList<Purchase>();
	private final IabHelper.OnIabPurchaseFinishedListener listener = new IabHelper.OnIabPurchaseFinishedListener() {
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase info) {
			results.add(result);
			purchases.add(info);
		}
	};

	@Before
	public void fresh() throws Exception {
		TestSupport.freshProcess();
		// Clears any buy intent left by an earlier test, so nothing is offered until sell() is
		// called.
		InAppBillingService.sell(null);
		app = RuntimeEnvironment.getApplication();
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		keys = generator.generateKeyPair();
	}

	@Test
	public void gameSetsBillingUpOnlyWithGoogleServicesAndTheStore() {
		// With the store running but without the gsf package, the game creates no billing helper.
		TestSupport.storeRuns();
		assertNull(TestSupport.startGame().get().getHelper());

		TestSupport.install("com.google.android.gsf");
		PoolCasino game = TestSupport.startGame().get();
		assertTrue(game.canIab());
		assertNotNull(game.getHelper());

		// Once the store no longer resolves, canIab turns false and a purchase does nothing: no
		// result and no purchase screen.
		shadowOf(app.getPackageManager()).removeResolveInfosForIntent(TestSupport.storeIntent(), "com.android.vending");
		PoolCasino noStore = TestSupport.startGame().get();
		assertFalse(noStore.canIab());
		assertNull(noStore.getHelper());
		noStore.launchPurchaseFlow("gold", 10001.0, listener, "payload-1");
		assertTrue(results.isEmpty());
		assertNull(shadowOf(noStore).getLastIntentSenderRequest());
	}

	@Test
	public void gamePurchaseIsCheckedAgainstTheAppsKey() throws Exception {
		TestSupport.install("com.google.android.gsf");
		TestSupport.storeRuns();
		PoolCasino game = TestSupport.startGame().get();
		game.launchPurchaseFlow("gold", 10001.0, listener, "payload-1");
		// Before anything is sold, response 4 reaches the listener and no purchase screen is
		// launched.
		assertEquals(4, results.get(0).getResponse());
		assertNull(shadowOf(game).getLastIntentSenderRequest());

		// The double 10001.0 becomes request code 10001, the returned buy intent's sender is
		// launched, and the payload reaches the service.
		PendingIntent buy = sell();
		game.launchPurchaseFlow("gold", 10001.0, listener, "payload-1");
		ShadowActivity.IntentSenderRequest request = shadowOf(game).getLastIntentSenderRequest();
		assertEquals(10001, request.requestCode);
		assertEquals(buy.getIntentSender(), request.intentSender);
		assertEquals("payload-1", InAppBillingService.getLastPayload());
		// A purchase signed with the test key fails, because the game checks against its own key.
		game.onActivityResult(10001, Activity.RESULT_OK, purchase(DATA, sign(DATA)));
		assertEquals(IabHelper.IABHELPER_VERIFICATION_FAILED, results.get(1).getResponse());

		// The test flow sends an empty payload and still verifies with the game key, so it fails
		// the same way.
		game.launchPurchaseFlowTest("gold", 10001, listener);
		assertEquals("", InAppBillingService.getLastPayload());
		game.onActivityResult(10001, Activity.RESULT_OK, purchase(DATA, sign(DATA)));
		assertEquals(IabHelper.IABHELPER_VERIFICATION_FAILED, results.get(2).getResponse());
	}

	@Test
	public void purchaseSignedWithTheGivenKeyCounts() throws Exception {
		TestSupport.storeRuns();
		sell();
		// The public key is Base64 without line wraps, the same encoding sign() uses.
		IabHelper helper = new IabHelper(app, Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP));
		final List<IabResult> setup = new ArrayList<IabResult>();
		helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				setup.add(result);
			}
		});
		// The setup callback runs only once the main looper is idled.
		ShadowLooper.idleMainLooper();
		assertTrue(setup.get(0).isSuccess());
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		helper.launchPurchaseFlow(activity, "gold", 77, listener, "payload-1");
		// A result for a different request code is ignored: it returns false and the listener is
		// not called.
		assertFalse(helper.handleActivityResult(78, Activity.RESULT_OK, purchase(DATA, sign(DATA))));
		assertTrue(results.isEmpty());
		// The data is changed after signing, so the result is handled but fails verification.
		String other = DATA.replace("order-1", "order-2");
		assertTrue(helper.handleActivityResult(77, Activity.RESULT_OK, purchase(other, sign(DATA))));
		assertEquals(IabHelper.IABHELPER_VERIFICATION_FAILED, results.get(0).getResponse());

		helper.launchPurchaseFlow(activity, "gold", 77, listener, "payload-1");
		assertTrue(helper.handleActivityResult(77, Activity.RESULT_OK, purchase(DATA, sign(DATA))));
		assertTrue(results.get(1).isSuccess());
		Purchase paid = purchases.get(1);
		assertEquals("gold order-1 token-1 payload-1", paid.getSku() + " " + paid.getOrderId() + " "
				+ paid.getToken() + " " + paid.getDeveloperPayload());
		assertEquals(DATA, paid.getOriginalJson());
	}

	@Test
	public void purchaseFlowErrorsReachTheListener() {
		IabHelper helper = new IabHelper(app, Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP));
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The first launch comes before setup and fails with NOT_SET_UP; setup with a null
		// listener is accepted.
		helper.launchPurchaseFlow(activity, "gold", 77, listener, "");
		TestSupport.storeRuns();
		sell();
		helper.startSetup(null);
		ShadowLooper.idleMainLooper();
		helper.launchPurchaseFlow(activity, "gold", 77, listener, "");
		// The remaining results, in order, are cancelled, unparsable data, no intent, and a
		// RESPONSE_CODE of 7 with OK, which is passed through as 7.
		helper.handleActivityResult(77, Activity.RESULT_CANCELED, new Intent());
		helper.launchPurchaseFlow(activity, "gold", 77, listener, "");
		helper.handleActivityResult(77, Activity.RESULT_OK, purchase("not json", "c2ln"));
		helper.launchPurchaseFlow(activity, "gold", 77, listener, "");
		helper.handleActivityResult(77, Activity.RESULT_OK, null);
		helper.launchPurchaseFlow(activity, "gold", 77, listener, "");
		helper.handleActivityResult(77, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 7));
		List<Integer> responses = new ArrayList<Integer>();
		for (IabResult result : results) {
			responses.add(result.getResponse());
		}
		assertEquals(Arrays.asList(IabHelper.IABHELPER_NOT_SET_UP, IabHelper.IABHELPER_USER_CANCELLED,
				IabHelper.IABHELPER_BAD_RESPONSE, IabHelper.IABHELPER_BAD_RESPONSE, 7), responses);
	}

	@Test
	public void sdkHelperSetsUpAndBuysThroughTheSameFlow() {
		TestSupport.storeRuns();
		PoolCasino game = TestSupport.startGame().get();
		// Without the gsf package, IabSdkHelper creates no helper; once it is installed and the
		// looper idled, it does.
		IabSdkHelper none = new IabSdkHelper();
		none.onCreate(null, game);
		assertNull(none.getHelper());

		TestSupport.install("com.google.android.gsf");
		IabSdkHelper iab = new IabSdkHelper();
		iab.onCreate(null, game);
		ShadowLooper.idleMainLooper();
		assertNotNull(iab.getHelper());
		iab.launchPurchaseFlow("gold", 10001.0, listener, "payload-1");
		assertEquals(4, results.get(0).getResponse());
		sell();
		iab.launchPurchaseFlow("gold", 10001.0, listener, "payload-1");
		assertEquals(10001, shadowOf(game).getLastIntentSenderRequest().requestCode);
		// This signature was not made with the game's key, so verification fails.
		iab.onActivityResult(10001, Activity.RESULT_OK, purchase(DATA, "c2lnbmF0dXJl"));
		assertEquals(IabHelper.IABHELPER_VERIFICATION_FAILED, results.get(1).getResponse());
	}

	/**
	 * Offers an immutable PendingIntent for the action "buy" and returns it, so tests can compare
	 * its IntentSender.
	 */
	private PendingIntent sell() {
		PendingIntent buy = PendingIntent.getActivity(app, 0, new Intent("buy"), PendingIntent.FLAG_IMMUTABLE);
		InAppBillingService.sell(buy);
		return buy;
	}

	/**
	 * Signs the UTF-8 bytes with SHA1withRSA and encodes the result as unwrapped Base64.
	 */
	private String sign(String data) throws Exception {
		Signature signature = Signature.getInstance("SHA1withRSA");
		signature.initSign(keys.getPrivate());
		signature.update(data.getBytes("UTF-8"));
		return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
	}

	/**
	 * Builds a store result with RESPONSE_CODE 0 carrying the purchase data and its signature.
	 */
	private static Intent purchase(String data, String signature) {
		return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data)
				.putExtra("INAPP_DATA_SIGNATURE", signature);
	}
}
