package com.zz.sdk2.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.zz.sdk2.ZZSDKConfig;
import com.zz.sdk2.entity.SdkUser;
import com.zz.sdk2.result.BaseResult;
import com.zz.sdk2.result.ResultAutoRegisterLogin;
import com.zz.sdk2.result.ResultChangePwd;
import com.zz.sdk2.result.ResultLogin;
import com.zz.sdk2.result.ResultRegister;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The account calls of the login SDK, and the accounts that logged in on this device.
 */
public class UserUtil {
	/**
	 * Left non-final because TestSupport replaces it by reflection, which cannot write a static
	 * final field.
	 */
	static String URL = "https://srv.gameauth.example/";
	static final String URL_LOGIN = "sdkcom/user/login.lg";
	static final String URL_REGISTER = "sdkcom/user/register.lg";
	static final String URL_MODIFY_PASSWORD = "sdkcom/user/modifyPwd.lg";
	static final String URL_QUICK_LOGIN = "sdkcom/user/quickLogin.lg";
	static final String URL_FACEBOOK_LOGIN = "sdkcom/user/facebookLogin.lg";

	static final String P_LOGIN_NAME = "loginName";
	static final String P_PASSWORD = "password";
	static final String P_NEW_PASSWORD = "newPassword";
	static final String P_EMAIL = "email";
	static final String P_FB_ACCOUNT = "fbAccount";
	static final String P_PRODUCTID = "productId";

	/**
	 * Inclusive bounds for check_account: 6 to 20 characters.
	 */
	private static final int ACCOUNT_MIN = 6;
	private static final int ACCOUNT_MAX = 20;

	private static final String PREFS = "com_zzsdk2_users";
	private static final String K_USERS = "users";

	private static UserUtil sInstance;
	private final Context mContext;
	/** The account that logged in last, kept until syncSdkUser saves it. */
	private SdkUser mLoginUser;

	private UserUtil(Context context) {
		// The application context, since this singleton outlives any activity.
		mContext = context.getApplicationContext();
	}

	public static synchronized UserUtil getInstance(Context context) {
		// Only the first caller's context is kept; later contexts are ignored.
		if (sInstance == null) {
			sInstance = new UserUtil(context);
		}
		return sInstance;
	}

	/**
	 * 0 when the account (or password) may be used; -1 empty, 1 too short, 3 too long, 2 a
	 * character other than a letter, a digit or '_'.
	 */
	public static int check_account(String account) {
		if (account == null || account.length() == 0) {
			return -1;
		}
		if (account.length() < ACCOUNT_MIN) {
			return 1;
		}
		if (account.length() > ACCOUNT_MAX) {
			return 3;
		}
		// ASCII only: letters outside a-z and A-Z, such as accented ones, return 2.
		for (int i = 0; i < account.length(); i++) {
			char c = account.charAt(i);
			if (!(c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || c >= '0' && c <= '9' || c == '_')) {
				return 2;
			}
		}
		return 0;
	}

	public ResultLogin login(String loginName, String password) {
		ResultLogin result = request(new ResultLogin(), URL_LOGIN, P_LOGIN_NAME, loginName,
				P_PASSWORD, password);
		// Only a successful login is remembered, and only in memory until syncSdkUser saves it.
		if (result.isSuccess()) {
			setLoginUser(loginName, password);
		}
		return result;
	}

	public ResultRegister register(String loginName, String password, String email) {
		ResultRegister result = request(new ResultRegister(), URL_REGISTER, P_LOGIN_NAME, loginName,
				P_PASSWORD, password, P_EMAIL, email);
		if (result.isSuccess()) {
			setLoginUser(loginName, password);
		}
		return result;
	}

	/**
	 * A changed password also replaces the one kept on the device for that account.
	 */
	public ResultChangePwd modifyPassword(String loginName, String password, String newPassword) {
		ResultChangePwd result = request(new ResultChangePwd(), URL_MODIFY_PASSWORD,
				P_LOGIN_NAME, loginName, P_PASSWORD, password, P_NEW_PASSWORD, newPassword);
		if (result.isSuccess()) {
			SdkUser user = new SdkUser();
			user.loginName = loginName;
			user.password = newPassword;
			// With onlyKnown, the password is replaced only for an account already in the list,
			// and that account moves to the head.
			saveUser(mContext, user, true);
		}
		return result;
	}

	/**
	 * The server makes an account and logs it in; the result carries its name and password.
	 */
	public ResultAutoRegisterLogin autoRegisterLogin() {
		return autoRegisterLogin(URL_QUICK_LOGIN);
	}

	public ResultAutoRegisterLogin autoRegisterLoginFacebook(String fbAccount) {
		return autoRegisterLogin(URL_FACEBOOK_LOGIN, P_FB_ACCOUNT, fbAccount);
	}

	private ResultAutoRegisterLogin autoRegisterLogin(String url, String... key_val) {
		ResultAutoRegisterLogin result = request(new ResultAutoRegisterLogin(), url, key_val);
		if (result.isSuccess()) {
			// The name and password come from the server's reply, not from the caller.
			setLoginUser(result.mUserName, result.mPassword);
		}
		return result;
	}

	/**
	 * Synchronized with syncSdkUser, which takes and clears the same field.
	 */
	private synchronized void setLoginUser(String loginName, String password) {
		mLoginUser = new SdkUser();
		mLoginUser.loginName = loginName;
		mLoginUser.password = password;
	}

	/**
	 * Saves the account that logged in last at the head of the device's list.
	 */
	public void syncSdkUser() {
		SdkUser user;
		// Taken and cleared under the lock, so each login is saved at most once. The write then
		// happens outside this instance's lock.
		synchronized (this) {
			user = mLoginUser;
			mLoginUser = null;
		}
		// A login name is required, because saveUser matches entries by it.
		if (user != null && user.loginName != null) {
			saveUser(mContext, user, false);
		}
	}

	/**
	 * The accounts that logged in on this device, the latest first.
	 */
	public static synchronized List<SdkUser> getAllAccount(Context context) {
		List<SdkUser> users = new ArrayList<SdkUser>();
		JSONArray array = readUsers(context);
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.optJSONObject(i);
			SdkUser user = new SdkUser();
			// Missing fields read as empty strings.
			user.loginName = o.optString(P_LOGIN_NAME);
			user.password = o.optString(P_PASSWORD);
			users.add(user);
		}
		return users;
	}

	private static JSONArray readUsers(Context context) {
		// No saved list reads as empty. Unreadable JSON also gives an empty list, which the next
		// save overwrites.
		String json = prefs(context).getString(K_USERS, "[]");
		try {
			return new JSONArray(json);
		} catch (JSONException e) {
			return new JSONArray();
		}
	}

	/**
	 * Puts user at the head of the list in place of an entry with the same name; with onlyKnown,
	 * only when there is such an entry.
	 */
	private static synchronized void saveUser(Context context, SdkUser user, boolean onlyKnown) {
		JSONArray old = readUsers(context);
		JSONArray users = new JSONArray();
		boolean known = false;
		try {
			// The new entry goes first, then the old entries in order minus any with the same
			// name. Example: [b, a, c] saving a gives [a, b, c].
			users.put(new JSONObject().put(P_LOGIN_NAME, user.loginName).put(P_PASSWORD, user.password));
			for (int i = 0; i < old.length(); i++) {
				// A stored entry that is not an object aborts the save and leaves the list as it
				// was.
				JSONObject o = old.getJSONObject(i);
				if (user.loginName.equals(o.optString(P_LOGIN_NAME))) {
					known = true;
				} else {
					users.put(o);
				}
			}
		} catch (JSONException e) {
			Log.e(ZZSDKConfig.DEFAULT_TAG, "saveUser", e);
			return;
		}
		// Without onlyKnown the account is added even when it is new.
		if (known || !onlyKnown) {
			// commit writes synchronously before returning.
			prefs(context).edit().putString(K_USERS, users.toString()).commit();
		}
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/**
	 * Posts the form to the account server and reads its reply into result; without a reply the
	 * result stays unused.
	 */
	private <T extends BaseResult> T request(T result, String url, String... key_val) {
		List<BasicNameValuePair> nvps = new ArrayList<BasicNameValuePair>();
		// productId goes with every request, whatever the caller passes.
		nvps.add(new BasicNameValuePair(P_PRODUCTID, Utils.getProductId(mContext)));
		// Read as key, value pairs; a trailing key without a value is dropped.
		for (int i = 0; i + 1 < key_val.length; i += 2) {
			nvps.add(new BasicNameValuePair(key_val[i], key_val[i + 1]));
		}
		try {
			HttpPost post = new HttpPost(URL + url);
			post.setEntity(new UrlEncodedFormEntity(nvps, "utf-8"));
			HttpResponse response = HttpUtil.getHttpClient(mContext).execute(post);
			// The body is read in full even on a non-200 status, which closes the content and
			// releases the pooled connection.
			String body = EntityUtils.toString(response.getEntity(), "utf-8");
			// Any status other than 200, or a body that is not JSON, leaves the result unused.
			if (response.getStatusLine().getStatusCode() == 200) {
				result.parseJson(new JSONObject(body));
			}
		} catch (IOException e) {
			Log.w(ZZSDKConfig.DEFAULT_TAG, url + ": " + e);
		} catch (JSONException e) {
			Log.w(ZZSDKConfig.DEFAULT_TAG, url + ": " + e);
		}
		return result;
	}
}
