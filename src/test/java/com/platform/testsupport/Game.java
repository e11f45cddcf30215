package com.platform.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.platform.example.ExampleLauncher;
import com.platform.example.GameActivity;
import com.platform.main.sdk.haina.HainaReport;
import com.platform.standin.TrackServer;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import newsdk.base.BaseSdk;
import newsdk.dispatcher.SDKDispatcher;

/** Starts the example game and reads what the engine stand-in received. */
public final class Game {
	private static ActivityController<GameActivity> controller;

	public static ActivityController<GameActivity> start() {
		awaitStartUp();
		UnityPlayer.messages.clear();
		// Each start is a new game process. HainaReport.init's send and store loops never end, so
		// a start in the same JVM gets a report of its own, not a second pair of loops on the old one.
		try {
			Field report = HainaReport.class.getDeclaredField("hainaReport");
			report.setAccessible(true);
			report.set(null, new HainaReport());
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
		// The tracking server is up, as in the example start: a report whose posts failed would
		// retry them, with a growing pause, into a later test and calibrate its time offset there.
		TrackServer.start();
		ExampleLauncher.setUpDevice();
		controller = Robolectric.buildActivity(GameActivity.class).setup();
		idle();
		return controller;
	}

	/**
	 * A start's delayed set-up runs on a timer of its own about a second later and ends with the
	 * sign check, which finishes the activity. It reaches shared singletons (OnePushSDK, the newest
	 * BaseSdk's activity), so the next start, like a new process, comes only after it (5 s at most).
	 */
	private static void awaitStartUp() {
		long end = System.currentTimeMillis() + 5000;
		while (controller != null && !controller.get().isFinishing() && System.currentTimeMillis() < end) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	public static GameActivity activity() {
		return controller.get();
	}

	public static SDKDispatcher sdk() {
		return (SDKDispatcher) BaseSdk.instances;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void pass(long ms) {
		try {
			ExampleLauncher.pass(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	public static List<JSONObject> callbacks() {
		idle();
		List<JSONObject> found = new ArrayList<>();
		synchronized (UnityPlayer.messages) {
			for (String text : UnityPlayer.messages) {
				try {
					JSONObject message = new JSONObject(text);
					if ("receiveCallBack".equals(message.optString("method"))) {
						found.add(message.getJSONObject("params"));
					}
				} catch (Exception e) {
					throw new AssertionError(text, e);
				}
			}
		}
		return found;
	}

	/** The first receiveCallBack since clear() with that ActionType, or null after timeoutMs. */
	public static JSONObject waitFor(String actionType, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		do {
			for (JSONObject params : callbacks()) {
				if (actionType.equals(params.optString("ActionType"))) {
					return params;
				}
			}
			pass(20);
		} while (System.currentTimeMillis() < end);
		return null;
	}

	public static void clear() {
		idle();
		UnityPlayer.messages.clear();
	}
}
