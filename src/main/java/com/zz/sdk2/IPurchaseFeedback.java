/*
 * Supplies purchase feedback as a map of string keys to string values.
 */
package com.zz.sdk2;

import java.util.HashMap;

public interface IPurchaseFeedback{
	HashMap<String,String> genData();
}
