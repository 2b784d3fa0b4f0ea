package com.alsatro.seedgame.util;

/**
 * The outcome of a billing call: the store's response code, or one of IabHelper's own codes
 * below -1000, and a message that tells it.
 */
public class IabResult {
	private final int mResponse;
	private final String mMessage;

	public IabResult(int response, String message) {
		mResponse = response;
		// The message carries the code's description, e.g. "Success (response: 0:OK)".
		mMessage = message + " (response: " + IabHelper.getResponseDesc(response) + ")";
	}

	public int getResponse() {
		return mResponse;
	}

	public String getMessage() {
		return mMessage;
	}

	public boolean isSuccess() {
		// Only 0 is success. Every helper code is negative, so it always fails.
		return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "IabResult: " + mMessage;
	}
}
