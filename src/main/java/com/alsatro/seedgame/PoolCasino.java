/*
 * Hosts the game's main activity, which extends Main, answers ILuaCall and ties several SDKs into
 * its lifecycle. onCreate sets up a Facebook session and configures SDKManager. It starts in-app
 * billing setup only when the com.google.android.gsf package is installed, and the outcome lands
 * in isIab. Each lifecycle callback and activity result is forwarded to SdkHelperManager, and
 * activity results also reach the Facebook session and the billing helper. Public methods launch
 * purchase flows, open Facebook dialogs and fetch user info through the nested NetUtils, which
 * posts forms and parses JSON replies on a background task.
 */
package com.alsatro.seedgame;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.AppEventsLogger;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.WebDialog;
import com.alsatro.sdk.AbsSdkHelper;
import com.alsatro.sdk.ILuaCall;
import com.alsatro.sdk.SdkHelperManager;
import com.alsatro.sdk.gms.GmsConfig;
import com.alsatro.sdk.gms.GmsHelper;
import com.alsatro.seed.Main;
import com.alsatro.seedgame.util.IabHelper;
import com.alsatro.seedgame.util.IabResult;
import com.evvovo.poolcasinocb.R;
import com.zz.sdk2.SDKManager;
import com.zz.sdk2.util.HttpUtil;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PoolCasino extends Main implements ILuaCall {

	static final String SKU_GOLD = "android.test.purchased";
	static final String SKU_PREMIUM = "premium";

	static final int TANK_MAX = 4;

	// Request code for the purchase flow
	static final int RC_REQUEST = 10001;

	// Tag for logging
	static final String TAG = "IAB";

	// The helper object
	IabHelper mHelper;

	// Is in-app billing set up and usable?
	boolean isIab = false;

	// Does the user have the premium upgrade?
	boolean mIsPremium = false;

	// Does the user have an active subscription to the infinite gas plan?
	boolean mSubscribedToInfiniteGas = false;

	// current amount of gas in tank, in units
	int mTank;

	public void makeText(String str) {
		Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Each lifecycle method calls super first and then forwards the same event to
		// SdkHelperManager, so registered helpers follow the activity's state.
		SdkHelperManager.getInstance().onStart();
		GmsConfig.getInstance().getAnalytics(this).reportActivityStart(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// When returning to the foreground, a session that is already opened or closed has its
		// current state replayed through onSessionStateChange, which shows a toast.
		Session session = Session.getActiveSession();
		if (session != null && (session.isOpened() || session.isClosed())) {
			onSessionStateChange(session, session.getState(), null);
		}

		SdkHelperManager.getInstance().onResume();
		GmsHelper.setScreen("PoolCasino Activity");
	}

	@Override
	public void onPause() {
		super.onPause();
		SdkHelperManager.getInstance().onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
		SdkHelperManager.getInstance().onStop();
		GmsConfig.getInstance().getAnalytics(this).reportActivityStop(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// very important:
		Log.d(TAG, "Destroying helper.");
		// Disposing and then nulling the helper lets the pending setup listener and the purchase
		// methods detect the teardown, because they all check mHelper for null.
		if (mHelper != null) {
			mHelper.dispose();
			mHelper = null;
		}
		SdkHelperManager.getInstance().onDestroy();
	}

	private boolean isAvilible(Context context, String packageName) {
		final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
		// Scans every installed package rather than querying one name. Each name is logged, and a
		// null list leaves pName empty, so the result is false.
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
		List<String> pName = new ArrayList<String>();// 用于存储所有已安装程序的包名
		// 从pinfo中将包名字逐一取出，压入pName list中
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				String pn = pinfo.get(i).packageName;
				pName.add(pn);
				Log.d("name", pn);
			}
		}
		return pName.contains(packageName);// 判断pName中是否有目标程序的包名，有TRUE，没有FALSE
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters here: the Facebook session and SDKManager settings exist before billing
		// setup starts and before SdkHelperManager receives onCreate.
		FaceBookInit(savedInstanceState);
		ZZSDKinit();
		if (isAvilible(this, "com.google.android.gsf")) {
			Log.e("test", "com.google.android.gsf");
			// Billing setup is asynchronous, so isIab is still false right after this call and
			// becomes true only when the listener reports success.
			initIAB(new IABCallback() {

				@Override
				public void callback(boolean ret) {
					isIab = ret;
				}
			});
		}

		SdkHelperManager.getInstance().onCreate(savedInstanceState, this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result goes to all three consumers in turn: the Facebook session, the billing
		// helper (which ignores codes it did not start), then the SDK helpers.
		Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
		IABonActivityResult(requestCode, resultCode, data);
		SdkHelperManager.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Session session = Session.getActiveSession();
		// Stores the session in the bundle so FaceBookInit can restore it when the activity is
		// recreated.
		Session.saveSession(session, outState);

		SdkHelperManager.getInstance().onSaveInstanceState(outState);
	}

	public IabHelper getHelper() {
		return mHelper;
	}

	public boolean canIab() {
		return isIab;
	}

	void complain(String message) {
		Log.e(TAG, "**** TrivialDrive Error: " + message);
	}

	private void initIAB(final IABCallback icb) {
		String base64EncodedPublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEApDmQqSJAkNJuG/K4ikZauqdqCgaknRmUNLy+xZRTmhSzDXjKvUMhKpX+fpSlQyn8sFBDMcR+7uoCXhPXGGg4MkKEcGrf9Q+6WQjjM3waVkvzuqH0TxHe2NkqYiFfx5YoBYIMEUmCmcdwo3eggcLD1LQdrqI8aGow1uN4954GP67WTefMDYxD6tEPlHneI+9MHtoIQbVeqpixrZonZIYmVBXmmfdQ2tljKq1V87hR0Qipah7pa0+iKcCYr0BT9FlWwmJBuIGUpzmdOmTzh1HDUW3IDz3YFFyVV+zceTqMvniuZLuKE0mKxHCKZdmZFBWB4BYT/6ww3aEuedhz8RKltQIDAQAB";
		// compute your public key and store it in base64EncodedPublicKey
		mHelper = new IabHelper(this, base64EncodedPublicKey);

		mHelper.enableDebugLogging(true);

		Log.d(TAG, "Starting setup.");
		// On failure the helper is dropped, so later purchase calls become no-ops. A helper nulled
		// by onDestroy before setup finishes also reports false instead of true.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				Log.d(TAG, "Setup finished.");

				if (!result.isSuccess()) {
					// Oh noes, there was a problem.
					complain("Problem setting up in-app billing: " + result);
					icb.callback(false);

					mHelper = null;
					return;
				}

				// Have we been disposed of in the meantime? If so, quit.
				if (mHelper == null) {
					icb.callback(false);
					return;
				}
				icb.callback(true);

				// IAB is fully set up.
			}
		});

	}

	public interface IABCallback {
		void callback(boolean ret);
	}

	public void launchPurchaseFlowTest(String id, int code, IabHelper.OnIabPurchaseFinishedListener listener) {
		if (mHelper != null) {
			// An empty developer payload is passed, and the screen name is reported to analytics
			// only when a helper exists.
			mHelper.launchPurchaseFlow(this, id, code, listener, "");
			GmsHelper.setScreen("Iab Activity");
		}
	}

	public void launchPurchaseFlow(String id, double requestCode, IabHelper.OnIabPurchaseFinishedListener listener, String data) {
		if (mHelper != null) {
			// The request code arrives as a double and is truncated by the cast, so 10001.9
			// becomes 10001, the value compared when the result comes back.
			mHelper.launchPurchaseFlow(this, id, (int) requestCode, listener, data);
		}
	}

	protected void IABonActivityResult(int requestCode, int resultCode,
			Intent data) {
		Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + ","
				+ data);
		// Without a helper (billing never set up, setup failed, or destroyed), results are ignored
		// here.
		if (mHelper == null)
			return;

		// Pass on the activity result to the helper for handling
		if (mHelper.handleActivityResult(requestCode, resultCode, data)) {
			Log.d(TAG, "onActivityResult handled by IABUtil.");
		}

	}

	private void FaceBookInit(Bundle savedInstanceState) {
		Session session = Session.getActiveSession();
		// An existing active session is kept as is. Otherwise a session saved in the bundle is
		// restored, and only if that fails is a fresh one created, before becoming active.
		if (session == null) {
			if (savedInstanceState != null) {
				session = Session.restoreSession(this, null, null, savedInstanceState);
			}
			if (session == null) {
				session = new Session(this);
			}
			Session.setActiveSession(session);
		}
		// Activates app event logging with the app id read from string resources; this runs
		// whether or not a session already existed.
		AppEventsLogger.activateApp(this.getApplicationContext(), getResources().getString(R.string.app_id));
		Log.d("fb", ("activateApp" +
				getResources().getString(R.string.app_id)));
	}

	// FaceBook Interface .........................
	public void onSessionStateChange(Session session,
			SessionState state, Exception exception) {
		if (state.isOpened()) {
			makeText("onResume FB is opened!");
		} else if (state.isClosed()) {
			makeText("onResume FB is closed!");
		} else {
			makeText("onResume FB is other!");
		}
	}

	public void Session_openActiveSession(Session.StatusCallback cb) {
		// Passing true lets the SDK show its login UI if the session is not already open.
		Session.openActiveSession(getActivity(), true, cb);
	}

	public void Session_openActiveSessionWithAccessToken(AccessToken accessToken, Session.StatusCallback callback) {
		Session.openActiveSessionWithAccessToken(getBaseContext(), accessToken, callback);
	}

	public void webShareDialog(String name, String caption, String description,
			String link, String picture,
			WebDialog.OnCompleteListener completeListener) {
		// The five values become the feed dialog's parameters under fixed keys, and the caller's
		// listener receives the outcome.
		Bundle params = new Bundle();
		params.putString("name", name);
		params.putString("caption", caption);
		params.putString("description", description);
		params.putString("link", link);
		params.putString("picture", picture);

		WebDialog feedDialog = (
				new WebDialog.FeedDialogBuilder(getActivity(),
						Session.getActiveSession(),
						params))
				.setOnCompleteListener(completeListener)
				.build();
		feedDialog.show();
	}

	public void sendChallenge() {
		Bundle params = new Bundle();
		params.putString("message", "I just smashed 123 friends! Can you beat it?");

		showDialogWithoutNotificationBar("apprequests", params);
	}

	public void sendInvite(String msg) {
		if (msg == null) {
			// A null message falls back to the game's name; an empty string is sent unchanged.
			msg = "Pool Casino!";
		}
		Bundle params = new Bundle();
		params.putString("message", msg);

		showDialogWithoutNotificationBar("apprequests", params);

	}

	private void showDialogWithoutNotificationBar(String action, Bundle params) {
		WebDialog dialog = (new WebDialog.Builder(getActivity(),
				Session.getActiveSession(),
				action, params)).setOnCompleteListener(new WebDialog.OnCompleteListener() {

					@Override
					public void onComplete(Bundle values, FacebookException error) {
						// A user cancellation is silent, any other error shows a toast, and a
						// successful send shows nothing.
						if (error != null) {
							if (!(error instanceof FacebookOperationCanceledException)) {
								makeText("net work error!");
							}
						}
					}
				}).build();
		Window dialog_window = dialog.getWindow();
		// The full-screen flag is set on the dialog's own window before show, so the status bar
		// stays hidden while the dialog is open.
		dialog_window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.show();
	}

	public void showWebDialog(Bundle param) {

		WebDialog requestsDialog = (new WebDialog.RequestsDialogBuilder(getActivity(),
				Session.getActiveSession(),
				param))
				.build();
		requestsDialog.show();

	}

	// zz
	private SDKManager mSdkManager;


	private static class NetUtils {
		/**
		 * The base ends with a slash and the paths do not start with one, so URL + URL_GET_TOKEN
		 * forms the full address by plain concatenation.
		 */
		static String URL = "https://srv.gameauth.example/";
		/** 获取access-token 请求 */
		static final String URL_GET_TOKEN = "sdkcom/auth/getToken.lg";
		/** 获取用户信息 请求 */
		static final String URL_GETUSERINFO = "sdkcom/auth/getUserInfo.lg";
		/** 商品id */
		static final String P_PRODUCTID = "productId";
		/** 步骤一中生成的access-code */
		static final String P_CODE = "code";
		/** 否 1表示不需要重定向，默认为1 */
		static final String P_REDIRECT_URI = "redirect_uri";
		/** 否 终端编号，默认设为1 */
		static final String P_DEVICENUM = "deviceNum";
		/** 否 默认为authorization_code 表示需要获取用户信息 */
		static final String P_GRANT_TYPE = "grant_type";
		/** 客户端ID */
		static final String P_CLIENT_ID = "client_id";
		/** 客户端密钥 */
		static final String P_CLIENT_SECRET = "client_secret";

		/** 接口返回参数:access-token */
		static final String K_ACCESS_TOKEN = "access_token";
		/** 接口返回参数:用户ID */
		static final String K_ID = "id";
		/** 接口返回参数:用户名(昵称) */
		static final String K_USERNAME = "username";
		/** 接口返回参数:用户SDK ID */
		static final String K_SDKUSERID = "sdkuserid";
		/** 获取用户信息：需要上一步骤中返回的access-token */
		static final String P_ACCESS_TOKEN = "access_token";


		/***
		 *关闭输入流
		 */
		private static void tryClose(Closeable c) {
			try {
				// Close failures are only printed, so cleanup never throws into the caller.
				if (c!= null)
					c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		/**
		 * 解析json数据
		 */
		private static String parseJsonData(InputStream ins) {
			String jsonStr = null;
			if (ins != null) {
				StringBuilder sb = new StringBuilder();// 因为字符串操作拼接效率较低，所以用StringBuilder解决String字符串拼接效率问题
				// The reader uses the platform default charset. Lines are joined without
				// separators, which keeps JSON valid because a newline can only appear as
				// whitespace between tokens.
				BufferedReader br = new BufferedReader(new InputStreamReader(ins));
				String tmp;
				try {
					while ((tmp = br.readLine()) != null) {
						sb.append(tmp);
					}// 至此，结束数据读取
					jsonStr = sb.toString();
				} catch (Exception e) {
					e.printStackTrace();
				}
				finally {
					// Both the reader and the raw stream are closed even after a read error. In
					// that case jsonStr stays null.
					tryClose(br);
					tryClose(ins);
				}
			}
			return jsonStr;
		}

		private static InputStream doRequest(Context context, String url, List<BasicNameValuePair> nvps) {
			try {
				HttpClient httpClient = HttpUtil.getHttpClient(context);
				if (httpClient != null) {
					HttpPost httpPost = new HttpPost(url);
					if (nvps!= null) {
						httpPost.setEntity(new UrlEncodedFormEntity(nvps, "utf-8"));// 将键值对转化为域提交（就跟网页上输入用户名密码之后提交一样）
					}
					HttpResponse httpResponse = httpClient.execute(httpPost);// 表单提交
					// Only status 200 yields a stream, which the caller must close; parseJsonData
					// does this. Any other status or exception returns null.
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						return httpResponse.getEntity().getContent(); // 获取返回的流
					}
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		/**
		 *
		 * @param context
		 * @param url 完整的请求地址
		 * @param key_val 参数键值, key->value = key_val[0+i*2]->key_val[1+i*2]
		 * @return JSONObject
		 */
		private static JSONObject doRequest(Context context, String url, String... key_val) {
			List<BasicNameValuePair> nvps = new ArrayList<BasicNameValuePair>();
			if (key_val != null && key_val.length > 0) {
				// Arguments are read as key, value pairs. An odd count makes key_val[i+1] throw
				// ArrayIndexOutOfBoundsException, for example three strings at i = 2.
				for (int i = 0; i < key_val.length; i+=2) {
					nvps.add(new BasicNameValuePair(key_val[i], key_val[i+1]));
				}
			}
			System.out.println("========== test =======================");
			System.out.println(url);
			// A failed request, a non-200 status or an exception all yield a null stream. That
			// gives a null string here, and the method then returns null.
			String jsonStr = parseJsonData(doRequest(context, url, nvps));
			if (jsonStr != null) {
				try {
					return new JSONObject(jsonStr);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// A failed call returns null, so callers tell it from a reply without fields.
			return null;
		}

		/**
		 * 用Access-code换取Access-Token
		 */
		static JSONObject getAccessToken(Context context, String code, String client_secret) {
			/**
			 * 接口POST请求格式
			 * 参数(Key:Value)：
			 * code:步骤一中生成的access-code
			 * productId:商品id
			 * deviceNum:终端编号，默认为1
			 * redirect_uri:1
			 * 接口返回参数: access-token
			 */

			return doRequest(context, URL+URL_GET_TOKEN, P_CODE,code,
												P_PRODUCTID, SDKManager.getProductId(context),
												P_DEVICENUM, "1",
												P_REDIRECT_URI,"1",
												P_CLIENT_ID, SDKManager.getAppKey(context),
												P_CLIENT_SECRET, client_secret,
												P_GRANT_TYPE, "authorization_code");
		}

		/**
		 * 获取用户信息
		 */
		static JSONObject getUserInfo(Context context, String access_token) {
			/**
			 * 接口POST请求格式
			 * 参数(Key:Value):
			 * access_token:步骤二中返回的access_token
			 * 接口返回参数:(返回字段如id等作为参数传递) id、
			 * sdkuserid、username等
			 */

			System.out.println("------------------------------userInfo");
			// The reply is expected to carry id, sdkuserid and username, which onGetUserInfoClick
			// displays.
			return doRequest(context, URL+URL_GETUSERINFO, P_ACCESS_TOKEN, access_token);
		}
	}



	private void ZZSDKinit() {
		// The static setters run before getInstance, so the instance is created after project,
		// product, server and app key are set.
		SDKManager.setProjectId("YOUR_PROJECT_ID");
		SDKManager.setProductId("YOUR_PRODUCT_ID");
		SDKManager.setServerId("1006");
		SDKManager.setAppKey("YOUR_APP_KEY");
		mSdkManager = SDKManager.getInstance(getBaseContext());
	}

	public void onGetUserInfoClick(String client_secret) {
		// The argument is sent as the access token. An empty string only shows a debug toast, and
		// null would throw NullPointerException here.
		if (client_secret.length() == 0) {
			Toast.makeText(getBaseContext(), "[DEBUG]:u need get access-token first!", Toast.LENGTH_SHORT).show();;
		} else {
			new AsyncTask<Object, Object, JSONObject>() {
				@Override
				protected JSONObject doInBackground(Object... params) {
					// Runs off the UI thread because it makes a blocking HTTP call. params[0] and
					// params[1] are the context and the string passed to execute below, in that
					// order.
					return NetUtils.getUserInfo((Context) params[0], (String) params[1]);
				}
				@Override
				protected void onPostExecute(JSONObject result) {
					// A failed request gives null, and nothing is shown. Missing fields show as
					// empty strings.
					if (result != null) {
						// Three separate short toasts, one per field, are queued in this order.
						makeText(result.optString("id")) ;
						makeText(result.optString("sdkuserid")) ;
						makeText(result.optString("username")) ;
					}
				}
			}.execute(getBaseContext(),client_secret);
		}
	}

	public interface ZZSDKCallback {
		void callback(String title, String data);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so later getIntent calls see this one, not the one that first
		// launched the activity.
		setIntent(intent);
		Log.d("sns", "onNewIntent= " + intent.getAction());
		if("alarmNotification".equals(intent.getAction())
				|| "com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())
				) {
			// The two launch actions are reported as an SNS event only when a helper is registered
			// under "gms".
			GmsHelper gms = (GmsHelper) SdkHelperManager.getInstance().getSdkHelper("gms");
			if(gms!=null) {
				gms.sendEvent("SNS", "launch", intent.getAction(), "0");
			}
		}

	}

	@Override
	public AbsSdkHelper getSdkHelper(String str) {
		// Passes the lookup straight to SdkHelperManager; an unregistered name yields whatever the
		// manager returns.
		return SdkHelperManager.getInstance().getSdkHelper(str);
	}
}
