package newsdk.easyndk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The bridge to the engine: each message goes to the engine's receiver object as
 * {"method": ..., "params": ...}.
 */
public class AndroidNDKHelper {
	/** The engine object that receives the messages. */
	public static final String GAME_OBJECT = "AndroidNDKHelper";
	public static final String ENGINE_METHOD = "NativeCallback";

	private static Object receiver;
	private static Activity activity;

	public static void SetNDKReciever(Object callbackReceiver, Activity act) {
		receiver = callbackReceiver;
		activity = act;
	}

	/** Delivers on the UI thread. */
	public static void SendMessageWithParameters(final String method, final JSONObject params) {
		Runnable send = new Runnable() {
			@Override
			public void run() {
				CallMessageWithParameters(method, params);
			}
		};
		if (activity != null) {
			activity.runOnUiThread(send);
		} else {
			new Handler(Looper.getMainLooper()).post(send);
		}
	}

	/** Delivers at once, on the calling thread. */
	public static void CallMessageWithParameters(String method, JSONObject params) {
		JSONObject message = new JSONObject();
		try {
			message.put("method", method);
			message.put("params", params);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		UnityPlayer.UnitySendMessage(GAME_OBJECT, ENGINE_METHOD, message.toString());
	}
}
