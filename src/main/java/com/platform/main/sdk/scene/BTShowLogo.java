package com.platform.main.sdk.scene;

import android.app.Activity;

import com.platform.unitils.VideoPlayer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import newsdk.base.BaseSdk;
import newsdk.base.SDKHelper;
import newsdk.easyndk.AndroidNDKHelper;

/**
 * Plays the logo videos one by one. Keys: "logos" (array of video paths), "skip" ("1": a skip ends
 * the whole sequence). BaseSdk.endPlay moves on to the next logo or ends the sequence; its end
 * reaches the engine as ActionType 12, errornu 0, "logo" "1".
 */
public class BTShowLogo {
	public boolean isShowing = false;

	private final Activity activity;
	private JSONArray logos;
	private String skip = "";
	private int next;

	public BTShowLogo(Activity activity) {
		this.activity = activity;
	}

	/** prms starts a sequence; null plays the next logo, or ends the sequence after the last. */
	public void showLogoView(JSONObject prms) {
		if (prms != null) {
			logos = prms.optJSONArray("logos");
			skip = prms.optString("skip");
			next = 0;
		}
		if (logos == null || next >= logos.length()) {
			logoFinishCallBack();
			return;
		}
		isShowing = true;
		JSONObject json = new JSONObject();
		try {
			json.put("path", logos.optString(next++));
			json.put("skip", skip);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		VideoPlayer.getInstacne(activity).setActivity(activity);
		VideoPlayer.getInstacne(activity).playVideo(json, BaseSdk.instances);
	}

	public void logoFinishCallBack() {
		isShowing = false;
		logos = null;
		Map<String, Object> map = new HashMap<>();
		map.put("logo", "1");
		AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", SDKHelper.callBack("12", "0", "", map));
	}
}
