/*
 * Holds one purchase: the exact signed JSON and its signature, plus the fields read from that JSON
 * once, in the constructor.
 */
package com.alsatro.seedgame.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the store sent it: the signed purchase data and its signature, and the fields
 * read from that data.
 */
public class Purchase {
	/**
	 * Kept unchanged because the signature covers these exact characters.
	 */
	private final String mOriginalJson;
	private final String mSignature;
	private final String mOrderId;
	private final String mSku;
	private final String mDeveloperPayload;
	private final String mToken;

	/**
	 * Throws only when the text is not a JSON object; a missing field reads as an empty string.
	 */
	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
		mOriginalJson = jsonPurchaseInfo;
		mSignature = signature;
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		mOrderId = o.optString("orderId");
		mSku = o.optString("productId");
		mDeveloperPayload = o.optString("developerPayload");
		// "token" wins, and "purchaseToken" is used only when it is absent; with neither the token
		// is empty.
		mToken = o.optString("token", o.optString("purchaseToken"));
	}

	public String getOrderId() {
		return mOrderId;
	}

	public String getSku() {
		return mSku;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}

	public String getToken() {
		return mToken;
	}

	public String getOriginalJson() {
		return mOriginalJson;
	}

	public String getSignature() {
		return mSignature;
	}

	@Override
	public String toString() {
		return "Purchase: " + mOriginalJson;
	}
}
