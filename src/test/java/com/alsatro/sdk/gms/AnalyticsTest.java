/*
 * Tests for the analytics helper. Each send method must produce a hit with its parameters, and
 * non-numeric values must throw NumberFormatException without sending anything. An
 * install-referrer broadcast must become the campaign seen by the next game start, and each start
 * and stop must call the ad SDK in a set order, read from log lines under the "Chartboost" tag.
 * Every test starts with TestSupport.freshProcess so hits, stored referrers and logs begin empty.
 */
package com.alsatro.sdk.gms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.alsatro.TestSupport;
import com.alsatro.seedgame.PoolCasino;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

	@Before
	public void fresh() throws Exception {
		TestSupport.freshProcess();
	}

	@Test
	public void helperSendsEachHitWithItsValues() {
		GmsHelper gms = (GmsHelper) TestSupport.startGame().get().getSdkHelper("gms");
		// Starting the game alone sends a screenview named after the activity.
		assertHit("&cd=PoolCasino Activity", "&t=screenview");
		gms.sendEvent("Game", "win", "table1", "5");
		assertHit("&t=event", "&ec=Game", "&ea=win", "&el=table1", "&ev=5");
		gms.sendItem("T1", "sku1", "Gold", "Coins", "USD", "1.99", "2");
		assertHit("&t=item", "&ti=T1", "&ic=sku1", "&in=Gold", "&iv=Coins", "&cu=USD", "&ip=1.99", "&iq=2");
		gms.sendTrasaction("T1", "store", "USD", "3.98", "0.5", "0.2");
		assertHit("&t=transaction", "&ti=T1", "&ta=store", "&cu=USD", "&tr=3.98", "&ts=0.5", "&tt=0.2");
		gms.setUserID("u42");
		// setUserID also sends a login event with the id as its label, and later screenviews carry
		// the same uid.
		assertHit("&uid=u42", "&ec=User", "&ea=login", "&el=u42");
		gms.setScreen2GA("Shop");
		assertHit("&t=screenview", "&cd=Shop", "&uid=u42");
		gms.sendSocial("facebook", "like", "http://game.example/");
		assertHit("&t=social", "&sn=facebook", "&sa=like", "&st=http://game.example/");
		gms.sendUserTiming("load", "table", "1200", "fast");
		assertHit("&t=timing", "&utc=load", "&utv=table", "&utt=1200", "&utl=fast");

		// Each call below has one non-numeric value and must throw before any hit is sent; the
		// count is compared again at the end.
		int sent = TestSupport.hits().size();
		try {
			gms.sendEvent("Game", "win", "x", "five");
			fail();
		} catch (NumberFormatException expected) {
		}
		try {
			gms.sendItem("T2", "s", "n", "c", "USD", "cheap", "1");
			fail();
		} catch (NumberFormatException expected) {
		}
		try {
			gms.sendTrasaction("T2", "a", "USD", "1", "free", "0");
			fail();
		} catch (NumberFormatException expected) {
		}
		try {
			gms.sendUserTiming("load", "table", "soon", "l");
			fail();
		} catch (NumberFormatException expected) {
		}
		assertEquals(sent, TestSupport.hits().size());
	}

	@Test
	public void installReferrerBecomesTheNextStartsCampaign() {
		Campaign none = ((GmsHelper) TestSupport.startGame().get().getSdkHelper("gms")).getCampaign();
		// With no referrer received, each of the five campaign fields reads "default".
		assertEquals(Arrays.asList("default", "default", "default", "default", "default"), fields(none));

		// The referrer goes only to this package. After the looper runs the receiver, a new start
		// reads it, so source "a" and medium "b" appear and the missing fields become null.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
				.setPackage(RuntimeEnvironment.getApplication().getPackageName())
				.putExtra("referrer", "utm_source=a&utm_medium=b"));
		shadowOf(Looper.getMainLooper()).idle();
		Campaign campaign = ((GmsHelper) TestSupport.startGame().get().getSdkHelper("gms")).getCampaign();
		assertEquals(Arrays.asList("a", "b", null, null, null), fields(campaign));

		// A referrer broadcast with no "referrer" extra leaves all five fields null, not
		// "default".
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
				.setPackage(RuntimeEnvironment.getApplication().getPackageName()));
		shadowOf(Looper.getMainLooper()).idle();
		campaign = ((GmsHelper) TestSupport.startGame().get().getSdkHelper("gms")).getCampaign();
		assertEquals(Arrays.asList(null, null, null, null, null), fields(campaign));
	}

	@Test
	public void everyStartAsksForASessionAndAnInterstitial() {
		ActivityController<PoolCasino> controller = TestSupport.startGame();
		// This cycle starts the activity twice, so "startSession" and "showInterstitial" must
		// follow each "onStart". Only the first word of each log message is compared.
		controller.pause().stop().restart().resume().pause().stop().destroy();
		List<String> calls = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Chartboost")) {
			calls.add(item.msg.split(" ")[0]);
		}
		assertEquals(Arrays.asList("onCreate", "onStart", "startSession", "showInterstitial", "onStop", "onStart",
				"startSession", "showInterstitial", "onStop", "onDestroy"), calls);
	}

	private static List<String> fields(Campaign c) {
		return Arrays.asList(c.getUtm_source(), c.getUtm_medium(), c.getUtm_term(), c.getUtm_content(),
				c.getUtm_campaign());
	}

	/**
	 * Each param must be followed by "," or "}", so "&ev=5" would not match a hit holding
	 * "&ev=50".
	 */
	private static void assertHit(String... params) {
		String hit = TestSupport.lastHit();
		for (String param : params) {
			assertTrue(hit, hit.contains(param + ",") || hit.contains(param + "}"));
		}
	}
}
