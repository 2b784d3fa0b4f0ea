package com.alsatro.seedgame;

import android.app.Application;

import com.alsatro.TestSupport;
import com.facebook.Session;
import com.zz.sdk2.server.AccountServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the game's activity under Robolectric, with the stand-ins from stubs/ in place of the
 * services it can't have here, and prints what it started. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The game's login SDK is pointed at this local account server before the game starts.
		AccountServer server = AccountServer.start();
		TestSupport.pointAt(server);

		TestSupport.install("com.google.android.gsf");
		TestSupport.storeRuns();

		PoolCasino game = TestSupport.startGame().get();
		System.out.println("Started and resumed " + game.getClass().getName() + " of " + app.getPackageName());
		for (String name : new String[] { "gms", "chartboost", "paypal", "gcm" }) {
			System.out.println("  SDK helper " + name + ": " + game.getSdkHelper(name).getClass().getSimpleName());
		}
		System.out.println("  Facebook session: " + Session.getActiveSession().getState());
		System.out.println("  In-app billing set up (store stand-in): " + game.canIab());
		System.out.println("  Login SDK's account server (stand-in): " + server.getBaseUrl());
		for (String tag : new String[] { "GAv4", "Chartboost" }) {
			for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
				System.out.println("  " + tag + " stand-in: " + item.msg);
			}
		}
		server.stop();
	}
}
