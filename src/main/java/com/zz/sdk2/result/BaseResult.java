package com.zz.sdk2.result;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * The status that the account server returns with every reply: a code number (0 on success),
 * and for an error it could not map to a code, an error code with its description.
 */
public class BaseResult implements Serializable {

	private static final long serialVersionUID = -2870424574512826262L;

	protected static final String K_STATUS = "status";
	protected static final String K_ERR_CODE = "err_code";
	protected static final String K_ERR_DESC = "err_desc";

	private boolean mUsed;
	/**
	 * MIN_VALUE means no status was read. isSuccess needs exactly 0, so this value never counts as
	 * success.
	 */
	private int mCodeNumber = Integer.MIN_VALUE;
	private String mErrCode;
	private String mErrDesc;

	public JSONObject buildJson() throws JSONException {
		JSONObject json = new JSONObject();
		// Before any reply the status written is MIN_VALUE. Null error fields leave their keys out
		// of the object.
		json.put(K_STATUS, mCodeNumber);
		json.put(K_ERR_CODE, mErrCode);
		json.put(K_ERR_DESC, mErrDesc);
		return json;
	}

	/**
	 * Marks the result as used: a reply came from the server. A reply without a status keeps the
	 * code number that never means success.
	 */
	public void parseJson(JSONObject json) {
		if (json != null) {
			mUsed = true;
			mCodeNumber = json.optInt(K_STATUS, Integer.MIN_VALUE);
			// Null rather than empty when the key is absent, so getErrDesc can fall back to the
			// code.
			mErrCode = json.optString(K_ERR_CODE, null);
			mErrDesc = json.optString(K_ERR_DESC, null);
		}
	}

	public boolean isUsed() {
		return mUsed;
	}

	public int getCodeNumber() {
		return mCodeNumber;
	}

	public boolean isSuccess() {
		return mCodeNumber == 0;
	}

	public String getErrCode() {
		return mErrCode;
	}

	public String getErrDesc() {
		if (mErrDesc != null) {
			return mErrDesc;
		}
		return getErrDesc(mCodeNumber);
	}

	/**
	 * Subclasses map the code to a description; this base knows none.
	 */
	protected String getErrDesc(Integer code) {
		return null;
	}

	/**
	 * The entry of table for code, counted from offset; def when there is none.
	 */
	protected String getErrDesc(String[] table, String def, int offset, Integer code) {
		if (code == null) {
			return def;
		}
		// Example: with offset 3, code -3 reads table[0] and code 0 reads table[3]. Any index
		// outside the table gives def.
		int index = code + offset;
		return index >= 0 && index < table.length ? table[index] : def;
	}
}
