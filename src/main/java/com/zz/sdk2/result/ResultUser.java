/*
 * User result adding an id, user name and sdkuserid to the login fields; each method calls the
 * parent first, so keys from the whole chain share one JSON object.
 */
package com.zz.sdk2.result;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultUser extends ResultLogin {
    static final String K_ID = "id";
    static final String K_USERNAME = "username";
    static final String K_SDKUSERID = "sdkuserid";

    public int mId;
    public String mUserName;
    public long mSdkUserId;

    @Override
    public JSONObject buildJson() throws JSONException {
        JSONObject json = super.buildJson();

        json.put(K_ID, mId);
        json.put(K_USERNAME, mUserName);
        json.put(K_SDKUSERID, mSdkUserId);

        return json;
    }

    @Override
    public void parseJson(JSONObject json) {
        if (json != null) {
            super.parseJson(json);
            // A missing id or sdkuserid key leaves -1, and a missing name leaves null.
            mId = json.optInt(K_ID, -1);
            mUserName = json.optString(K_USERNAME, null);
            mSdkUserId = json.optLong(K_SDKUSERID, -1);
        }
    }

}
