/*
 * Tests tracking reports sent through HainaReport to the local TrackServer. SDK calls such as
 * retention, launch and destroy tracking, permission reports and markTag make records that are
 * queued, stored in the DBCipherManager database, and posted with data, ids, appId and an MD5
 * signature c. Confirmed rows are then expected to leave the database. TrackServer.received
 * accumulates across tests, so each test notes a starting index and looks for runId-tagged
 * markers. Helpers read HainaReport's private fields by reflection (insertBean, isSending,
 * isTimeOffset, dbCipherManager). Some tests reset the static time offset or swap the store to
 * force the calibration and retry paths.
 */
package com.platform.main.sdk.haina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.platform.example.ExampleLauncher;
import com.platform.pi.manager.ContentManager;
import com.platform.standin.TrackServer;
import com.platform.testsupport.Game;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.Vector;

import newsdk.base.BaseSdk;
import newsdk.base.GameConfigObject;
import newsdk.base.PIHelper;
import newsdk.base.PlatformUtil;
import newsdk.dispatcher.SDKDispatcher;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ExampleLauncher.ReportedMemory.class)
public class HainaTrackingTest {
	private SDKDispatcher sdk;
	private Application app;
	/**
	 * A base-36 nanoTime per test instance makes every marker unique, so posts from other tests or
	 * earlier starts never match.
	 */
	private final String runId = Long.toString(System.nanoTime(), 36);

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Game.start();
		sdk = Game.sdk();
		// The delayed setup (HainaReport.init, then PIHelper.onCreate) runs on a timer.
		long end = System.currentTimeMillis() + 10000;
		// Waits up to 10 s of wall time for the application context to be set, passing 50 ms of
		// game time per turn.
		while (ContentManager.getInstance().getContext() != app && System.currentTimeMillis() < end) {
			Game.pass(50);
		}
		assertTrue(ContentManager.getInstance().getContext() == app);
	}

	private static Field field(String name) throws Exception {
		Field f = HainaReport.class.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	/**
	 * Waits until nothing is queued, stored or being sent, and no post came for a while: the reports
	 * of earlier starts share the time offset.
	 */
	private void waitUntilQuiet() throws Exception {
		HainaReport r = HainaReport.getInstance();
		long end = System.currentTimeMillis() + 15000;
		int posts = -1;
		// The loop repeats while the post count changed since the last turn, the queue is
		// non-empty, a send is in flight, or stored rows remain. posts starts at -1, so the first
		// turn always runs. The loop ends only after a full 300 ms pass brings no new post.
		while (posts != TrackServer.received.size() || !((Vector<?>) field("insertBean").get(r)).isEmpty()
				|| field("isSending").getBoolean(r) || !new DBCipherManager(app).queryAllData().isEmpty()) {
			posts = TrackServer.received.size();
			// Gives up with a failed assert after 15 s of wall time.
			assertTrue(System.currentTimeMillis() < end);
			Game.pass(300);
		}
	}

	/** Index in TrackServer.received, from index from on, of the first post whose data holds marker. */
	private static int waitForData(int from, String marker) {
		long end = System.currentTimeMillis() + 20000;
		do {
			// Rescans the whole tail from the caller's index each turn, since posts may arrive out
			// of order relative to the markers.
			for (int i = from; i < TrackServer.received.size(); i++) {
				String data = TrackServer.received.get(i).get("data");
				if (data != null && data.contains(marker)) {
					return i;
				}
			}
			Game.pass(50);
		} while (System.currentTimeMillis() < end);
		throw new AssertionError("not sent: " + marker);
	}

	/** The stored row id a post gave the item holding marker. */
	private static int idOf(Map<String, String> post, String marker) throws Exception {
		JSONArray items = new JSONArray(post.get("data"));
		// ids is a comma list with one row id per item of the data array, in the same order. For
		// example, data ["x","y"] with ids "7,8" gives 8 for a marker inside "y".
		String[] ids = post.get("ids").split(",");
		assertEquals(items.length(), ids.length);
		for (int i = 0; i < items.length(); i++) {
			if (items.getString(i).contains(marker)) {
				return Integer.parseInt(ids[i]);
			}
		}
		throw new AssertionError(marker);
	}

	/** The item holding marker in post at of TrackServer.received. */
	private static String item(int at, String marker) throws Exception {
		JSONArray items = new JSONArray(TrackServer.received.get(at).get("data"));
		for (int i = 0; i < items.length(); i++) {
			if (items.getString(i).contains(marker)) {
				return items.getString(i);
			}
		}
		throw new AssertionError(marker);
	}

	private static int beanLogs() {
		int count = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			// Each matching log line is taken as one record made, so the count shows whether a
			// call recorded anything.
			if (item.msg.contains("HainaReport bean:")) {
				count++;
			}
		}
		return count;
	}

	@Test
	public void trackingCallsAreStoredCalibratedSentSignedAndDeleted() throws Exception {
		waitUntilQuiet();
		// Clearing the static isTimeOffset makes the report uncalibrated; getHainaServerTime is
		// then expected to return "-1".
		field("isTimeOffset").set(null, false);
		assertEquals("-1", sdk.getHainaServerTime(null));
		int from = TrackServer.received.size();

		sdk.retention(new JSONObject().put("content", "[\"ret-" + runId + "\"]"));
		sdk.sendLaunchTracking(new JSONObject().put("type", "Launch-" + runId).put("extend", "{\"lv\":3,\"q\":\"say \\\"hi\\\" \\\\ bye\"}").put("pl", "pl-" + runId).put("pid", "pid-" + runId));
		sdk.sendDestroyTracking(null);
		sdk.addReportForRequestPermission(new JSONObject().put("EventID", "perm-" + runId).put("extend", "{\"a\":1}"));

		// Pipes around the names match whole pipe-separated fields; the Destroy marker also
		// requires the pl field directly before "Destroy".
		String[] markers = { "ret-" + runId, "|Launch-" + runId + "|", "|pl-" + runId + "|Destroy|", "|perm-" + runId + "|" };
		int first = Integer.MAX_VALUE;
		for (String marker : markers) {
			int at = waitForData(from, marker);
			first = Math.min(first, at);
			Map<String, String> post = TrackServer.received.get(at);
			assertEquals("demo", post.get("appId"));
			assertTrue(idOf(post, marker) > 0);
			// The signed text joins appId, data, ids and r as key=value in that order without
			// separators, with the track key appended before hashing. With empty data and ids it
			// is "appId=demodata=ids=r=1demo_track_key".
			String signed = "appId=demodata=" + post.get("data") + "ids=" + post.get("ids") + "r=1";
			assertEquals(PlatformUtil.getMD5(signed + "demo_track_key"), post.get("c"));
		}
		// The first post after the reset only calibrates: no data, no ids, signed as sent.
		boolean calibrated = false;
		// Only posts before the first data post are checked, so calibration must come first.
		for (int i = from; i < first; i++) {
			Map<String, String> post = TrackServer.received.get(i);
			calibrated |= "".equals(post.get("data")) && "".equals(post.get("ids"))
					&& PlatformUtil.getMD5("appId=demodata=ids=r=1demo_track_key").equals(post.get("c"));
		}
		assertTrue(calibrated);
		// The stored content goes out with the server time put before its last character.
		assertTrue(item(waitForData(from, "ret-" + runId), "ret-" + runId).matches("ret-" + runId + "\\|\\d+"));
		// A JSON extend is kept beside the default fields; a record made before calibration gets its
		// stime from its ctime when sent.
		JSONObject extend = new JSONObject(item(waitForData(from, "|Launch-" + runId + "|"), "|Launch-" + runId + "|").split("\\|")[6]);
		assertEquals(3, extend.getInt("lv"));
		// The quotes and backslash in q must survive being packed into the pipe-separated item and
		// parsed back.
		assertEquals("say \"hi\" \\ bye", extend.getString("q"));
		assertEquals("release", extend.getString("Env"));
		// old holds language, ctime and stime, each ended by a semicolon.
		assertTrue(extend.getString("old").matches("language=.*;ctime=\\d+;stime=\\d+;"));
		// The Destroy record reuses the pid and pl of the launch record before it.
		String destroy = "|pl-" + runId + "|Destroy|";
		assertTrue(item(waitForData(from, destroy), destroy).startsWith("TakeSample|pid-" + runId + "|"));

		// Server time is in seconds, so it is compared with the local clock divided by 1000,
		// allowing 2 s of drift.
		long serverTime = Long.parseLong(sdk.getHainaServerTime(null));
		assertTrue(Math.abs(serverTime - System.currentTimeMillis() / 1000) <= 2);

		// Confirmed rows leave the database.
		waitUntilQuiet();
	}

	@Test
	public void recordBeforeTheGameActivityIsQueuedAndSentBeforeTheNextOne() throws Exception {
		int from = TrackServer.received.size();
		// With no BaseSdk instance the record counts as made before the game activity; the finally
		// restores it, because later calls and Game.sdk() read this field.
		BaseSdk.instances = null;
		try {
			sdk.sendLaunchTracking(new JSONObject().put("type", "Early-" + runId).put("extend", "plain-" + runId));
		} finally {
			BaseSdk.instances = sdk;
		}
		sdk.sendLaunchTracking(new JSONObject().put("type", "Late-" + runId));
		sdk.sendLaunchTracking(new JSONObject().put("type", "Broken-" + runId).put("extend", "{broken-" + runId));

		int early = idOf(TrackServer.received.get(waitForData(from, "|Early-" + runId + "|")), "|Early-" + runId + "|");
		int late = idOf(TrackServer.received.get(waitForData(from, "|Late-" + runId + "|")), "|Late-" + runId + "|");
		// The early record got the lower row id, so it was stored before the later one.
		assertTrue(early < late);
		// Extend text that is not a JSON object is left out.
		assertTrue(!item(waitForData(from, "|Early-" + runId + "|"), "|Early-" + runId + "|").contains("plain-" + runId));
		// So is extend text that starts as one but does not parse.
		assertTrue(!item(waitForData(from, "|Broken-" + runId + "|"), "|Broken-" + runId + "|").contains("broken-" + runId));
	}

	@Test
	public void withoutATrackKeyTheDefaultKeySigns() throws Exception {
		Map<String, String> config = GameConfigObject.getInstance().getProperties(Game.activity());
		// This is the shared config map, not a copy, so the key is put back in finally or later
		// tests would sign with the default.
		String key = config.remove("track_key");
		try {
			int from = TrackServer.received.size();
			sdk.retention(new JSONObject().put("content", "[\"nokey-" + runId + "\"]"));
			Map<String, String> post = TrackServer.received.get(waitForData(from, "nokey-" + runId));
			String signed = "appId=demodata=" + post.get("data") + "ids=" + post.get("ids") + "r=1";
			assertEquals(PlatformUtil.getMD5(signed + "YOUR_TRACK_KEY"), post.get("c"));
		} finally {
			config.put("track_key", key);
		}
	}

	@Test
	public void aFailedStoreIsTriedAgainAfterAPauseAndThenSent() throws Exception {
		waitUntilQuiet();
		Field manager = field("dbCipherManager");
		// Kept so the real store can be put back once the failures have been observed.
		final DBCipherManager stored = (DBCipherManager) manager.get(HainaReport.getInstance());
		// Tries counted per store loop: a timer of an earlier start may have set up a second one.
		final Map<Thread, Integer> tries = new java.util.concurrent.ConcurrentHashMap<>();
		// Every insert fails with -1, and each thread's tries are counted, so the store loop's
		// retry pace can be measured.
		manager.set(HainaReport.getInstance(), new DBCipherManager(app) {
			@Override
			public synchronized long insertData(HainaBean item) {
				tries.merge(Thread.currentThread(), 1, Integer::sum);
				return -1;
			}
		});
		int from = TrackServer.received.size();
		sdk.retention(new JSONObject().put("content", "[\"full-" + runId + "\"]"));
		long end = System.currentTimeMillis() + 10000;
		// Waits up to 10 s for the first failed try before timing the retries.
		while (tries.isEmpty()) {
			assertTrue(System.currentTimeMillis() < end);
			Game.pass(20);
		}
		long start = System.currentTimeMillis();
		Game.pass(1500);
		// With the real store back, the record can be stored and then sent.
		manager.set(HainaReport.getInstance(), stored);
		// A try at most each second: not a loop that tries again at once.
		assertTrue("tries: " + tries, java.util.Collections.max(tries.values()) <= 2 + (System.currentTimeMillis() - start) / 1000);
		waitForData(from, "full-" + runId);
	}

	@Test
	public void aSampleMadeBeforeCalibrationGetsItsServerTimeWhenSent() throws Exception {
		waitUntilQuiet();
		HainaReport r = HainaReport.getInstance();
		// Held as if a post were in flight, the record is stored uncalibrated and not sent.
		field("isSending").set(r, true);
		field("isTimeOffset").set(null, false);
		sdk.sendLaunchTracking(new JSONObject().put("type", "Skew-" + runId));
		long end = System.currentTimeMillis() + 10000;
		while (new DBCipherManager(app).queryAllData().isEmpty()) {
			assertTrue(System.currentTimeMillis() < end);
			Game.pass(50);
		}
		// A fixed offset of 1000 makes the expected gap exact: the Skew record's stime must be its
		// ctime plus 1000.
		HainaReport.timeOffset = 1000;
		field("isTimeOffset").set(null, true);
		field("isSending").set(r, false);
		int from = TrackServer.received.size();
		// A new record starts a send, which also posts the Skew row stored while sending was held.
		sdk.sendLaunchTracking(new JSONObject().put("type", "Next-" + runId));

		String old = new JSONObject(item(waitForData(from, "|Skew-" + runId + "|"), "|Skew-" + runId + "|").split("\\|")[6]).getString("old");
		java.util.regex.Matcher times = java.util.regex.Pattern.compile("ctime=(\\d+);stime=(\\d+);").matcher(old);
		assertTrue(old, times.find());
		assertEquals(1000, Long.parseLong(times.group(2)) - Long.parseLong(times.group(1)));
	}

	@Test
	public void emptyPartsOrAShortMessageRecordNothing() throws Exception {
		String host = "http://127.0.0.1:" + TrackServer.PORT;
		String msg = "[\"x-" + runId + "\"]";
		int before = beanLogs();
		// Empty host, empty appId and empty key each make addRetention record nothing.
		HainaReport.getInstance().addRetention("", "demo", "demo_track_key", msg);
		HainaReport.getInstance().addRetention(host, "", "demo_track_key", msg);
		HainaReport.getInstance().addRetention(host, "demo", "", msg);
		sdk.retention(new JSONObject().put("content", ""));
		// Neither empty content nor the one-character "[" makes a record.
		sdk.retention(new JSONObject().put("content", "["));
		assertEquals(before, beanLogs());

		// The shortest accepted content, "[]", makes exactly one record.
		sdk.retention(new JSONObject().put("content", "[]"));
		assertEquals(before + 1, beanLogs());
	}

	@Test
	public void markTagRecordsOnePerformanceSampleWithItsTag() throws Exception {
		// The fps is set before the tag, so the sample taken at markTag carries 42.
		sdk.getFPS(new JSONObject().put("fps", "42"));
		int from = TrackServer.received.size();

		sdk.markTag(new JSONObject().put("tag", "boss-" + runId));

		String[] fields = item(waitForData(from, "boss-" + runId), "boss-" + runId).split("\\|");
		// Field 8 of the item holds the event name and field 6 the sample JSON.
		assertEquals("MarkTag", fields[8]);
		JSONObject sample = new JSONObject(fields[6]);
		assertEquals("boss-" + runId, sample.getString("tag"));
		// Readings are strings, with mem formatted to two decimal places.
		assertEquals("51.00", sample.getString("mem"));
		assertEquals("77", sample.getString("battery"));
		assertEquals("36", sample.getString("temp"));
		assertEquals(42, sample.getInt("fps"));
		assertTrue(sample.has("cpu"));

		// onDestroy unregisters the battery receiver, once however often it is called.
		int receivers = batteryReceivers();
		// The second call must not unregister anything further: the count drops by exactly one.
		PIHelper.onDestroy();
		PIHelper.onDestroy();
		assertEquals(receivers - 1, batteryReceivers());
	}

	private int batteryReceivers() {
		int count = 0;
		// Counts registered receivers whose filter includes ACTION_BATTERY_CHANGED.
		for (ShadowApplication.Wrapper w : Shadows.shadowOf(app).getRegisteredReceivers()) {
			count += w.intentFilter.hasAction(Intent.ACTION_BATTERY_CHANGED) ? 1 : 0;
		}
		return count;
	}
}
