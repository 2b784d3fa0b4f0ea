/*
 * Wraps a push or alarm Bundle whose values are all strings and reads it without changing it. It
 * supplies fallback text for the notification fields and parses the id, delay and interval as
 * numbers. Static methods convert between such a Bundle and a JSONObject. When the Bundle is null,
 * every getter returns a neutral value: "no data" for text, 0 for numbers, false for ongoing and
 * true for autocancel.
 */
package com.alsatro.sdk.awssns.gcm;

import android.os.Bundle;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class SnsData{
	private static final String TAG = "sns";
	private Bundle extras;

	public SnsData(Bundle extras) {
		this.extras = extras;
	}

	public String getTicker() {
		return getString("ticker", "wonderful");

	}

	public String getContentTitle() {
		return getString("title", "Pool Casino");
	}
	public String getContentText(){
		return getString("text",  "welcome back  to nice game!");
	}
	public boolean isOngoing() {
		boolean ret = false;
		if (extras!=null) {
			// Only the exact string "true" turns this on; any other value, or a missing key,
			// leaves it off.
			if (extras.getString("ongoing", "false").equals("true")) {
				ret = true;
			}
		}
		return ret;
	}
	public boolean isAutoCancel() {
		boolean ret = true;
		if (extras!=null) {
			// A missing key counts as true; any other value, such as "false" or "yes", turns
			// auto-cancel off.
			if (extras.getString("autocancel", "true").equals("true")) {
				ret = true;
			}else{
				ret = false;
			}
		}
		return ret;
	}
	
	private String getString(String key, String defaultValue) {
		String ret = "no data" ;
		if(extras==null){
			return ret;
		}
		ret = extras.getString(key, defaultValue);
		return ret;
	}

	public int getId() {
		int ret=0;
		if(extras==null){
			return ret;
		}
		// An id string that is not a number makes Integer.valueOf throw NumberFormatException to
		// the caller.
		ret=Integer.valueOf(extras.getString("id", "0"));
		return ret;
	}
	 
	public long getDelay() {
		long ret=0;
		if(extras==null){
			return ret;
		}
		// Milliseconds; GCMHelper adds this to the current time to get the trigger time.
		ret=Long.valueOf(extras.getString("delay", "0"));
		return ret;
	}
	
	public long getInterval() {
		long ret=0;
		if(extras==null){
			return ret;
		}
		ret=Long.valueOf(extras.getString("interval", "0"));
		return ret;
	}
	
	/**
	 * Every value is copied as a string, so JSON 60000 becomes "60000". If getString throws, the
	 * loop stops silently and the keys copied so far are returned.
	 */
	public static Bundle save(JSONObject jo) {
		Bundle extras = new Bundle();
		try {
			 Iterator<?> iter = jo.keys();
			 while (iter.hasNext()) {
		            String key = iter.next().toString();
		            String value = jo.getString(key);
		            extras.putString(key, value);			
			 }
		} catch (Exception e) {
		}
		return extras;
	}
	
	public static JSONObject toJSONObject(Bundle extras) {
		JSONObject jo;
		if (extras == null)
			jo = new JSONObject();
		else
			try {
				Log.d(TAG, "SnsData.toJSONObject");
				  Map<String,Object> data = new HashMap<String, Object>();
				  
				  Iterator<String> iter = extras.keySet().iterator();
				  while(iter.hasNext())
				  {
				    String key = iter.next().toString();
				    String value = extras.getString(key);
				    Log.d(TAG, "key = " + key + ", value = " + value);
				    data.put(key, value);
				  }
				jo = new JSONObject(data);
				Log.d(TAG, "Export :json JSONObject= " + jo.toString(4));

			} catch (Exception e) {
				e.printStackTrace();
				jo = new JSONObject();
			}
		return jo;
	}
}
