/*
 * Password change result with no fields of its own beyond BaseResult.
 */
package com.zz.sdk2.result;

public class ResultChangePwd extends BaseResult {

    private static final long serialVersionUID = -7441222655384056558L;

}
