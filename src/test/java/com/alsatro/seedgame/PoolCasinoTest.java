/*
 * Robolectric tests of the game activity as a whole. They cover what startup sets up (the Facebook
 * session, the login SDK values and the helper set), the forwarding of lifecycle calls to helpers
 * held by SdkHelperManager, Facebook login, token sessions, web dialogs, session restore, and the
 * PayPal purchase round trip through onActivityResult. Each test starts from
 * TestSupport.freshProcess and a started game. Session states reported to the shared callback
 * collect in states, so tests wait for SessionState.OPENED rather than assume it. Dialog checks
 * parse the URL that the dialog's WebView last loaded.
 */
package com.alsatro.seedgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;

import com.alsatro.TestSupport;
import com.alsatro.sdk.AbsSdkHelper;
import com.alsatro.sdk.SdkHelperManager;
import com.alsatro.sdk.awssns.gcm.GCMHelper;
import com.alsatro.sdk.chartboost.ChartboostHelper;
import com.alsatro.sdk.facebook.FacebookHelper;
import com.alsatro.sdk.gms.GmsHelper;
import com.alsatro.sdk.paypal.PaypalHelper;
import com.evvovo.poolcasinocb.R;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.SharedPreferencesTokenCachingStrategy;
import com.facebook.widget.WebDialog;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;
import com.paypal.android.sdk.payments.ProofOfPayment;
import com.zz.sdk2.SDKManager;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PoolCasinoTest {
	private ActivityController<PoolCasino> controller;
	private PoolCasino game;
	private final List<SessionState> states = new ArrayList<SessionState>();
	private final Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			states.add(state);
		}
	};

	@Before
	public void start() throws Exception {
		TestSupport.freshProcess();
		controller = TestSupport.startGame();
		game = controller.get();
	}

	@Test
	public void startSetsUpFacebookTheLoginSdkAndTheHelpers() {
		// Startup leaves an active session and logs activateApp with the app id; only the last
		// "fb" log entry is compared.
		assertNotNull(Session.getActiveSession());
		List<ShadowLog.LogItem> fb = ShadowLog.getLogsForTag("fb");
		assertEquals("activateApp" + game.getString(R.string.app_id), fb.get(fb.size() - 1).msg);
		// The login SDK must report these four configured values for the game context.
		assertEquals("YOUR_PROJECT_ID", SDKManager.getProjectId(game));
		assertEquals("YOUR_PRODUCT_ID", SDKManager.getProductId(game));
		assertEquals("1006", SDKManager.getServerId(game));
		assertEquals("YOUR_APP_KEY", SDKManager.getAppKey(game));
		assertTrue(game.getSdkHelper("gms") instanceof GmsHelper);
		assertTrue(game.getSdkHelper("chartboost") instanceof ChartboostHelper);
		assertTrue(game.getSdkHelper("gcm") instanceof GCMHelper);
		assertTrue(game.getSdkHelper("paypal") instanceof PaypalHelper);
		// Four helpers are registered, and the active SDK name is the PayPal one; "ymc" is not
		// registered at startup, so its lookup returns null.
		assertEquals("Paypal Activity", SdkHelperManager.getInstance().getActivedSdkName());
		assertNull(game.getSdkHelper("ymc"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void lifecycleReachesTheHelpers() throws Exception {
		final List<String> calls = new ArrayList<String>();
		// The recorder replaces the FACEBOOK entry in the static helper map, so whatever the game
		// forwards to its helpers shows up in calls, in order.
		AbsSdkHelper recorder = new FacebookHelper() {
			@Override
			public void onPause() {
				calls.add("pause");
			}

			@Override
			public void onStop() {
				calls.add("stop");
			}

			@Override
			public void onSaveInstanceState(Bundle outState) {
				calls.add("save");
			}

			@Override
			public void onActivityResult(int requestCode, int resultCode, Intent data) {
				calls.add("result " + requestCode);
			}

			@Override
			public void onDestroy() {
				calls.add("destroy");
			}
		};
		((Map<SdkHelperManager.SdkHelperName, AbsSdkHelper>) TestSupport.getStatic(SdkHelperManager.class,
				"sdkHelpers")).put(SdkHelperManager.SdkHelperName.FACEBOOK, recorder);
		// The expected order is pause, save and stop, then onActivityResult forwarded with request
		// code 7, then destroy.
		controller.pause().saveInstanceState(new Bundle()).stop();
		game.onActivityResult(7, Activity.RESULT_OK, null);
		controller.destroy();
		assertEquals(Arrays.asList("pause", "save", "stop", "result 7", "destroy"), calls);
		// Stopping the game flags the push helper as in the background and stops the PayPal
		// service, whose class name is built from PaymentActivity's package.
		assertTrue(GCMHelper.inBackground);
		assertEquals(PaymentActivity.class.getPackage().getName() + ".PayPalService",
				shadowOf(game.getApplication()).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void facebookLoginStartsLoginActivity() throws Exception {
		// Opening without a token must start the login activity for a result; the start is polled
		// for because it may not happen immediately.
		game.Session_openActiveSession(callback);
		TestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(game).peekNextStartedActivityForResult() != null;
			}
		});
		ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
		assertEquals("com.facebook.LoginActivity", started.intent.getComponent().getClassName());
	}

	@Test
	public void accessTokenOpensTheSession() throws Exception {
		openWithToken();
		assertEquals("token-1", Session.getActiveSession().getAccessToken());
	}

	@Test
	public void dialogsLoadTheirRequests() throws Exception {
		openWithToken();
		// An invite loads the apprequests URL with the message and shows a fullscreen dialog
		// window.
		game.sendInvite("Join me");
		Uri invite = loadedUrl();
		assertTrue(invite.getPath().endsWith("apprequests"));
		assertEquals("Join me", invite.getQueryParameter("message"));
		assertTrue((ShadowDialog.getLatestDialog().getWindow().getAttributes().flags
				& WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		// A null invite message falls back to "Pool Casino!", and a challenge always sends its
		// fixed text.
		game.sendInvite(null);
		assertEquals("Pool Casino!", loadedUrl().getQueryParameter("message"));
		game.sendChallenge();
		assertEquals("I just smashed 123 friends! Can you beat it?", loadedUrl().getQueryParameter("message"));

		// Each non-null share argument becomes the feed query parameter of the same position; the
		// last argument is null.
		game.webShareDialog("Pool", "Caption", "Desc", "http://game.example/", "http://game.example/p.png", null);
		Uri feed = loadedUrl();
		assertTrue(feed.getPath().endsWith("feed"));
		assertEquals("Pool|Caption|Desc|http://game.example/|http://game.example/p.png",
				feed.getQueryParameter("name") + "|" + feed.getQueryParameter("caption") + "|"
						+ feed.getQueryParameter("description") + "|" + feed.getQueryParameter("link")
						+ "|" + feed.getQueryParameter("picture"));

		// showWebDialog passes the bundle's entries through as apprequests query parameters.
		Bundle request = new Bundle();
		request.putString("message", "Play");
		request.putString("to", "42");
		game.showWebDialog(request);
		Uri requests = loadedUrl();
		assertTrue(requests.getPath().endsWith("apprequests"));
		assertEquals("Play 42", requests.getQueryParameter("message") + " " + requests.getQueryParameter("to"));
	}

	@Test
	public void savedSessionIsRestored() throws Exception {
		openWithToken();
		Bundle state = new Bundle();
		controller.saveInstanceState(state);
		// Clearing both the active session and the token cache leaves the saved bundle as the only
		// source, so "token-1" after recreation proves it was restored from the bundle.
		Session.setActiveSession(null);
		new SharedPreferencesTokenCachingStrategy(game).clear();
		Robolectric.buildActivity(PoolCasino.class).create(state);
		assertEquals("token-1", Session.getActiveSession().getAccessToken());
	}

	@Test
	public void paypalPurchaseFlow() throws Exception {
		final List<String> results = new ArrayList<String>();
		PaypalHelper paypal = (PaypalHelper) game.getSdkHelper("paypal");
		paypal.setOipfl(new PaypalHelper.OnIabPurchaseFinishedListener() {
			@Override
			public void onIabPurchaseFinished(String res) {
				results.add(res);
			}
		});
		// The launch must start PaymentActivity for a result, with a PayPalPayment whose JSON
		// holds the amount, currency, description and intent "sale".
		paypal.launchPurchaseFlow("1.99", "USD", "gold");
		ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(PaymentActivity.class.getName(), started.intent.getComponent().getClassName());
		PayPalPayment payment = started.intent.getParcelableExtra(PaymentActivity.EXTRA_PAYMENT);
		JSONObject json = payment.toJSONObject();
		assertEquals("1.99 USD gold sale", json.get("amount") + " " + json.get("currency_code") + " "
				+ json.get("short_description") + " " + json.get("intent"));

		// Earlier started services are skipped until the start intent for PayPalService turns up.
		Intent serviceIntent = shadowOf(game.getApplication()).getNextStartedService();
		while (!PayPalService.class.getName().equals(serviceIntent.getComponent().getClassName())) {
			serviceIntent = shadowOf(game.getApplication()).getNextStartedService();
		}
		// The real service is created and its binder registered, so PaymentActivity binds to it;
		// the activity not finishing shows that it accepted the payment.
		PayPalService service = Robolectric.buildService(PayPalService.class, serviceIntent).create().get();
		shadowOf(game.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(game, PayPalService.class), service.onBind(serviceIntent));
		PaymentActivity screen = Robolectric.buildActivity(PaymentActivity.class, started.intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(screen.isFinishing());

		// A cancelled result reaches the listener as {"err":123}.
		game.onActivityResult(started.requestCode, Activity.RESULT_CANCELED, null);
		assertEquals("{\"err\":123}", results.get(0));

		// These constructors are not public, so reflection builds the confirmation a completed
		// payment returns; an OK result must deliver its JSON unchanged.
		Constructor<ProofOfPayment> proof = ProofOfPayment.class.getDeclaredConstructor(String.class,
				String.class, String.class, String.class, String.class);
		proof.setAccessible(true);
		Constructor<PaymentConfirmation> confirmation = PaymentConfirmation.class.getDeclaredConstructor(
				String.class, PayPalPayment.class, ProofOfPayment.class);
		confirmation.setAccessible(true);
		PaymentConfirmation paid = confirmation.newInstance("sandbox", payment,
				proof.newInstance("approved", "PAY-1", "2026-12-12T00:00:00Z", "sale", "TX-1"));
		game.onActivityResult(started.requestCode, Activity.RESULT_OK,
				new Intent().putExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION, paid));
		assertEquals(paid.toJSONObject().toString(), results.get(1));
		assertTrue(results.get(1).contains("PAY-1"));
	}

	/**
	 * Opens a session with the token "token-1" and public_profile permission, then waits until the
	 * callback has seen OPENED.
	 */
	private void openWithToken() throws Exception {
		AccessToken token = AccessToken.createFromExistingAccessToken("token-1", null, null,
				AccessTokenSource.CLIENT_TOKEN, Arrays.asList("public_profile"));
		game.Session_openActiveSessionWithAccessToken(token, callback);
		TestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return states.contains(SessionState.OPENED);
			}
		});
	}

	/**
	 * Assumes the latest dialog is a WebDialog and returns the URL its WebView last loaded.
	 */
	private Uri loadedUrl() {
		WebDialog dialog = (WebDialog) ShadowDialog.getLatestDialog();
		WebView web = findWebView(dialog.getWindow().getDecorView());
		return Uri.parse(shadowOf(web).getLastLoadedUrl());
	}

	/**
	 * Depth-first search that returns the first WebView in child order, or null if the tree has
	 * none.
	 */
	private static WebView findWebView(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				WebView found = findWebView(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
