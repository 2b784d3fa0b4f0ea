/*
 * Tests the login SDK's screens under Robolectric against a local AccountServer, covering the
 * login, register, change-password and find-password screens and the game-side helper. Before each
 * test, process state is reset, a fresh server is started and pointed at, and player1 is
 * registered on it; the server is stopped after the test. SDKManager reports to a shared listener
 * that appends every result Intent to a list, and tests check that list by index. Started
 * activities are taken from Robolectric's record of started intents and built by hand, and results
 * are fed back with receiveResult. Server-side answers arrive asynchronously, so those checks poll
 * through TestSupport.waitFor instead of asserting at once.
 */
package com.zz.sdk2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alsatro.TestSupport;
import com.alsatro.sdk.zz.ZzsdkHelper;
import com.alsatro.seedgame.PoolCasino;
import com.zz.sdk2.entity.SdkUser;
import com.zz.sdk2.result.ResultRegister;
import com.zz.sdk2.server.AccountServer;
import com.zz.sdk2.util.HttpUtil;
import com.zz.sdk2.util.UserUtil;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	private AccountServer server;
	/**
	 * Register result for player1; assertShowedUser looks for its mId and mSdkUserId among the
	 * toasts.
	 */
	private ResultRegister player1;
	/**
	 * Every Intent the SDK hands the listener, in arrival order, so results.get(1) is the second
	 * report of a test.
	 */
	private final List<Intent> results = new ArrayList<Intent>();
	private final SDKManager.IBaseListener listener = new SDKManager.IBaseListener() {
		@Override
		public void onResult(Intent data) {
			results.add(data);
		}
	};

	/**
	 * Registration runs after pointAt, so player1 exists on this test's server; tests rely on it
	 * both to log in and to get the "account exists" error.
	 */
	@Before
	public void startServer() throws Exception {
		TestSupport.freshProcess();
		server = AccountServer.start();
		TestSupport.pointAt(server);
		player1 = UserUtil.getInstance(RuntimeEnvironment.getApplication()).register("player1", "secret1", "");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void loginChecksItsFieldsAndHandsOnTheCode() throws Exception {
		LoginActivity login = openLogin();
		click(login, R.id.com_zzsdk2_bt_login);
		assertToast(R.string.com_zzsdk2_err_account_empty);
		type(login, "player1", "");
		click(login, R.id.com_zzsdk2_bt_login);
		assertToast(R.string.com_zzsdk2_err_password_empty);
		type(login, "player1", "wrong1");
		click(login, R.id.com_zzsdk2_bt_login);
		waitForToast(R.string.com_zzsdk2_login_err_password);
		type(login, "nobody1", "secret1");
		click(login, R.id.com_zzsdk2_bt_login);
		waitForToast(R.string.com_zzsdk2_login_err_not_exit);
		type(login, "player1", "secret1");
		click(login, R.id.com_zzsdk2_bt_login);
		waitForResults(1);
		// The default 9 makes a missing "state" extra fail rather than read as success (0).
		assertEquals(0, results.get(0).getIntExtra("state", 9));
		assertNotNull(results.get(0).getStringExtra("code"));
		assertTrue(login.isFinishing());

		// A second login screen closed without logging in reports state -1 as the second entry of
		// results.
		openLogin().finish();
		waitForResults(2);
		assertEquals(-1, results.get(1).getIntExtra("state", 9));
	}

	@Test
	public void noServerShowsTheConnectError() throws Exception {
		LoginActivity login = openLogin();
		// The server is stopped only after the screen has finished loading, so the load works and
		// only the login request fails to connect.
		server.stop();
		type(login, "player1", "secret1");
		click(login, R.id.com_zzsdk2_bt_login);
		waitForToast(R.string.com_zzsdk2_err_connect);
		// A connect failure is shown as a toast and is not reported to the listener.
		assertTrue(results.isEmpty());
	}

	@Test
	public void savedAccountsFillTheLoginScreen() throws Exception {
		// Logging in once and waiting for the account to be saved is what makes the next login
		// screen come up filled in.
		login("player1", "secret1");
		LoginActivity login = openLogin();
		assertEquals("player1", text(login, R.id.com_zzsdk2_et_account));
		assertEquals("secret1", text(login, R.id.com_zzsdk2_et_password));
		AutoCompleteTextView account = (AutoCompleteTextView) login.findViewById(R.id.com_zzsdk2_et_account);
		assertFalse(account.isPopupShowing());
		click(login, R.id.com_zzsdk2_bt_account_select);
		// The account list popup only appears after the main looper has run the work that the
		// click posted.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(account.isPopupShowing());
		// One saved account gives an adapter of one entry.
		assertEquals(1, account.getAdapter().getCount());
		click(login, R.id.com_zzsdk2_bt_clean_input);
		// Joining both texts gives an empty string only when both fields were cleared.
		assertEquals("", text(login, R.id.com_zzsdk2_et_account) + text(login, R.id.com_zzsdk2_et_password));
	}

	@Test
	public void quickLoginMakesAnAccountAndSavesIt() throws Exception {
		click(openLogin(), R.id.com_zzsdk2_bt_quick_login);
		waitForResults(1);
		assertEquals(0, results.get(0).getIntExtra("state", 9));
		assertNotNull(results.get(0).getStringExtra("code"));
		String saved = waitForSavedAccount();
		// The saved name is the failure message, so a wrong name is shown when the assertion
		// fails.
		assertTrue(saved, saved.startsWith("guest"));
	}

	@Test
	public void registerChecksItsFormAndLogsIn() throws Exception {
		LoginActivity login = openLogin();
		click(login, R.id.com_zzsdk2_bt_register);
		// Robolectric records but does not start the register screen; its intent is read from the
		// shadow, and the result is passed back by hand on the receiveResult line.
		Intent request = shadowOf(login).getNextStartedActivityForResult().intent;
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, request).setup().get();
		// Commit without the consent box is refused before any field is checked.
		click(register, R.id.com_zzsdk2_bt_commit);
		assertToast(R.string.com_zzsdk2_reg_err_consent);
		((CheckBox) register.findViewById(R.id.com_zzsdk2_cb_consent)).setChecked(true);
		fillRegister(register, "", "secret2", "secret2");
		assertToast(R.string.com_zzsdk2_err_account_empty);
		fillRegister(register, "player2", "secret2", "secret3");
		assertToast(R.string.com_zzsdk2_err_password_confirm);
		// A space in the name is refused locally; check_account's bad-character code is tested in
		// SdkRulesTest.
		fillRegister(register, "player 2", "secret2", "secret2");
		assertToast(R.string.com_zzsdk2_err_account_bad_char);
		// player1 was registered in startServer, so the server reports that the account exists.
		fillRegister(register, "player1", "secret2", "secret2");
		waitForToast(R.string.com_zzsdk2_reg_err_account_exist);
		fillRegister(register, "player2", "secret2", "secret2");
		TestSupport.waitFor(finishing(register));
		assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
		// Passing the register result back to the login screen, as the system would, is what leads
		// it to log in and report to the listener.
		shadowOf(login).receiveResult(request, Activity.RESULT_OK, shadowOf(register).getResultIntent());
		waitForResults(1);
		assertEquals(0, results.get(0).getIntExtra("state", 9));
		assertNotNull(results.get(0).getStringExtra("code"));
		assertEquals("player2", waitForSavedAccount());

		click(register, R.id.com_zzsdk2_bt_consent);
		AlertDialog eula = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(register.getString(R.string.com_zzsdk2_reg_consent_protocol), shadowOf(eula).getTitle());
		assertTrue(shadowOf(eula).getMessage().toString().startsWith("User agreement"));
	}

	@Test
	public void modifyPasswordChecksItsFormAndTheNewPasswordLogsIn() throws Exception {
		LoginActivity login = openLogin();
		type(login, "player1", "secret1");
		// Account and password typed here are carried into the change-password screen, as the next
		// assertion checks.
		click(login, R.id.com_zzsdk2_tv_modify_password);
		Intent request = shadowOf(login).getNextStartedActivityForResult().intent;
		ModifyActivity modify = Robolectric.buildActivity(ModifyActivity.class, request).setup().get();
		assertEquals("player1 secret1", text(modify, R.id.com_zzsdk2_et_account) + " "
				+ text(modify, R.id.com_zzsdk2_et_old_password));
		// Each case goes through fillModify, which advances the clock first, so no commit is
		// dropped by the screen's rate limit.
		fillModify(modify, "secret1", "newpass1", "newpass2");
		assertToast(R.string.com_zzsdk2_err_password_confirm);
		fillModify(modify, "", "newpass1", "newpass1");
		assertToast(R.string.com_zzsdk2_err_password_empty);
		// "new" is refused as too short, while "newpass1" is accepted.
		fillModify(modify, "secret1", "new", "new");
		assertToast(R.string.com_zzsdk2_err_password_bad_short);
		// A wrong old password is caught only by the server, hence the wait.
		fillModify(modify, "wrong12", "newpass1", "newpass1");
		waitForToast(R.string.com_zzsdk2_mod_err);
		fillModify(modify, "secret1", "newpass1", "newpass1");
		TestSupport.waitFor(finishing(modify));
		// Handing the change-password result back fills the new password into the login screen,
		// which then logs in with it.
		shadowOf(login).receiveResult(request, shadowOf(modify).getResultCode(), shadowOf(modify).getResultIntent());
		assertEquals("player1 newpass1", text(login, R.id.com_zzsdk2_et_account) + " "
				+ text(login, R.id.com_zzsdk2_et_password));
		click(login, R.id.com_zzsdk2_bt_login);
		waitForResults(1);
		assertEquals(0, results.get(0).getIntExtra("state", 9));
	}

	@Test
	public void findPasswordBackCloses() throws Exception {
		LoginActivity login = openLogin();
		click(login, R.id.com_zzsdk2_tv_forget_password);
		Intent request = shadowOf(login).getNextStartedActivityForResult().intent;
		FindActivity find = Robolectric.buildActivity(FindActivity.class, request).setup().get();
		click(find, R.id.com_zzsdk2_bt_title_back);
		assertTrue(find.isFinishing());
	}

	@Test
	public void zzsdkHelperLogsInAndShowsTheUser() throws Exception {
		Activity game = TestSupport.startGame().get();
		final ZzsdkHelper helper = new ZzsdkHelper();
		// onCreate is given null as its first argument and the game activity as the second.
		helper.onCreate(null, game);
		final List<String> heard = new ArrayList<String>();
		ZzsdkHelper.ZZSDKCallback cb = new ZzsdkHelper.ZZSDKCallback() {
			@Override
			public void callback(String state, String data) {
				heard.add(state);
				heard.add(data);
			}
		};
		helper.ZZSDKLogin(cb);
		// ZZSDKLogin starts the login screen through the application, so startedLogin picks it up.
		LoginActivity login = startedLogin();
		type(login, "player1", "secret1");
		click(login, R.id.com_zzsdk2_bt_login);
		TestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowToast.showedToast("player1");
			}
		});
		assertEquals("ok", heard.get(0));
		// A successful login gives ("ok", data), where data is 32 characters long.
		assertEquals(32, heard.get(1).length());
		assertShowedUser();

		helper.ZZSDKLogin(cb);
		startedLogin().finish();
		shadowOf(Looper.getMainLooper()).idle();
		// Each callback appends two entries, so the cancelled login is entries 2 and 3: ("cancel",
		// null).
		assertEquals(Arrays.asList("cancel", null), heard.subList(2, 4));
		helper.onGetUserInfoClick("");
		assertEquals("[DEBUG]:u need get access-token first!", ShadowToast.getTextOfLatestToast());

		// the token server can't be reached: the login fails, it is not reported ok
		AccountServer gone = AccountServer.start();
		// Starting and at once stopping a server gives a base URL where nothing answers.
		gone.stop();
		// The URL static of the nested NetUtils class is replaced by reflection, so the helper's
		// token request goes to the dead server.
		TestSupport.setStatic(Class.forName("com.alsatro.sdk.zz.ZzsdkHelper$NetUtils"), "URL", gone.getBaseUrl());
		helper.ZZSDKLogin(cb);
		login = startedLogin();
		type(login, "player1", "secret1");
		click(login, R.id.com_zzsdk2_bt_login);
		TestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Six entries means the third callback has arrived.
				return heard.size() >= 6;
			}
		});
		assertEquals(Arrays.asList("fail", null), heard.subList(4, 6));
	}

	@Test
	public void poolCasinoShowsTheUserOfAToken() throws Exception {
		// The code comes straight from UserUtil and is traded at the server's getToken.lg
		// endpoint, with grant_type authorization_code, for an access_token.
		String code = UserUtil.getInstance(RuntimeEnvironment.getApplication()).login("player1", "secret1").mCode;
		HttpPost post = new HttpPost(server.getBaseUrl() + "sdkcom/auth/getToken.lg");
		post.setEntity(new UrlEncodedFormEntity(Arrays.asList(new BasicNameValuePair("code", code),
				new BasicNameValuePair("grant_type", "authorization_code"))));
		String token = new JSONObject(EntityUtils.toString(HttpUtil.getHttpClient(null).execute(post)
				.getEntity())).getString("access_token");
		PoolCasino game = TestSupport.startGame().get();
		game.onGetUserInfoClick(token);
		TestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowToast.showedToast("player1");
			}
		});
		assertShowedUser();
		game.onGetUserInfoClick("");
		assertEquals("[DEBUG]:u need get access-token first!", ShadowToast.getTextOfLatestToast());
	}

	private void assertShowedUser() {
		// Both of player1's ids must have appeared as toast text.
		assertTrue(ShadowToast.showedToast(String.valueOf(player1.mId))
				&& ShadowToast.showedToast(String.valueOf(player1.mSdkUserId)));
	}

	private LoginActivity openLogin() throws Exception {
		SDKManager.getInstance(RuntimeEnvironment.getApplication()).startLogin(listener);
		return startedLogin();
	}

	private LoginActivity startedLogin() throws Exception {
		// Takes the next recorded start from the application's shadow, so each call must match
		// exactly one activity start.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		TestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The wait ends when the account progress bar is GONE, so saved accounts have
				// already been loaded into the fields.
				return login.findViewById(R.id.com_zzsdk2_pb_wait_account).getVisibility() == View.GONE;
			}
		});
		return login;
	}

	private void login(String account, String password) throws Exception {
		LoginActivity login = openLogin();
		type(login, account, password);
		click(login, R.id.com_zzsdk2_bt_login);
		waitForResults(1);
		// Waiting for the saved account ensures the next login screen sees it.
		waitForSavedAccount();
	}

	private static void type(Activity activity, String account, String password) {
		((TextView) activity.findViewById(R.id.com_zzsdk2_et_account)).setText(account);
		((TextView) activity.findViewById(R.id.com_zzsdk2_et_password)).setText(password);
	}

	/**
	 * The register screen uses the same account and password ids as the login screen, so type
	 * works on it too.
	 */
	private static void fillRegister(Activity register, String account, String password, String again) {
		type(register, account, password);
		((TextView) register.findViewById(R.id.com_zzsdk2_et_password_confirm)).setText(again);
		click(register, R.id.com_zzsdk2_bt_commit);
	}

	private static void fillModify(Activity modify, String old, String password, String again) {
		((TextView) modify.findViewById(R.id.com_zzsdk2_et_old_password)).setText(old);
		// the screen takes one commit in 500 ms
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		fillRegister(modify, "player1", password, again);
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void assertToast(int id) {
		// Reads only the latest toast, so it is for errors raised synchronously by the click.
		assertEquals(RuntimeEnvironment.getApplication().getString(id), ShadowToast.getTextOfLatestToast());
	}

	private static void waitForToast(final int id) throws Exception {
		TestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Compares with the latest toast only; a matching toast that was later replaced by
				// another does not end the wait.
				return RuntimeEnvironment.getApplication().getString(id).equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	private static Callable<Boolean> finishing(final Activity activity) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return activity.isFinishing();
			}
		};
	}

	private void waitForResults(final int count) throws Exception {
		TestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// At least count, so an extra report does not stall the wait.
				return results.size() >= count;
			}
		});
	}

	private static String waitForSavedAccount() throws Exception {
		final List<SdkUser> saved = new ArrayList<SdkUser>();
		TestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Entries are added only on the poll that ends the wait, so get(0) is the first
				// stored account.
				saved.addAll(UserUtil.getAllAccount(RuntimeEnvironment.getApplication()));
				return !saved.isEmpty();
			}
		});
		return saved.get(0).loginName;
	}
}
