/*
 * Covers BaseSdk's core jobs through the dispatcher: start-up with config, crash handler, delayed
 * setup and wake lock; lifecycle calls forwarded to the engine as numbered callbacks; ending the
 * process; a route trace; device ids; device and locale queries; the key-value store; and device
 * utilities such as clipboard, vibration, toast, language and intents. Each test starts a fresh
 * game first, and tests that change static state through reflection put it back in finally blocks
 * so later tests see the usual values.
 */
package newsdk.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.PowerManager;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.platform.main.sdk.base.DeviceUuidFactory;
import com.platform.testsupport.Game;
import com.platform.unitils.PlatformType;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.security.cert.CertificateFactory;
import java.util.Locale;

import newsdk.dispatcher.SDKDispatcher;

@RunWith(RobolectricTestRunner.class)
public class CoreJobsTest {
	private SDKDispatcher sdk;
	private Activity activity;

	@Before
	public void setUp() {
		Game.start();
		sdk = Game.sdk();
		activity = Game.activity();
	}

	private static JSONObject json(String text) throws Exception {
		return new JSONObject(text);
	}

	@Test
	public void startUpLoadsConfigInstallsHandlerAndRunsDelayedSetupBehindTheSignCheck() throws Exception {
		// The config read at start holds gn "demo"; an unknown key reads as null.
		assertEquals("demo", GameConfigObject.getInstance().get("gn"));
		assertNull(GameConfigObject.getInstance().get("absent"));
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof BaseSdk.DefaultExceptionHandler);
		// Before the delayed setup runs, the first-start flag is "1" and the stored user agent is
		// still empty.
		assertEquals("1", sdk.getStringForKey(json("{\"key\":\"isFristStartUp\"}")));
		assertEquals("", sdk.getStringForKey(json("{\"key\":\"BTWebViewDefalutWebUserAgent\"}")));
		// The lock onResume took during start, kept to show later that onPause releases the same
		// one.
		PowerManager.WakeLock resumed = ShadowPowerManager.getLatestWakeLock();

		// Passing 1600 ms lets the delayed setup run, which stores a non-empty web user agent.
		Game.pass(1600);
		assertFalse(sdk.getStringForKey(json("{\"key\":\"BTWebViewDefalutWebUserAgent\"}")).isEmpty());
		// No certificate digest is shipped, so the sign check ends the game.
		assertTrue(activity.isFinishing());
		// The delayed setup keeps the lock onResume took, and onPause lets it go.
		sdk.onPause();
		assertFalse(resumed.isHeld());
	}

	@Test
	public void startUpWithoutADebugSettingRunsWhole() throws Exception {
		// The config map is changed in place to drop debug, and the finally block puts the value
		// back.
		java.util.Map<String, String> config = GameConfigObject.getInstance().getProperties(activity);
		String debug = config.remove("debug");
		// BTLog's init flag is reset so the next start sets logging up again without debug;
		// logLevel is saved and restored so later tests keep the debug level.
		Field inited = BTLog.class.getDeclaredField("inited");
		Field level = BTLog.class.getDeclaredField("logLevel");
		inited.setAccessible(true);
		level.setAccessible(true);
		Object debugLevel = level.get(null);
		inited.set(null, false);
		try {
			Game.start();
			assertTrue(BTLog.activity == Game.activity());
			assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof BaseSdk.DefaultExceptionHandler);
		} finally {
			config.put("debug", debug);
			level.set(null, debugLevel);
		}
	}

	@Test
	public void lifecycleCallsReachTheEngine() throws Exception {
		sdk.onStop();
		// isTop follows onStop and onStart.
		assertFalse(sdk.isTop);
		sdk.onStart();
		assertTrue(sdk.isTop);

		sdk.onPause();
		// Pause releases the lock and resume takes a new one, so the held lock is a different
		// object.
		PowerManager.WakeLock released = ShadowPowerManager.getLatestWakeLock();
		sdk.onResume();
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertTrue(released != ShadowPowerManager.getLatestWakeLock());

		Game.clear();
		// The deep link reaches the engine as action 14 with the query decoded, so room is "a b".
		sdk.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("game://open?room=a%20b&x=1")));
		JSONObject opened = Game.waitFor("14", 1000);
		assertEquals("a b", opened.getString("room"));
		// handleUrlCallBack sends the stored link once as action 26 with room left encoded as
		// "a%20b"; a second call sends nothing.
		sdk.handleUrlCallBack(null);
		JSONObject fromUrl = Game.waitFor("26", 1000);
		assertEquals("a%20b", fromUrl.getString("room"));
		Game.clear();
		sdk.handleUrlCallBack(null);
		assertNull(Game.waitFor("26", 100));

		Configuration landscape = new Configuration();
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		sdk.onConfigurationChanged(landscape);
		// A landscape configuration is reported with orientation "2".
		assertEquals("2", Game.waitFor("98", 1000).getString("orientation"));

		sdk.onLowMemory();
		// Low memory sends action 13 with isSystemWarning "1"; TRIM_MEMORY_BACKGROUND sends
		// nothing, while TRIM_MEMORY_RUNNING_CRITICAL sends memory totals.
		assertEquals("1", Game.waitFor("13", 1000).getString("isSystemWarning"));
		Game.clear();
		sdk.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_BACKGROUND);
		assertNull(Game.waitFor("13", 100));
		sdk.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL);
		assertTrue(Game.waitFor("13", 1000).has("memoryTotal"));

		// The back key is consumed and a confirm dialog is shown instead of leaving.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void destroyGoesHomeAndEndsTheProcess() {
		// Letting the delayed setup finish first, then waiting up to 40 × 50 ms = 2 s for the
		// process to be killed after destroy.
		Game.pass(1600);
		sdk.onDestroy();
		for (int i = 0; i < 40 && !ShadowProcess.wasKilled(Process.myPid()); i++) {
			Game.pass(50);
		}
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		// Leaving also starts the home screen.
		assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
	}

	@Test
	public void diagnoseNetTracesTheRouteToTheHostAndAnswersOnce() throws Exception {
		// Port 0 takes any free loopback port, so the target never clashes with other sockets.
		try (ServerSocket target = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
			Game.clear();
			// Of the three requests, one without a url and two equal ones, exactly one action 37
			// answer must arrive.
			sdk.diagnoseNet(json("{}"));
			sdk.diagnoseNet(json("{\"url\":\"127.0.0.1\",\"port\":" + target.getLocalPort() + "}"));
			sdk.diagnoseNet(json("{\"url\":\"127.0.0.1\",\"port\":" + target.getLocalPort() + "}"));
			JSONObject traced = Game.waitFor("37", 10000);
			assertEquals("0", traced.getString("errornu"));
			assertEquals("127.0.0.1", traced.getString("url"));
			String route = traced.getString("route");
			// One hop line for the loopback host with all 3 of 3 packets answered, then the
			// reached-target mark and a newline.
			assertTrue(route, route.matches("1\\. .*127\\.0\\.0\\.1.* 3/3 packets.*\\[REACHED TARGET\\]\n"));
			// Waiting another second lets a late second answer show up before they are counted.
			Game.pass(1000);
			int answers = 0;
			for (JSONObject params : Game.callbacks()) {
				answers += "37".equals(params.optString("ActionType")) ? 1 : 0;
			}
			assertEquals(1, answers);
			target.close();
			Game.clear();
			// With the target closed the host is still reached, but the packet count is no longer
			// checked.
			sdk.diagnoseNet(json("{\"url\":\"127.0.0.1\",\"port\":" + target.getLocalPort() + "}"));
			route = Game.waitFor("37", 10000).getString("route");
			assertTrue(route, route.matches("1\\. .*127\\.0\\.0\\.1.*\\[REACHED TARGET\\]\n"));
		}
	}

	@Test
	public void uuidStaysAcrossCallsAndRestartsAndImeiIsKept() throws Exception {
		String uuid = BaseSdk.getUuid(null);
		// 36 characters is the dashed UUID form, 8-4-4-4-12.
		assertEquals(36, uuid.length());
		assertEquals(uuid, BaseSdk.getUuid(null));
		Field cached = DeviceUuidFactory.class.getDeclaredField("uuid");
		cached.setAccessible(true);
		// Clearing the cached static forces a fresh read, and the same uuid proves it was kept in
		// storage.
		cached.set(null, null);
		assertEquals(uuid, BaseSdk.getUuid(null));
		String imei = BaseSdk.getIMEI(null);
		assertNotNull(imei);
		assertEquals(imei, BaseSdk.getIMEI(null));

		// Without an ANDROID_ID or an IMEI, other ids are made and kept.
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, null);
		// With ANDROID_ID and the saved ids gone, a new uuid is made and still survives clearing
		// the cache.
		activity.getSharedPreferences("device_id", Context.MODE_PRIVATE).edit().clear().commit();
		cached.set(null, null);
		String made = BaseSdk.getUuid(null);
		assertEquals(36, made.length());
		cached.set(null, null);
		assertEquals(made, BaseSdk.getUuid(null));
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setImei(null);
		Field cachedImei = DeviceUuidFactory.class.getDeclaredField("imei");
		cachedImei.setAccessible(true);
		// Resetting the cached IMEI forces it to be read again on the next call.
		cachedImei.set(null, "");
		int platformType = PlatformType.platformType;
		try {
			// The dispatcher's platform reads no IMEI; another one does.
			PlatformType.platformType = 0;
			assertEquals("0", BaseSdk.getIMEI(null));
		} finally {
			// Restoring the platform type and the caches keeps other tests on the usual ids.
			PlatformType.platformType = platformType;
			cachedImei.set(null, "");
			cached.set(null, null);
		}
	}

	@Test
	public void deviceQueriesAnswer() throws Exception {
		assertTrue(new JSONObject(BaseSdk.getDeviceInfo(null)).has("Language_Script"));
		JSONObject extra = json(sdk.getExtraStat(null));
		// OAID is empty here, while android_id is still present.
		assertEquals("", extra.getString("OAID"));
		assertTrue(extra.has("android_id"));
		assertTrue(json(sdk.getLocaleInfo(null)).has("Language_Script"));
		assertEquals(java.util.TimeZone.getDefault().getID(), BaseSdk.getLocaleCountryCode(null));
		assertTrue(json(sdk.getMemoryInfo(null)).has("totalMem"));
		// Default link properties give interface wlan0; null properties give "{}".
		assertEquals("wlan0", json(sdk.getLinkProperties(null)).getString("InterfaceName"));
		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setLinkProperties(connectivity.getActiveNetwork(), null);
		assertEquals("{}", sdk.getLinkProperties(null));
		assertEquals("1", sdk.getUserNotificationStates(null));
		// A brightness of 3 is clamped to 1.0, while 0.25 is kept.
		sdk.setMainScreenBrightness(json("{\"brightness\":\"3\"}"));
		assertEquals("1.0", sdk.getMainScreenBrightness(null));
		sdk.setMainScreenBrightness(json("{\"brightness\":\"0.25\"}"));
		assertEquals("0.25", sdk.getMainScreenBrightness(null));
		assertTrue(sdk.getAdaptationScale() > 0);
		// Length of the string field "abc", which is 3.
		assertEquals(3, BaseSdk.getLength("{\"string\":\"abc\"}"));
		// checkMethod answers "0" for a known job and "1" for an unknown one.
		assertEquals("0", sdk.checkMethod(json("{\"funcName\":\"login\"}")));
		assertEquals("1", sdk.checkMethod(json("{\"funcName\":\"noSuchJob\"}")));
		sdk.getFPS(json("{\"fps\":\"30\"}"));
		assertEquals(30, BaseSdk.FPS);
		String files = activity.getFilesDir().getAbsolutePath();
		assertEquals(files, sdk.getFilesDir(null));
		assertEquals(files, BaseSdk.getWritablePath(null));
		assertNotNull(BaseSdk.getSDCardPath(null));
		String ca = sdk.getCaPath(null);
		assertEquals(activity.getApplicationInfo().dataDir + "/platform/cacert.pem", ca);
		try (FileInputStream in = new FileInputStream(ca)) {
			// The CA file is copied into the data folder and holds 4 X.509 certificates.
			assertEquals(4, CertificateFactory.getInstance("X.509").generateCertificates(in).size());
		}
		String data = BaseSdk.getFileData(json("{\"filename\":\"platform/game_config.json\"}"));
		// File data comes back as Base64, here of the game config containing track_host.
		assertTrue(new String(android.util.Base64.decode(data, android.util.Base64.DEFAULT), "UTF-8").contains("track_host"));
		// OBB names follow name.1.package.obb under Android/obb/package.
		assertTrue(sdk.generateSaveFileName(json("{\"obbName\":\"patch\"}")).endsWith("/Android/obb/"
				+ activity.getPackageName() + "/patch.1." + activity.getPackageName() + ".obb"));
	}

	@Test
	public void keyValueStoreKeepsStringsAndMissingKeysReadEmpty() throws Exception {
		// A missing key reads as an empty string, not null.
		assertEquals("", sdk.getStringForKey(json("{\"key\":\"nothing\"}")));
		sdk.setStringForKey(json("{\"key\":\"level\",\"value\":\"7\"}"));
		// After flush the value is readable both through the SDK and from the BTUserDefault
		// preferences.
		sdk.flush(null);
		assertEquals("7", sdk.getStringForKey(json("{\"key\":\"level\"}")));
		assertEquals("7", activity.getSharedPreferences("BTUserDefault", Context.MODE_PRIVATE).getString("level", ""));
	}

	@Test
	public void utilitiesActOnTheDevice() throws Exception {
		// Surrounding spaces are trimmed, so "  code " is copied as "code".
		sdk.copyStringToPasteboard(json("{\"string\":\"  code \"}"));
		ClipboardManager clip = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("code", clip.getText().toString());

		shadowOf((android.os.Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).setHasVibrator(true);
		// Type 2 vibrates with a 4-entry pattern and type 1 with a 2-entry one; an unknown type 9
		// leaves the recorded pattern at two entries.
		sdk.vibration(json("{\"vibrationType\":2}"));
		assertEquals(4, shadowOf((android.os.Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getPattern().length);
		sdk.vibration(json("{\"vibrationType\":1}"));
		assertEquals(2, shadowOf((android.os.Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getPattern().length);
		sdk.vibration(json("{\"vibrationType\":9}"));
		assertEquals(2, shadowOf((android.os.Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getPattern().length);

		sdk.showMessage(json("{\"msg\":\"hello\"}"));
		assertEquals("hello", ShadowToast.getTextOfLatestToast());

		// "ja" becomes ja_JP, and an unknown code falls back to en_US.
		sdk.setLanguage(json("{\"language\":\"ja\"}"));
		assertEquals(new Locale("ja", "JP"), Locale.getDefault());
		sdk.setLanguage(json("{\"language\":\"xx\"}"));
		assertEquals(new Locale("en", "US"), Locale.getDefault());

		sdk.openUrl(json("{\"url\":\"https://example.com/a\"}"));
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://example.com/a", view.getDataString());
		// Phone numbers are dialled as tel: data, and the app settings screen opens with package:
		// data.
		sdk.call(json("{\"url\":\"123\"}"));
		assertEquals("tel:123", shadowOf(activity).getNextStartedActivity().getDataString());
		sdk.openToAPPSetting(null);
		assertEquals("package:" + activity.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());
	}
}
