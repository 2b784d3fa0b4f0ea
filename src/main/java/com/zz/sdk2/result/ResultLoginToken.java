/*
 * Login token result carrying an access token and its expiry, written to and read from JSON under
 * expires_in and access_token on top of BaseResult's fields; callers read them through the two
 * getters.
 */
package com.zz.sdk2.result;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultLoginToken extends BaseResult {

    static final String K_EXPIRES_IN = "expires_in";
    static final String K_ACCESS_TOKEN = "access_token";

    private int mExpiresIn;
    private String mAccessToken;

    @Override
    public JSONObject buildJson() throws JSONException {
        JSONObject json = super.buildJson();

        json.put(K_EXPIRES_IN, mExpiresIn);
        json.put(K_ACCESS_TOKEN, mAccessToken);
        return json;
    }

    @Override
    public void parseJson(JSONObject json) {
        if (json != null) {

            super.parseJson(json);
            // Absent values fall back to an expiry of 0 and a null token.
            mExpiresIn = json.optInt(K_EXPIRES_IN, 0);
            mAccessToken = json.optString(K_ACCESS_TOKEN, null);
        }
    }

    public int getExpiresIn() {
        return mExpiresIn;
    }

    public String getAccessToken() {
        return mAccessToken;
    }
}
