package com.platform.onepush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;

import com.platform.main.sdk.base.DeviceUuidFactory;
import com.platform.onepush.sdk.OnePushSDK;
import com.platform.onepush.service.OnePushService;
import com.platform.onepush.service.notification.OnePushOpenNotificationsTip;
import com.platform.standin.PushServer;
import com.platform.testsupport.Game;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import newsdk.dispatcher.SDKDispatcher;

@RunWith(RobolectricTestRunner.class)
public class OnePushTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	private static JSONObject json(String text) throws Exception {
		return new JSONObject(text);
	}

	/** Starts the game (Game.start binds OnePushService as a device would); waits until the SDK's delayed init has bound it. */
	private SDKDispatcher startBound() {
		Game.start();
		// Polled for up to 100 turns of 50 ms of game time; idle then runs what the binding posted
		// to the main looper.
		waitUntil(() -> !shadowOf(app).getBoundServiceConnections().isEmpty());
		Game.idle();
		return Game.sdk();
	}

	private static void waitUntil(BooleanSupplier done) {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Game.pass(50);
		}
		assertTrue(done.getAsBoolean());
	}

	private static void advance(long seconds) {
		// idleFor runs the main-looper tasks that fall due within the given span, moving the
		// looper clock forward by that much.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private List<String> shown() {
		List<String> texts = new ArrayList<>();
		for (StatusBarNotification n : nm.getActiveNotifications()) {
			// String.valueOf turns a missing text into "null" instead of throwing.
			texts.add(String.valueOf(n.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT)));
		}
		return texts;
	}

	private Uri soundOfShown() {
		// Reads the sound from the channel of the first active notification, since the channel
		// carries the sound there.
		return nm.getNotificationChannel(nm.getActiveNotifications()[0].getNotification().getChannelId()).getSound();
	}

	@Test
	public void localNotificationsShowWhenDueRepeatAndCancel() throws Exception {
		SDKDispatcher sdk = startBound();
		int sound = app.getResources().getIdentifier("op_push_sound", "raw", app.getPackageName());
		// getIdentifier returns 0 when no such raw resource exists.
		assertNotEquals("needs res/raw/op_push_sound", 0, sound);
		// The name carries an .ogg extension, yet the shown sound is the op_push_sound raw
		// resource.
		sdk.setNotificationSound(json("{\"soundName\":\"op_push_sound.ogg\"}"));
		sdk.addLocalNotification(json("{\"body\":\"Energy full\",\"key\":\"energy\",\"time\":60,\"repeatInterval\":64}"));
		// This notification has no key, and it never shows: at 59 s the count is still 0 and at 60
		// s only "Energy full" is shown.
		sdk.addLocalNotification(json("{\"body\":\"No key\",\"time\":1}"));
		advance(59);
		assertEquals(0, shown().size());
		advance(1);
		assertEquals(Arrays.asList("Energy full"), shown());
		assertEquals(Uri.parse("android.resource://" + app.getPackageName() + "/" + sound), soundOfShown());

		// Dismissed, it comes back a minute later; cancelled, it is gone and stays gone.
		nm.cancelAll();
		advance(60);
		assertEquals(Arrays.asList("Energy full"), shown());
		// Cancelling by key removes the shown notification at once; the 120 s advance below checks
		// that it does not come back.
		sdk.cancelLocalNotification(json("{\"key\":\"energy\"}"));
		assertEquals(0, shown().size());
		advance(120);
		assertEquals(0, shown().size());

		// cancelAll removes shown and pending ones.
		sdk.addLocalNotification(json("{\"body\":\"A\",\"key\":\"a\",\"time\":1,\"repeatInterval\":0}"));
		sdk.addLocalNotification(json("{\"body\":\"B\",\"key\":\"b\",\"time\":5,\"repeatInterval\":0}"));
		advance(2);
		assertEquals(Arrays.asList("A"), shown());
		// B, due at 5 s, is cancelled at about 2 s, before it shows; the 10 s advance confirms it
		// never appears.
		sdk.cancelAllLocalNotification(json("{}"));
		advance(10);
		assertEquals(0, shown().size());
	}

	@Test
	public void aPendingPushOutlivesTheServiceAndItsAlarmStartsItAgain() throws Exception {
		SDKDispatcher sdk = startBound();
		// Wall time before adding; the alarm is expected about 1000 ms later, within 500 ms.
		long added = System.currentTimeMillis();
		sdk.addLocalNotification(json("{\"body\":\"Come back\",\"key\":\"back\",\"time\":1,\"repeatInterval\":0}"));
		sdk.addLocalNotification(json("{\"body\":\"Gone\",\"key\":\"gone\",\"time\":1,\"repeatInterval\":0}"));
		// The cancelled push leaves no alarm behind, so exactly one RTC_WAKEUP alarm remains.
		sdk.cancelLocalNotification(json("{\"key\":\"gone\"}"));
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		List<ShadowAlarmManager.ScheduledAlarm> set = new ArrayList<>();
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
			// Only RTC_WAKEUP alarms count; other alarm types are ignored.
			if (alarm.getType() == AlarmManager.RTC_WAKEUP) {
				set.add(alarm);
			}
		}
		assertEquals(1, set.size());
		assertTrue(Math.abs(set.get(0).getTriggerAtMs() - added - 1000) < 500);
		Intent start = shadowOf(set.get(0).operation).getSavedIntent();
		assertEquals(OnePushService.class.getName(), start.getComponent().getClassName());

		// The service and its process end before the push is due; the alarm brings a new one later.
		Robolectric.buildService(OnePushService.class).create().destroy();
		// A real sleep, because the alarm time is in wall-clock milliseconds; the new service
		// shows the push that is due by then.
		Thread.sleep(1100);
		Robolectric.buildService(OnePushService.class).create();
		Game.idle();
		assertEquals(Arrays.asList("Come back"), shown());
	}

	@Test
	public void secondsAreCutToWholeOnesAPushReplacesOneOfItsKeyAndAnUnknownSoundIsTheDefault() throws Exception {
		SDKDispatcher sdk = startBound();
		// An unknown sound name falls back to Settings.System.DEFAULT_NOTIFICATION_URI.
		sdk.setNotificationSound(json("{\"soundName\":\"no_such_sound\"}"));
		sdk.addLocalNotification(json("{\"body\":\"old\",\"key\":\"k\",\"time\":1,\"repeatInterval\":0}"));
		// 2.9 s is cut to 2 s, and the same key k replaces "old": nothing shows at 1 s, only "new"
		// at 2 s.
		sdk.addLocalNotification(json("{\"body\":\"new\",\"key\":\"k\",\"time\":2.9,\"repeatInterval\":0}"));
		advance(1);
		assertEquals(0, shown().size());
		advance(1);
		assertEquals(Arrays.asList("new"), shown());
		assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, soundOfShown());
		// With repeatInterval 0 it stays a single notification an hour later.
		advance(3600);
		assertEquals(1, shown().size());
	}

	@Test
	public void remoteRegistrationReachesTheServerItsPushShowsAndPushLoopRegistersAgain() throws Exception {
		PushServer.start();
		SDKDispatcher sdk = startBound();
		// Drops registrations made during start, so the counts below start from 0.
		PushServer.registrations.clear();
		sdk.setStringForKey(json("{\"key\":\"DeviceToken\",\"value\":\"tok-1\"}"));
		String request = "{\"gn\":\"demo\",\"platform\":\"android\",\"serverid\":\"7\",\"pid\":\"p1\",\"url\":\"%s\"}";
		sdk.addRemoteNotification(json(String.format(request, "127.0.0.1")));
		Game.pass(300);
		assertEquals(0, PushServer.registrations.size());

		sdk.addRemoteNotification(json(String.format(request, "127.0.0.1:" + PushServer.PORT)));
		// The shown push is taken as the sign that registration finished.
		waitUntil(() -> shown().size() == 1);
		assertEquals(1, PushServer.registrations.size());
		JSONObject registration = new JSONObject(PushServer.registrations.get(0));
		assertEquals(DeviceUuidFactory.getUUID(app).toString(), registration.getString("uuid"));
		assertEquals("tok-1", registration.getString("token"));
		assertEquals(Locale.getDefault().getLanguage(), registration.getString("language"));
		assertEquals(Locale.getDefault().getCountry(), registration.getString("country"));
		assertEquals("1.0", registration.getString("packageVersion"));
		// The text carries the pid, gn and serverid of the request.
		assertEquals(Arrays.asList("Hello p1, demo server 7 awaits you"), shown());

		// With pushLoop on, it registers again each minute.
		OnePushSDK.getInstance().init(app, true, null);
		Game.idle();
		// Each 60 s advance must bring exactly one more registration.
		advance(60);
		waitUntil(() -> PushServer.registrations.size() == 2);
		advance(60);
		waitUntil(() -> PushServer.registrations.size() == 3);
	}

	@Test
	public void tipShowsOnceWithNotificationsOffAndItsConfirmOpensTheirSettings() {
		OnePushOpenNotificationsTip tip = new OnePushOpenNotificationsTip();
		// setup takes the activity through create, start and resume.
		Activity finishing = Robolectric.buildActivity(Activity.class).setup().get();
		tip.init(finishing);
		// Notifications are enabled by default here, so no dialog shows.
		tip.checkAndshowTip();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Off, but on a finishing activity: no tip, and it is asked again later.
		shadowOf(nm).setNotificationsEnabled(false);
		finishing.finish();
		// Because the activity is finishing, the tip is skipped but not marked as shown; the check
		// on a new activity below still shows it.
		tip.checkAndshowTip();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		tip.init(activity);
		tip.checkAndshowTip();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// The reset makes the null below prove that the second check showed no new dialog.
		ShadowAlertDialog.reset();
		tip.checkAndshowTip();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Confirming closes the dialog and opens the app's notification settings, with the package
		// name passed as an extra.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Game.idle();
		assertFalse(dialog.isShowing());
		Intent settings = shadowOf(activity).getNextStartedActivity();
		assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", settings.getAction());
		assertEquals(app.getPackageName(), settings.getStringExtra("android.provider.extra.APP_PACKAGE"));
	}
}
