/*
 * Holds the five utm_ fields of an install-referrer query string, which GmsHelper stores when
 * PoolReceiver gets it. If the constructor gets exactly NO_CAMPAIN, every field keeps that value.
 * Otherwise each field is looked up in the string and becomes null if its key is absent.
 */
package com.alsatro.sdk.gms;

import android.util.Log;

public final class Campaign {
	public static final String NO_CAMPAIN = "default";
	private String utm_source = NO_CAMPAIN;
	private String utm_medium = NO_CAMPAIN;
	private String utm_term = NO_CAMPAIN;
	private String utm_content = NO_CAMPAIN;
	private String utm_campaign = NO_CAMPAIN;

	public String getUtm_source() {
		Log.d(GmsHelper.TAG, "getUtm_source : " + utm_source);
		return utm_source;
	}

	public String getUtm_medium() {
		return utm_medium;
	}

	public String getUtm_term() {
		return utm_term;
	}

	public String getUtm_content() {
		return utm_content;
	}

	public String getUtm_campaign() {
		return utm_campaign;
	}

	public Campaign(String campaignUri) {
		if (!NO_CAMPAIN.equals(campaignUri)) {
			utm_source = parse(campaignUri, "utm_source");
			utm_medium = parse(campaignUri, "utm_medium");
			utm_term = parse(campaignUri, "utm_term");
			utm_content = parse(campaignUri, "utm_content");
			utm_campaign = parse(campaignUri, "utm_campaign");
		}
	}

	/**
	 * Splits on '&' and returns the text after the first "key=" prefix, so
	 * "utm_source=x&utm_medium=y" with utm_source gives "x". A null source throws inside the try
	 * and yields null.
	 */
	private String parse(String src, String utm) {
		try {
			String[] params = src.split("&");
			utm = utm + "=";
			for (String p : params) {
				if (p.startsWith(utm)) {
					String content = p.substring(utm.length());
					Log.d(GmsHelper.TAG, content);
					return content;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
