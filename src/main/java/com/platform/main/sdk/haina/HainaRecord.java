/*
 * Builds tracking lines and hands them to HainaReport. record puts type, extend and, in one
 * overload, pl and pid into a JSON object. While BaseSdk has no game activity, the object is held
 * in s_data. Otherwise the activity is saved, held objects are flushed first, and the new one is
 * formatted and added. formatData joins TakeSample, the last non-empty pid, device and app
 * details, the escaped extend JSON, the last non-empty pl and the type with "|", inside a
 * one-element JSON-style array string.
 */
package com.platform.main.sdk.haina;

import android.app.Activity;
import android.os.Build;

import java.util.ArrayList;
import java.util.TimeZone;

import newsdk.base.BaseSdk;
import com.platform.main.sdk.base.DeviceUuidFactory;
import newsdk.base.PlatformUtil;
import newsdk.util.MiitInterface;

import org.json.JSONException;
import org.json.JSONObject;

public class HainaRecord {

	public static final String KTakeSample = "TakeSample";
	public static final String KTakeSample2 = "TakeSample2";
	private static String s_pid = "";
	private static String s_pl = "";
	/**
	 * Set only by record once the game activity exists; formatData returns an empty string while
	 * it is null.
	 */
	private static Activity s_activity = null;
	// 游戏Activity可用之前，加入到缓存链表中
	private static ArrayList<JSONObject> s_data = new ArrayList<JSONObject>();

	private static String formatData(JSONObject prms) {
		if(s_activity==null){
			return "";
		}
		// ----------------解析数据 string------------
		String pid = prms.optString("pid");
		String pl = prms.optString("pl");

		String type = prms.optString("type");
		String extend = prms.optString("extend");
		// ----------------解析数据 start------------
		JSONObject extents = new JSONObject();
		// Only extend text starting with "{" is parsed. Any other text, or malformed JSON after "{",
		// leaves extents empty and is not sent.
		if (extend.length() < 0 || extend.startsWith("{")) {
			try {
				extents = new JSONObject(extend);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// old字段
		try {
			// A failure here skips the whole block, so old, Env and Edi are all left out; a
			// missing Language_Script gives "language=;".
			String languages = BaseSdk.instances.getLocaleInfo(prms);
			JSONObject languageJson = new JSONObject(languages);
			String language = languageJson.optString("Language_Script");
			String old = "language=" + language + ";"; // 语言脚本
			// ctime is seconds since the epoch, and stime is appended only when the server time is
			// positive.
			String defaultInfo = "ctime=" + System.currentTimeMillis() / 1000L + ";";
			old += defaultInfo;
			long stime = HainaReport.getServerTime();
			if (stime > 0) {
				old += ("stime=" + stime);
			}
			extents.put("old", old);
			extents.put("Env", "release");
			extents.put("Edi", "app");
		} catch (JSONException e1) {
		}
		
		// ----------------上报数据------------
		if(pid.length()>0){
			s_pid=pid;
		}
		if(pl.length()>0){
			s_pl=pl;
		}
		// The JSON sits inside a quoted string, so backslashes, then quotes, are escaped. {"a":1}
		// becomes {\"a\":1}.
		String escapedExtents = extents.toString().replace("\\", "\\\\").replace("\"", "\\\"");
		StringBuffer data = new StringBuffer();
		// Fields are positional, so moving or dropping one shifts every later field; the imsi slot
		// is always left empty.
		data.append("[\"" + HainaRecord.KTakeSample);
		data.append("|" + s_pid); // pid
		data.append("|" + DeviceUuidFactory.getUUID(s_activity).toString());// uuid
		data.append("|" + PlatformUtil.getModel());// device model
		data.append("|" + android.os.Build.VERSION.RELEASE);// device system
		data.append("|" + PlatformUtil.getNetwork(s_activity)); // network
		data.append("|" + escapedExtents);// 扩展字段
		data.append("|" + s_pl);// platform
		data.append("|" + type);// type
		data.append("|" + PlatformUtil.getPackageName(s_activity));// id
		data.append("|android");// client
		data.append("|" + DeviceUuidFactory.getIMEI(s_activity));// imei
		data.append("|"); // imsi
		data.append("|" + PlatformUtil.getVersionName(s_activity));// app version
		data.append("|" + Build.BRAND);// brand
		data.append("|" + PlatformUtil.getTotalMemory());// RAM/ROM
		data.append("|" + PlatformUtil.getDeviceType(s_activity));// 设备类型
		data.append("|" + TimeZone.getDefault().getID());// 时区
		data.append("|" + BaseSdk.getLibraryArchJava());
		data.append("|" + MiitInterface.getOaid());
		data.append("|" + PlatformUtil.getMD5(PlatformUtil.getAndroidID(s_activity)));
		data.append("\"]");

		return data.toString();
	}

	public static void record(String type, String extend) {

		JSONObject jo = new JSONObject();
		try {
			jo.put("type", type);
			jo.put("extend", extend);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (BaseSdk.instances == null || BaseSdk.instances.gameactivity == null) {
			// Held until a game activity exists; each object is formatted later with the activity
			// and the pid and pl current at flush time.
			synchronized (s_data) {
				s_data.add(jo);
			}
		} else {
			s_activity = BaseSdk.instances.gameactivity;
			// Flushing before formatting the new entry keeps the held entries ahead of it in
			// report order.
			checkCatch();
			String data = formatData(jo);
			HainaReport.getInstance().addRetention(data);
		}

	}

	public static void record(String type, String extend, String pl, String pid) {

		JSONObject jo = new JSONObject();
		try {
			jo.put("type", type);
			jo.put("extend", extend);
			jo.put("pl", pl);
			jo.put("pid", pid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (BaseSdk.instances == null || BaseSdk.instances.gameactivity == null) {
			synchronized (s_data) {
				s_data.add(jo);
			}
		} else {
			s_activity = BaseSdk.instances.gameactivity;
			checkCatch();
			String data = formatData(jo);
			HainaReport.getInstance().addRetention(data);
		}

	}

	private static void checkCatch() {
		synchronized (s_data) {
			// Formatting happens inside the lock, so a concurrent record that has to queue waits
			// until the flush finishes.
			if (s_data.size() == 0)
				return;
			for (int i = 0; i < s_data.size(); i++) {
				JSONObject jo = s_data.get(i);
				String data = formatData(jo);
				HainaReport.getInstance().addRetention(data);
			}
			// Cleared after every held entry has been handed to HainaReport.
			s_data.clear();
		}
	}
}
