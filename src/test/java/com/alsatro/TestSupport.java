package com.alsatro;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;

import com.alsatro.sdk.gms.Campaign;
import com.alsatro.sdk.gms.GmsHelper;
import com.alsatro.seedgame.PoolCasino;
import com.android.vending.billing.InAppBillingService;
import com.facebook.Session;
import com.zz.sdk2.SDKManager;
import com.zz.sdk2.server.AccountServer;
import com.zz.sdk2.util.UserUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * What the tests share: a fresh process for each test, the account server stand-in wired in, and
 * waiting for work that runs off the main thread.
 */
public final class TestSupport {

	/**
	 * Robolectric gives each test a new application but keeps static fields: the singletons that
	 * hold the previous application's context are cleared, as a new process would have them.
	 */
	public static void freshProcess() throws Exception {
		// The field names must match those classes; if one is renamed, reflection throws and the
		// test fails.
		setStatic(SDKManager.class, "sInstance", null);
		setStatic(UserUtil.class, "sInstance", null);
		// The Facebook session also keeps the old application's context in a static field.
		Session.setActiveSession(null);
		setStatic(Session.class, "staticContext", null);
		// Reset so that one test's campaign does not tag the next test's hits.
		GmsHelper.setCampaignUri(Campaign.NO_CAMPAIN);
	}

	public static ActivityController<PoolCasino> startGame() {
		return Robolectric.buildActivity(PoolCasino.class).setup();
	}

	/** The Analytics hits that the stand-in has dispatched to the log so far. */
	public static List<String> hits() {
		List<String> hits = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAv4")) {
			// Only lines starting with "hit " count; other GAv4 log lines are skipped.
			if (item.msg.startsWith("hit ")) {
				hits.add(item.msg);
			}
		}
		return hits;
	}

	public static String lastHit() {
		List<String> hits = hits();
		// Throws when no hit has been logged yet.
		return hits.get(hits.size() - 1);
	}

	public static void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	public static Intent storeIntent() {
		// Must equal the intent that IabHelper builds, or the resolve info added in storeRuns will
		// not match.
		return new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
	}

	/** The store's billing service resolves and binds to the stand-in. */
	public static void storeRuns() {
		ResolveInfo resolve = new ResolveInfo();
		resolve.serviceInfo = new ServiceInfo();
		resolve.serviceInfo.packageName = "com.android.vending";
		resolve.serviceInfo.name = InAppBillingService.class.getName();
		// Resolving is needed as well, because startSetup checks queryIntentServices before it
		// binds.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(storeIntent(), resolve);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName("com.android.vending", InAppBillingService.class.getName()),
				new InAppBillingService().onBind(storeIntent()));
	}

	/** Points the base URLs that the code names at the account server stand-in. */
	public static void pointAt(AccountServer server) throws Exception {
		String url = server.getBaseUrl();
		setStatic(UserUtil.class, "URL", url);
		// Nested classes are named in binary form, with $.
		setStatic(Class.forName("com.alsatro.seedgame.PoolCasino$NetUtils"), "URL", url);
		setStatic(Class.forName("com.alsatro.sdk.zz.ZzsdkHelper$NetUtils"), "URL", url);
	}

	/** Runs the main looper until done holds, for at most ten seconds. */
	public static void waitFor(Callable<Boolean> done) throws Exception {
		// 500 rounds with a 20 ms sleep: about ten seconds, plus the time the looper's tasks take.
		for (int i = 0; !done.call(); i++) {
			if (i == 500) {
				fail("timed out");
			}
			Thread.sleep(20);
			// Background work posts its results to the main looper. Idling runs those tasks so
			// that done can become true.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	public static Object getStatic(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(null);
	}

	public static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		// setAccessible reaches private fields, but a static final field still refuses the write.
		field.set(null, value);
	}
}
