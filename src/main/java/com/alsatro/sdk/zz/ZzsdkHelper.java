/*
 * Runs a login through the SDKManager login screen, then trades the returned authorization code
 * for an access token and fetches the user's profile over HTTP POST. ZZSDKLogin drives the flow:
 * its listener starts a background task for the token request, reports the token through
 * ZZSDKCallback, and then chains onGetUserInfoClick, which fetches the profile and shows it as
 * toasts. NetUtils holds the form field names, the response keys, the endpoint paths and the
 * request and parsing code, and returns null on any failure instead of throwing. onCreate must run
 * first, since it sets the IDs that the token request reads back from SDKManager and it creates
 * mSdkManager.
 */
package com.alsatro.sdk.zz;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.alsatro.sdk.AbsSdkHelper;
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

public class ZzsdkHelper extends AbsSdkHelper {

    private static final String APP_PROJECT_ID = "YOUR_PROJECT_ID";
    private static final String APP_PRODUCT_ID = "YOUR_PRODUCT_ID";
    private static final String APP_SERVER_ID = "YOUR_SERVER_ID";
    private static final String APP_KEY = "YOUR_APP_KEY";
    private static final String APP_SECRET = "YOUR_APP_SECRET";
    private SDKManager mSdkManager;

    private static class NetUtils {

        /**
         * P_ names are form field names sent in requests; the K_ names below are keys read from
         * the JSON responses.
         */
        static final String P_CODE = "code";
        static final String P_CLIENT_SECRET = "client_secret";
        static final String P_GRANT_TYPE = "grant_type";
        static final String P_ACCESS_TOKEN = "access_token";
        static final String P_CLIENT_ID = "client_id";
        static final String P_PRODUCTID = "productId";
        static final String P_DEVICENUM = "deviceNum";
        static final String P_REDIRECT_URI = "redirect_uri";

        static final String K_ID = "id";
        static final String K_SDKUSERID = "sdkuserid";
        static final String K_USERNAME = "username";
        static final String K_ACCESS_TOKEN = "access_token";

        static String URL = "https://srv.idkgame.com/";
        static final String URL_GET_TOKEN = "sdkcom/auth/getToken.lg";
        static final String URL_GETUSERINFO = "sdkcom/auth/getUserInfo.lg";

        /**
         * Returns the raw response body only for HTTP 200; a missing client, any other status code
         * or any exception gives null, and the caller owns the stream and must close it.
         */
        private static InputStream doRequest(Context context, String uri, List<BasicNameValuePair> params) {
            try {
                HttpClient httpClient = HttpUtil.getHttpClient(context);
                if (httpClient != null) {
                    HttpPost httpPost = new HttpPost(uri);
                    if (params != null) {
                        UrlEncodedFormEntity postData = new UrlEncodedFormEntity(params, "utf-8");
                        httpPost.setEntity(postData);
                    }
                    HttpResponse httpResponse = httpClient.execute(httpPost);
                    if (httpResponse.getStatusLine().getStatusCode() == 200) {
                        return httpResponse.getEntity().getContent();
                    }
                }
            } catch (ClientProtocolException e1) {
                e1.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        // param_value holds alternating parameter names and values
        private static JSONObject doRequest(Context context, String uri, String... param_value) {
            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            if (param_value != null && param_value.length > 0) {
                // Pairs are read two at a time, so an odd count throws
                // ArrayIndexOutOfBoundsException at the last name; for example, ("a", "1", "b")
                // fails when i = 2.
                for (int i = 0; i < param_value.length; i += 2)
                    params.add(new BasicNameValuePair(param_value[i], param_value[i + 1]));
            }
            System.out.println("========== test =======================");
            System.out.println(uri);
            // A null stream passes through as a null string, and a body that is not valid JSON is
            // logged and also yields null, so callers need only one null check.
            String json = parseJsonData(doRequest(context, uri, params));
            if (json != null) {
                try {
                    return new JSONObject(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        /**
         * 获取用户的token
         */
        static JSONObject getAccessToken(Context context, String code, String secret_key) {
            // Uses an authorization_code grant with the login code, the app key as client ID and
            // the secret; the device number and the redirect URI are both sent as a fixed "1". The
            // product ID and app key are read from SDKManager, so they reflect what onCreate set.
            return doRequest(context,
                    URL + URL_GET_TOKEN,
                    P_CODE, code,
                    P_PRODUCTID, SDKManager.getProductId(context),
                    P_DEVICENUM, "1",
                    P_REDIRECT_URI, "1",
                    P_CLIENT_ID, SDKManager.getAppKey(context),
                    P_CLIENT_SECRET, secret_key,
                    P_GRANT_TYPE, "authorization_code");
        }

        /**
         * 获取用户信息
         */
        static JSONObject getUserInfo(Context context, String token) {
            System.out.println("------------------------------userInfo");
            return doRequest(context,
                    URL + URL_GETUSERINFO,
                    P_ACCESS_TOKEN, token);
        }

        /**
         * Joins the lines with no separators, which keeps JSON intact. Both the reader and the
         * stream are closed in finally, so the stream from doRequest is released even when reading
         * fails; a null stream returns null.
         */
        private static String parseJsonData(InputStream in) {
            String json = null;
            if (in != null) {
                BufferedReader rd = null;
                String line;
                StringBuilder sb = new StringBuilder();
                try {
                    rd = new BufferedReader(new InputStreamReader(in));
                    while ((line = rd.readLine()) != null) {
                        sb.append(line);
                    }
                    json = sb.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    tryClose(rd);
                    tryClose(in);
                }
            }
            return json;
        }

        /**
         * Close failures are logged and swallowed, so a failure closing the reader cannot stop the
         * stream from being closed next.
         */
        private static void tryClose(Closeable c) {
            if (c != null) {
                try {
                    c.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * state is "ok" with the access token as data, or "cancel" or "fail" with null data.
     */
    public interface ZZSDKCallback {

        void callback(String state, String data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState, Activity activity) {
        super.onCreate(savedInstanceState, activity);
        super.init(true, "zzsdk Activity");

        // 项目ID
        SDKManager.setProjectId(APP_PROJECT_ID);
        // 商品ID
        SDKManager.setProductId(APP_PRODUCT_ID);
        // 区服ID
        SDKManager.setServerId(APP_SERVER_ID);
        SDKManager.setAppKey(APP_KEY);

        // getInstance runs after the static IDs are set; mSdkManager stays null until this line,
        // so ZZSDKLogin must not be called before onCreate.
        mSdkManager = SDKManager.getInstance(activity.getBaseContext());
    }

    public void onGetUserInfoClick(final String access_token) {
        // An empty token only shows a debug toast; this happens when the token response had no
        // access_token key and optString returned "". A null token throws here.
        if (0 == access_token.length()) {
            makeText("[DEBUG]:u need get access-token first!");
        } else {
            new AsyncTask<Object, Object, JSONObject>() {

                @Override
                protected JSONObject doInBackground(Object... params) {
                    // Runs off the UI thread; params are the context and the token passed to
                    // execute, in that order.
                    return NetUtils.getUserInfo((Context) params[0], (String) params[1]);
                }

                @Override
                protected void onPostExecute(JSONObject result) {
                    // Runs on the UI thread; a null result from a failed request shows nothing,
                    // and missing keys show empty toasts.
                    if (result != null) {
                        makeText(result.optString(NetUtils.K_ID));
                        makeText(result.optString(NetUtils.K_SDKUSERID));
                        makeText(result.optString(NetUtils.K_USERNAME));
                    }
                }
            }.execute(activity.getBaseContext(), access_token);
        }
    }

    public void ZZSDKLogin(final ZZSDKCallback zzsdkcb) {
        mSdkManager.startLogin(new SDKManager.IBaseListener() {
            @Override
            public void onResult(Intent result) {
                // Integer.MIN_VALUE marks a missing state extra, which matches neither success nor
                // cancel and so ends in "fail".
                int state = result.getIntExtra("state", Integer.MIN_VALUE);
                String code = result.getStringExtra("code");
                //成功
                if (state == SDKManager.IBaseListener.V_STATE_SUCCESS && code != null) {
                    //用code换取access-token
                    new AsyncTask<Object, Object, JSONObject>() {
                        @Override
                        protected JSONObject doInBackground(Object... params) {
                            // params are the context, the login code and APP_SECRET, matching the
                            // order given to execute.
                            return NetUtils.getAccessToken((Context) params[0], (String) params[1], (String) params[2]);
                        }

                        @Override
                        protected void onPostExecute(JSONObject result) {
                            // The token is reported even when empty, so a response without
                            // access_token gives "ok" with "", and the user-info call that follows
                            // only shows the debug toast.
                            if (result != null) {
                                //返回token
                                zzsdkcb.callback("ok", result.optString(NetUtils.K_ACCESS_TOKEN));
                                //GetUserInfo
                                onGetUserInfoClick(result.optString(NetUtils.K_ACCESS_TOKEN));
                            } else {
                                zzsdkcb.callback("fail", null);
                            }
                        }
                    }.execute(activity.getBaseContext(), code, APP_SECRET);
                } else {
                    //登录取消
                    if (SDKManager.IBaseListener.V_STATE_CANCEL == state) {
                        zzsdkcb.callback("cancel", null);
                    } else {
                        //登录失败
                        zzsdkcb.callback("fail", null);
                    }
                }
            }
        });
        super.setScreen();
    }
}
