/*
 * Samples CPU use, memory, battery level, temperature and BaseSdk.FPS when asked and records them
 * as one Haina event of type MarkTag. onCreate must run first: it initialises ContentManager and
 * creates the battery and CPU samplers that markTag reads. onDestroy unregisters the battery
 * receiver, and the pause, resume and result hooks do nothing.
 */
package newsdk.base;

import android.app.Activity;
import android.content.Intent;

import com.platform.main.sdk.haina.HainaRecord;
import com.platform.pi.manager.ContentManager;
import com.platform.pi.util.BatteryProcessor;
import com.platform.pi.util.CPUUsage;
import com.platform.pi.util.CommonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Joins BaseSdk to com.platform.pi: performance samples (CPU, memory, battery, FPS) sent as Haina events.
 */
public class PIHelper {
	public static final String TYPE = "MarkTag";
	private static BatteryProcessor battery = null;
	private static CPUUsage cpu = null;

	public static synchronized void onCreate(Activity activity) {
		ContentManager.getInstance().init(activity);
		battery = new BatteryProcessor();
		cpu = new CPUUsage();
	}

	public static void onPause() {
	}

	public static void onResume() {
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public static synchronized void onDestroy() {
		if (battery != null) {
			battery.unregisterReceiver();
		}
	}

	/**
	 * One sample, recorded with the tag. Nothing is sampled before onCreate has set up the samplers.
	 */
	public static synchronized void markTag(String tag) {
		// A call before onCreate logs a warning and records nothing.
		if (cpu == null || battery == null) {
			BTLog.w("PIHelper", "markTag before onCreate: " + tag);
			return;
		}
		JSONObject jo = new JSONObject();
		try {
			jo.put("tag", tag);
			jo.put("cpu", cpu.getCPUUsageRate());
			jo.put("mem", CommonUtil.getMemValue());
			jo.put("battery", battery.getlevel());
			jo.put("temp", battery.getTemp());
			jo.put("fps", BaseSdk.FPS);
		} catch (JSONException e) {
			// A JSON failure is printed and the partly filled object is still recorded.
			e.printStackTrace();
		}
		HainaRecord.record(TYPE, jo.toString());
	}
}
