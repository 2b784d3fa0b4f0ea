/*
 * Login result that adds a code string to BaseResult's JSON round trip and uses its own error
 * messages; ResultUser builds on it.
 */
package com.zz.sdk2.result;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultLogin extends BaseResult {

    private static final long serialVersionUID = 4266148791284444072L;

    private static final String[] ErrMsg = new String[] { "成功", "用户不存在", "密码错误" };

    protected static final String K_CODE = "code";

    public String mCode;

    @Override
    public boolean isSuccess() {
        return mCode != null && super.isSuccess();
    }

    @Override
    public JSONObject buildJson() throws JSONException {

        JSONObject json = super.buildJson();

        // Skipping a null code keeps the key absent, which parseJson reads back as null.
        if (mCode != null) {
            json.put(K_CODE, mCode);
        }

        return json;
    }

    @Override
    public void parseJson(JSONObject json) {
        if (json != null) {
            super.parseJson(json);

            mCode = json.optString(K_CODE, null);
        }
    }

    @Override
    protected String getErrDesc(Integer errCode) {
        return getErrDesc(ErrMsg, "未知错误", 0, errCode);
    }
}
