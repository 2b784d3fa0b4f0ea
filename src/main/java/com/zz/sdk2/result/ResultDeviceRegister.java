/*
 * Device registration result that looks up its error descriptions in its own message table.
 */
package com.zz.sdk2.result;

public class ResultDeviceRegister extends BaseResult {

    protected static final String[] ErrMsg = new String[] { "成功", "失败", "设备号已经存在", };

    @Override
    protected String getErrDesc(Integer errCode) {
        return getErrDesc(ErrMsg, "未知错误", 0, errCode);
    }

}
