/*
 * Extends the user result with a password, writing it into and reading it from the same JSON
 * object that the parent chain fills.
 */
package com.zz.sdk2.result;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultAutoRegisterLogin extends ResultUser {

    private static final long serialVersionUID = 7365501424243038691L;

    public static final String K_PASSWORD = "password";

    public String mPassword;

    @Override
    public JSONObject buildJson() throws JSONException {
        JSONObject json = super.buildJson();

        // org.json drops the key when mPassword is null, so no password entry appears in that
        // case.
        json.put(K_PASSWORD, mPassword);
        return json;
    }

    @Override
    public void parseJson(JSONObject json) {
        if (json != null) {
            super.parseJson(json);
            mPassword = json.optString(K_PASSWORD, null);
        }
    }

}
