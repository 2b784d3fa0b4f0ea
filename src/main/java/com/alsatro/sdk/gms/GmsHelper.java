/*
 * Sends Google Analytics hits for an activity. onCreate registers the application context with
 * TrackerFactory, takes the shared app tracker and parses the stored referrer into a Campaign.
 * Each send method converts its numeric string arguments, sends one hit through the tracker and
 * then flushes queued hits through GmsConfig, so they go out without waiting for the dispatch
 * period. campaignUri is static so that PoolReceiver can set it before any instance exists.
 */
package com.alsatro.sdk.gms;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.alsatro.sdk.AbsSdkHelper;
import com.alsatro.sdk.SdkHelperManager;

public final class GmsHelper extends AbsSdkHelper {
	private Tracker appTracker;
	public static final String TAG = "gms";
	private Campaign campaign;
	/**
	 * Read only in onCreate, so a referrer stored later is not reflected in campaign until the
	 * next onCreate.
	 */
	private static String campaignUri = "default";

	public static void setCampaignUri(String campaignUri) {
		GmsHelper.campaignUri = campaignUri;
	}

	public Campaign getCampaign() {
		return campaign;
	}
	

	public String getCampaignUri() {
		return campaignUri;
	}


	@Override
	public void onCreate(Bundle savedInstanceState, Activity activity) {
		super.onCreate(savedInstanceState, activity);
		// Must come before getAppTracker, which otherwise returns null because TrackerFactory has
		// no context.
		TrackerFactory.register(activity.getApplicationContext());
		appTracker = TrackerFactory.getAppTracker();
		Log.d(TAG, appTracker.toString());
		
		verifyCampain();

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private String getLabel(String string, boolean reset) {
		String sdk = SdkHelperManager.getInstance().getActivedSdkName();
		if (sdk != null) {
			string += ": " + sdk;
		}
		if (reset) {
			SdkHelperManager.getInstance().setActivedSdkName(null);
		}
		return string;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	// 应用事件跟踪相关数据的发送
	/**
	 *
	 * @param category
	 *            : 事件类别
	 * @param action
	 *            : 事件动作
	 * @param label
	 *            : 事件标签
	 * @param value
	 *            : 事件值
	 */
	public void sendEvent(String category, String action, String label,
			String value) {
		Log.d(TAG, "从lua端往ga发送数据:Event: category =" + category + ", action = "
				+ action + ", lalel = " + label);
		// value goes through Long.valueOf, so a non-numeric string such as "1.5" throws
		// NumberFormatException and no hit is sent, while "0" sends a value of 0.
		appTracker.send(new HitBuilders.EventBuilder(category, action)
				.setLabel(label).setValue(Long.valueOf(value)).build());

		GmsConfig.getInstance().dispatch();

	}

	// 交易跟踪相关数据的发送
	public void sendItem(String transactionid, String sku, String name,
			String category, String currencyCode, String price, String quantity) {
		// price is parsed as a double and quantity as a long, and if either fails to parse, the
		// exception is thrown before the hit is sent.
		appTracker.send(new HitBuilders.ItemBuilder().setCategory(category)
				.setCurrencyCode(currencyCode).setName(name)
				.setPrice(Double.valueOf(price))
				.setQuantity(Long.valueOf(quantity)).setSku(sku)
				.setTransactionId(transactionid).build());
		GmsConfig.getInstance().dispatch();
		Log.d(TAG, "从lua端往ga随着交易数据发送，商品信息:sendItem: transactionid = "
				+ transactionid);
	}

	public void sendTrasaction(String transactionid, String affiliation,
			String currencyCode, String revenue, String shipping, String tax) {
		Log.d(TAG, "从lua端往ga发送付费数据数据:transactionid = " + transactionid);
		appTracker.send(new HitBuilders.TransactionBuilder()
				.setAffiliation(affiliation).setCurrencyCode(currencyCode)
				.setRevenue(Double.valueOf(revenue))
				.setShipping(Double.valueOf(shipping))
				.setTax(Double.valueOf(tax)).setTransactionId(transactionid)
				.build());
		GmsConfig.getInstance().dispatch();
	}


	private void verifyCampain() {
		Log.d(TAG, "get local campain : " + getCampaignUri());
		campaign = new Campaign(getCampaignUri());
		makeText(getCampaignUri());
		Log.d(TAG, "getCampaign().getUtm_source() : "
				+ getCampaign().getUtm_source());
	}

	public void setUserID(String userID) {
		// Stores the user ID on the tracker so later hits carry it, then records a login event
		// labelled with that ID and value 0.
		appTracker.set("&uid", userID);
		sendEvent("User", "login", userID, "0");
	}

	// 发送应用视图

	public static void setScreen(String screenName) {
		// Static, so it fetches the tracker from TrackerFactory instead of using appTracker, and
		// it still needs register to have run.
		Tracker t = TrackerFactory.getAppTracker();
		t.setScreenName(screenName);
		t.send(new HitBuilders.AppViewBuilder().build());
		GmsConfig.getInstance().dispatch();
		Log.d(TAG, "setScreen : " + screenName);

	}

	public void setScreen2GA(String screenName) {
		setScreen(screenName);
	}

	// 社交数据的发送
	public void sendSocial(String network, String action, String target) {
		Log.d(TAG, "sendSocial : network = " + network + ", action =" + action
				+ ", target = " + target);
		appTracker.send(new HitBuilders.SocialBuilder().setNetwork(network)
				.setAction(action).setTarget(target).build());
		GmsConfig.getInstance().dispatch();
	}

	// 用户计时数据的发送
	public void sendUserTiming(String category, String name, String value,
			String label) {
		Log.d(TAG, "sendUserTiming : category = " + category + ", name ="
				+ name + ", value = " + value + ", label = " + label);
		// value must parse as a long, for example "250", and is sent as the timing interval.
		appTracker.send(new HitBuilders.TimingBuilder(category, name,
				Long.parseLong(value)).setLabel(label).build());
		GmsConfig.getInstance().dispatch();
	}

}
