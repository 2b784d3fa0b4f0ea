/*
 * Registration result with its own error table and a check for a taken user name.
 */
package com.zz.sdk2.result;

public class ResultRegister extends ResultUser {
    private static final long serialVersionUID = 1584296429216404270L;

    final String[] ErrMsg = new String[] { "成功", "失败", "用户名已经存在", };

    @Override
    protected String getErrDesc(Integer errCode) {
        return getErrDesc(ErrMsg, "未知错误", 0, errCode);
    }

    public boolean isExistent() {
        // Code 2 lines up with index 2 of ErrMsg.
        return getCodeNumber() == 2;
    }
}
