package com.zz.sdk2.entity;

/**
 * An account kept on the device after it logged in.
 */
public class SdkUser {
	public String loginName;
	/**
	 * Held exactly as it was passed to login, register or the password change.
	 */
	public String password;
}
