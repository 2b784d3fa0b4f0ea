/*
 * Device sync result adding no fields or behaviour beyond BaseResult.
 */
package com.zz.sdk2.result;

public class ResultDeviceSyn extends BaseResult {

    private static final long serialVersionUID = 7699822848197773564L;

}
