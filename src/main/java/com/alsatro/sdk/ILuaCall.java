package com.alsatro.sdk;

/**
 * What the game's scripts call on the activity.
 */
public interface ILuaCall {
	/**
	 * Scripts look helpers up by name. What an unknown name returns is up to the implementing
	 * activity.
	 */
	AbsSdkHelper getSdkHelper(String name);
}
