/*
 * Robolectric tests for the push helper that the started game returns under the "gcm" key: how
 * registration results reach a callback, how local notifications are scheduled, replaced,
 * cancelled or posted at once, and how a delivered push is shown, handed to the game or queued,
 * depending on whether the activity is in the foreground and whether MessageReceivingService is
 * reported as running. Every test starts from TestSupport.freshProcess and a newly started game.
 * The Robolectric shadows of the alarm, notification and activity managers both set the system
 * state the helper sees and expose what it posted.
 */
package com.alsatro.sdk.awssns.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.alsatro.TestSupport;
import com.alsatro.seedgame.PoolCasino;
import com.evvovo.poolcasinocb.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	private Application app;
	private ActivityController<PoolCasino> controller;
	private GCMHelper gcm;
	/**
	 * The callback may add from any thread while the test polls it, hence the synchronized list.
	 * Each entry is "error registrationId", so a success reads "null <id>", because a null String
	 * concatenates as "null".
	 */
	private final List<String> heard = Collections.synchronizedList(new ArrayList<String>());
	private final GCMHelper.IGcmRegister register = new GCMHelper.IGcmRegister() {
		@Override
		public void onRegisterResult(String error, String registrationId) {
			heard.add(error + " " + registrationId);
		}
	};

	/**
	 * Fresh process state comes first so that static helper state from an earlier test cannot leak
	 * into the game started here. The cast fails if something other than a GCMHelper is registered
	 * as "gcm".
	 */
	@Before
	public void start() throws Exception {
		TestSupport.freshProcess();
		app = RuntimeEnvironment.getApplication();
		controller = TestSupport.startGame();
		gcm = (GCMHelper) controller.get().getSdkHelper("gcm");
	}

	@Test
	public void registrationWithGooglePlayServices() throws Exception {
		// Installing this package is what separates this test from the fallback test below, which
		// registers without it.
		TestSupport.install("com.google.android.gms");
		gcm.register(register);
		// The result is awaited rather than asserted at once, since registration may report later.
		waitHeard(1);
		String project = app.getString(R.string.project_number);
		// The id must be "APA91" plus word characters, then the package name and the project
		// number from resources, with no error; the hit string itself serves as the failure
		// message.
		assertTrue(heard.get(0), heard.get(0).matches("null APA91\\w+:" + app.getPackageName() + ":" + project));
	}

	@Test
	public void registrationFallsBackToTheIdThatReachesTheReceiver() throws Exception {
		gcm.register(register);
		// The receiving service is reported as running so that the registration broadcast below is
		// handled in place.
		serviceRuns(true);
		// The broadcast is limited to the app's own package, and its registration_id becomes the
		// result.
		app.sendBroadcast(new Intent(ConfigAction.GCM_REGISTRATION).setPackage(app.getPackageName())
				.putExtra("registration_id", "reg-7"));
		waitHeard(1);
		// a failed attempt that is retried reports no error
		assertEquals(Arrays.asList("null reg-7"), heard);
	}

	@Test
	public void localNotificationsAreScheduledPostedAndCancelled() throws Exception {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// The time is taken before posting, so the trigger must fall within 5 seconds of now plus
		// the 60000 ms delay.
		long now = System.currentTimeMillis();
		assertEquals("ok", gcm.postAlarmNotification("{\"id\":\"7\",\"delay\":\"60000\",\"title\":\"Come back\"}"));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertTrue(Math.abs(alarm.triggerAtTime - now - 60000) < 5000);
		// With no "interval" in the JSON, the alarm is one-shot.
		assertEquals(0, alarm.interval);
		// The alarm's PendingIntent carries an intent for ExternalReceiver whose action and title
		// extra are checked as one string.
		Intent fired = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(ExternalReceiver.class.getName(), fired.getComponent().getClassName());
		assertEquals("alarmNotification Come back", fired.getAction() + " " + fired.getStringExtra("title"));
		// Posting again under id 7 replaces the pending alarm rather than adding one; the empty
		// list after deleteAlarm(7) proves it.
		gcm.postAlarmNotification("{\"id\":\"7\",\"delay\":\"60000\",\"title\":\"Come back soon\"}");
		alarm = alarms.peekNextScheduledAlarm();
		assertEquals("Come back soon", shadowOf(alarm.operation).getSavedIntent().getStringExtra("title"));
		assertEquals("ok", gcm.deleteAlarm(7));
		assertTrue(alarms.getScheduledAlarms().isEmpty());

		// An "interval" string becomes the repeat interval of the alarm, here one hour.
		gcm.postAlarmNotification("{\"id\":\"8\",\"delay\":\"1000\",\"interval\":\"3600000\"}");
		assertEquals(3600000, alarms.peekNextScheduledAlarm().interval);

		// A delay of 0 posts the notification right away under id 9 with an empty tag. Only the
		// title comes from the JSON; the text and the ticker do not.
		gcm.postAlarmNotification("{\"id\":\"9\",\"delay\":\"0\",\"title\":\"Now\"}");
		Notification posted = shadowOf(notifications()).getNotification("", 9);
		assertEquals("Now|welcome back  to nice game!|wonderful", posted.extras.getString(Notification.EXTRA_TITLE)
				+ "|" + posted.extras.getString(Notification.EXTRA_TEXT) + "|" + posted.tickerText);
		// each notification opens the game with its own content
		gcm.postAlarmNotification("{\"id\":\"10\",\"delay\":\"0\",\"title\":\"Later\"}");
		assertEquals("Now Later", opens(9).getStringExtra("title") + " " + opens(10).getStringExtra("title"));

		// Bad JSON does not throw; the call returns the exception's text instead of "ok".
		assertTrue(gcm.postAlarmNotification("not json").startsWith("org.json.JSONException"));
	}

	@Test
	public void deliveryNotifiesInTheBackgroundAndHandsOnInTheForeground() throws Exception {
		// Background case: the service is reported as running and the activity is stopped.
		serviceRuns(true);
		controller.pause().stop();
		app.sendBroadcast(push(ConfigAction.GCM_PUSH, "3"));
		// Idling the main looper lets the broadcast receivers run before the assertions.
		shadowOf(Looper.getMainLooper()).idle();
		Intent open = opens(3);
		assertEquals(PoolCasino.class.getName() + " " + ConfigAction.GCM_PUSH,
				open.getComponent().getClassName() + " " + open.getAction());
		// A background push also sends an analytics hit, labelled with the push action.
		assertHit("&ec=SNS", "&ea=push", "&el=" + ConfigAction.GCM_PUSH);

		// Foreground case: a push shows no notification and sends no hit, as the unchanged hit
		// count proves.
		controller.restart().resume();
		int sent = TestSupport.hits().size();
		app.sendBroadcast(push(ConfigAction.ALARM_ATION, "4"));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(notifications()).getNotification("", 4));
		assertEquals(sent, TestSupport.hits().size());
		// The extras are handed over as JSON, and only once: the second read returns null.
		JSONObject extras = new JSONObject(gcm.getFutureActionJson());
		assertEquals("Hello 4 4", extras.getString("title") + " " + extras.getString("id"));
		assertNull(gcm.getFutureActionJson());

		// With no running service reported, a push must start MessageReceivingService. Clearing
		// earlier starts makes the next started service the one this push caused.
		serviceRuns(false);
		shadowOf(app).clearStartedServices();
		app.sendBroadcast(push(ConfigAction.GCM_PUSH, "5"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MessageReceivingService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		// the push that started the service is not lost
		assertEquals("Hello 5", new JSONObject(gcm.getFutureActionJson()).getString("title"));
	}

	@Test
	public void openedFromANotificationSendsTheLaunchEvent() {
		// Only a launch whose intent carries the notification action sends the launch hit;
		// ACTION_VIEW adds none.
		controller.newIntent(new Intent(ConfigAction.ALARM_ATION));
		assertHit("&ec=SNS", "&ea=launch", "&el=" + ConfigAction.ALARM_ATION);
		int sent = TestSupport.hits().size();
		controller.newIntent(new Intent(Intent.ACTION_VIEW));
		assertEquals(sent, TestSupport.hits().size());
	}

	/**
	 * Builds a broadcast for this app only, so id "4" gives the extras title "Hello 4" and id "4".
	 */
	private Intent push(String action, String id) {
		return new Intent(action).setPackage(app.getPackageName()).putExtra("title", "Hello " + id)
				.putExtra("id", id);
	}

	/**
	 * Returns the intent saved in the content PendingIntent of notification id under the empty
	 * tag. It throws if no such notification was posted.
	 */
	private Intent opens(int id) {
		return shadowOf(shadowOf(notifications()).getNotification("", id).contentIntent).getSavedIntent();
	}

	private NotificationManager notifications() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Replaces the list of running services with either MessageReceivingService alone or nothing,
	 * which is what the helper checks to decide how to deliver.
	 */
	private void serviceRuns(boolean runs) {
		List<ActivityManager.RunningServiceInfo> services = new ArrayList<ActivityManager.RunningServiceInfo>();
		if (runs) {
			ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
			info.service = new ComponentName(app, MessageReceivingService.class);
			services.add(info);
		}
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(services);
	}

	private void waitHeard(final int count) throws Exception {
		TestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return heard.size() >= count;
			}
		});
	}

	/**
	 * Drops the first five characters and the last one of the latest hit and splits the rest on ",
	 * ". Each param must equal a whole entry, so "&el=x" would not match "&el=xy".
	 */
	private static void assertHit(String... params) {
		String hit = TestSupport.lastHit();
		assertTrue(hit, Arrays.asList(hit.substring(5, hit.length() - 1).split(", ")).containsAll(Arrays.asList(params)));
	}
}
