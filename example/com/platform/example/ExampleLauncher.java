package com.platform.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.os.Debug;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.platform.onepush.service.OnePushService;
import com.platform.standin.CrashServer;
import com.platform.standin.OrderServer;
import com.platform.standin.PushServer;
import com.platform.standin.TrackServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

import newsdk.base.BaseSdk;

/**
 * Starts GameActivity under Robolectric with the server stand-ins on loopback, then performs the
 * calls listed in a text file, one a line: a method name and its JSON object, called by name on the
 * dispatcher as the engine does, or "sleep MS". Prints each call's return value; the engine
 * stand-in prints every message it receives.
 *
 * Usage: ExampleLauncher CALLS_FILE
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ExampleLauncher.ReportedMemory.class)
public class ExampleLauncher {
	private static final String CALLS = "example.calls";

	public static void main(String[] args) {
		if (args.length != 1) {
			System.err.println("usage: ExampleLauncher CALLS_FILE");
			System.exit(2);
		}
		System.setProperty(CALLS, args[0]);
		Result result = JUnitCore.runClasses(ExampleLauncher.class);
		for (org.junit.runner.notification.Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/** Lets ms pass, in real time and on the main looper's clock, running what falls due. */
	public static void pass(long ms) throws InterruptedException {
		for (long left = ms; left > 0; left -= 50) {
			Thread.sleep(Math.min(50, left));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(50, left)));
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The system reports 52224 kB PSS for this process (Robolectric's report is null). */
	@Implements(ActivityManager.class)
	public static class ReportedMemory extends ShadowActivityManager {
		@Implementation
		protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
			Debug.MemoryInfo info = new Debug.MemoryInfo();
			info.dalvikPss = 52224;
			return new Debug.MemoryInfo[] { info };
		}
	}

	/**
	 * What a real device has and Robolectric leaves out: an ANDROID_ID, an IMEI, a screen-off
	 * timeout, a (sticky) battery state, the active network's link properties, and binding to the
	 * app's own push service. The process's memory report is ReportedMemory.
	 */
	public static void setUpDevice() {
		Application app = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f0a3c9b7d2468");
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 30000);
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 77).putExtra("temperature", 367));
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		LinkProperties link = new LinkProperties();
		link.setInterfaceName("wlan0");
		shadowOf(connectivity).setLinkProperties(connectivity.getActiveNetwork(), link);
		TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setImei("356938035643809");
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, OnePushService.class),
				Robolectric.buildService(OnePushService.class).create().get().onBind(new Intent()));
	}

	/** Calls method on the dispatcher with the JSON text, as the engine does. */
	public static Object call(String name, String json) throws Exception {
		for (Method method : BaseSdk.instances.getClass().getMethods()) {
			Class<?>[] types = method.getParameterTypes();
			if (method.getName().equals(name) && types.length == 1
					&& (types[0] == JSONObject.class || types[0] == String.class)) {
				Object arg = types[0] == String.class ? json : new JSONObject(json);
				Object target = Modifier.isStatic(method.getModifiers()) ? null : BaseSdk.instances;
				return method.invoke(target, arg);
			}
		}
		throw new NoSuchMethodException(name);
	}

	@Test
	public void run() throws Exception {
		TrackServer.start();
		CrashServer.start();
		OrderServer.start();
		PushServer.start();
		setUpDevice();
		Robolectric.buildActivity(GameActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		List<String> lines = Files.readAllLines(Paths.get(System.getProperty(CALLS)), StandardCharsets.UTF_8);
		for (String line : lines) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] parts = line.split("\\s+", 2);
			String rest = parts.length > 1 ? parts[1] : "{}";
			if (parts[0].equals("sleep")) {
				pass(Long.parseLong(rest));
				continue;
			}
			System.out.println("call " + parts[0] + " " + rest);
			Object answer = call(parts[0], rest);
			System.out.println("  -> " + answer);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
