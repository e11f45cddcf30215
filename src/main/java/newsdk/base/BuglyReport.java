package newsdk.base;

import android.app.Activity;
import android.util.Base64;

import com.bt.http.HttpClient;
import com.bt.http.HttpParams;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Iterator;

/**
 * Crash and bug reports to crashHost + "/index.php", posted off the UI thread.
 * Never logs through BTLog.e: that would report again.
 */
public class BuglyReport {
	private static final String TAG = "BuglyReport";
	private final Activity activity;

	public BuglyReport(Activity activity) {
		this.activity = activity;
	}

	/** A Java error from BTLog.e: the params hold device info and the message already. */
	public void submitJavaBug(final JSONObject param) {
		new Thread(new Runnable() {
			public void run() {
				HttpParams datas = new HttpParams();
				putAll(datas, param);
				post(datas);
			}
		}).start();
	}

	/** The game's report, with device info and uuid; the game's own keys win. */
	public void submitBug(final JSONObject prms) {
		new Thread(new Runnable() {
			public void run() {
				HttpParams datas = new HttpParams();
				putAll(datas, PlatformUtil.getDeviceInfo(activity));
				datas.put("os", "android");
				datas.put("gn", GameConfigObject.getInstance().get("gn"));
				datas.put("uuid", PlatformUtil.getUuid(activity));
				putAll(datas, prms);
				post(datas);
			}
		}).start();
	}

	/** Sends each crash file an earlier run left in the bugly folder, then deletes it. */
	public void checkLogFile() {
		final File[] files = new File(getBuglyDir(activity)).listFiles();
		if (files == null || files.length == 0) {
			return;
		}
		new Thread(new Runnable() {
			public void run() {
				JSONObject device = PlatformUtil.getDeviceInfo(activity);
				for (File file : files) {
					if (!file.isFile()) {
						continue;
					}
					HttpParams datas = new HttpParams();
					putAll(datas, device);
					datas.put("os", "android");
					datas.put("gn", GameConfigObject.getInstance().get("gn"));
					datas.put("env", "native");
					datas.put("uuid", PlatformUtil.getUuid(activity));
					datas.put("name", file.getName());
					try {
						// Base64 (no wrap), as the file may be a binary dump.
						datas.put("detail", Base64.encodeToString(readAll(new FileInputStream(file)), Base64.NO_WRAP));
					} catch (Exception e) {
						BTLog.w(TAG, "read " + file + ": " + e);
						continue;
					}
					if (post(datas) && !file.delete()) {
						BTLog.w(TAG, "cannot delete " + file);
					}
				}
			}
		}).start();
	}

	/** The folder the game's crash files go to (made when missing). */
	public static String getBuglyDir(Activity act) {
		File base = act.getExternalFilesDir(null);
		if (base == null) {
			base = act.getFilesDir();
		}
		File dir = new File(base, "bugly");
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	/** False when msg is the message reported last time, so one crash is not sent twice in a row. */
	public static synchronized boolean isBugNeedSend(Activity act, String msg) {
		String hash = String.valueOf(String.valueOf(msg).hashCode());
		if (hash.equals(PlatformUtil.readSharedPreferences(act, BaseSdk.BUGLY_HASH))) {
			return false;
		}
		PlatformUtil.setSharedPreferences(act, BaseSdk.BUGLY_HASH, hash);
		return true;
	}

	/** This process's recent log; "" when logcat cannot be read. */
	public static String getLogcat(Activity act) {
		Process p = null;
		try {
			p = new ProcessBuilder("logcat", "-d", "-v", "time", "-t", "500",
					"--pid=" + android.os.Process.myPid()).redirectErrorStream(true).start();
			String log = new String(readAll(p.getInputStream()), "UTF-8");
			return p.waitFor() == 0 ? log : "";
		} catch (Throwable e) {
			return "";
		} finally {
			if (p != null) {
				p.destroy();
			}
		}
	}

	private static byte[] readAll(InputStream in) throws java.io.IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	/** Each key of json into datas, as its text. */
	public static void putAll(HttpParams datas, JSONObject json) {
		if (json == null) {
			return;
		}
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			datas.put(key, json.optString(key));
		}
	}

	/** True when the crash endpoint took the report. */
	private static boolean post(HttpParams datas) {
		String host = GameConfigObject.getInstance().get("crashHost");
		if (host == null || "".equals(host)) {
			BTLog.w(TAG, "no crashHost, report dropped");
			return false;
		}
		try {
			HttpClient.defaultClient().httpPost(host + "/index.php", datas);
			return true;
		} catch (Exception e) {
			BTLog.w(TAG, "report not sent: " + e);
			return false;
		}
	}
}
