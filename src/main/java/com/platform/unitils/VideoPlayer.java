package com.platform.unitils;

import android.app.Activity;
import android.content.Intent;

import com.platform.main.sdk.video.PlayVideoActivity;

import org.json.JSONObject;

/**
 * Plays a video full screen in PlayVideoActivity. Keys: "path" (file path or URI),
 * "skip" ("1": a touch or back skips it). The callback gets 0 at the end, -1 when skipped,
 * 1 when it cannot play.
 */
public class VideoPlayer {
	public interface IPlayCallBack {
		void endPlay(int flag);
	}

	private static VideoPlayer instance;

	private Activity activity;
	private IPlayCallBack callBack;

	private VideoPlayer(Activity activity) {
		this.activity = activity;
	}

	public static synchronized VideoPlayer getInstacne(Activity activity) {
		if (instance == null) {
			instance = new VideoPlayer(activity);
		}
		return instance;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public void playVideo(JSONObject json, IPlayCallBack cb) {
		callBack = cb;
		String path = json.optString("path");
		if (path.length() == 0) {
			onPlayEnd(1);
			return;
		}
		Intent intent = new Intent(activity, PlayVideoActivity.class);
		intent.putExtra("path", path);
		intent.putExtra("skip", json.optString("skip"));
		activity.startActivity(intent);
	}

	/** PlayVideoActivity's report; the callback hears once per playVideo. */
	public void onPlayEnd(int flag) {
		IPlayCallBack cb = callBack;
		callBack = null;
		if (cb != null) {
			cb.endPlay(flag);
		}
	}

	public boolean isPlayVideoActivity() {
		return PlayVideoActivity.PVA != null;
	}
}
