/*
 * Checks the crash-reporting path: uncaught exceptions, submitBug, BTLog.e error logs and dump
 * files from an earlier run all end up as reports at CrashServer, a local endpoint started before
 * each test. Reports arrive asynchronously, so reports polls the collected list by name. Each test
 * message carries System.nanoTime, which keeps it apart from reports of other tests and from the
 * held-back repeat rule that isBugNeedSend applies.
 */
package newsdk.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.Base64;

import com.platform.standin.CrashServer;
import com.platform.testsupport.Game;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BuglyReportTest {

	@Before
	public void setUp() {
		CrashServer.start();
	}

	/** Reports named name, waiting up to 5 s for the first one. */
	private static List<Map<String, String>> reports(String name) {
		// Polls up to 250 times with 20 ms passes and stops after the first pass that finds a
		// match, returning every match seen then. When nothing arrives the list is empty and
		// get(0) fails the test. The list is read under its own lock because the server adds to it
		// from another thread.
		List<Map<String, String>> found = new ArrayList<>();
		for (int i = 0; i < 250 && found.isEmpty(); i++) {
			Game.pass(20);
			synchronized (CrashServer.reports) {
				for (Map<String, String> r : CrashServer.reports) {
					if (name.equals(r.get("name"))) {
						found.add(r);
					}
				}
			}
		}
		return found;
	}

	@Test
	public void uncaughtExceptionSendsCrashInfoDeviceInfoAndLogOnceForTheSameMessage() throws Exception {
		Game.start();
		BaseSdk sdk = Game.sdk();
		// These keys are added to later reports, as the roleId and server checks show.
		sdk.setCrashInfo(new JSONObject("{\"roleId\":\"r7\",\"server\":\"s2\"}"));
		// No restart (System.exit) and no earlier handlers; the worker's final rethrow only prints.
		sdk.mIsRestartApp = false;
		// Start-up installs this handler as the default, which is why the cast holds.
		BaseSdk.DefaultExceptionHandler handler = (BaseSdk.DefaultExceptionHandler) Thread.getDefaultUncaughtExceptionHandler();
		handler.oldHandler = null;
		Thread.setDefaultUncaughtExceptionHandler(null);

		String msg = "boom-" + System.nanoTime();
		// The exception message becomes the report's name, so reports(msg) finds it.
		handler.uncaughtException(Thread.currentThread(), new IllegalStateException(msg));
		Map<String, String> r = reports(msg).get(0);
		assertEquals("r7", r.get("roleId"));
		assertEquals("s2", r.get("server"));
		assertEquals("java", r.get("env"));
		assertEquals("android", r.get("os"));
		assertEquals("demo", r.get("gn"));
		// The uuid in the report matches the one BaseSdk hands out.
		assertEquals(BaseSdk.getUuid(null), r.get("uuid"));
		assertNotNull(r.get("Model"));
		assertEquals("", r.get("detail")); // no logcat under Robolectric

		// The same message again: not sent; the game leaves and its process is killed.
		handler.uncaughtException(Thread.currentThread(), new IllegalStateException(msg));
		// A pause of 500 ms gives a second report time to arrive before the count is checked.
		Game.pass(500);
		assertEquals(1, reports(msg).size());
		assertTrue(Game.activity().isFinishing());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void submitBugAndBTLogErrorReachTheCrashEndpoint() throws Exception {
		Game.start();
		String bug = "bug-" + System.nanoTime();
		// env and detail from the request are kept, while gn, uuid and Model are added by the SDK.
		Game.sdk().submitBug(new JSONObject().put("name", bug).put("env", "lua").put("detail", "trace"));
		Map<String, String> r = reports(bug).get(0);
		assertEquals("lua", r.get("env"));
		assertEquals("trace", r.get("detail"));
		assertEquals("demo", r.get("gn"));
		assertEquals(BaseSdk.getUuid(null), r.get("uuid"));
		assertNotNull(r.get("Model"));

		String err = "err-" + System.nanoTime();
		// An error log is reported too, marked as Java on Android.
		BTLog.e("Tag", err);
		r = reports(err).get(0);
		assertEquals("java", r.get("env"));
		assertEquals("android", r.get("os"));
		assertNotNull(r.get("Model"));
	}

	@Test
	public void crashFilesOfAnEarlierRunAreSentAndRemovedAtStart() throws Exception {
		// A bare activity supplies a context for finding the dump folder before the game starts,
		// as a previous run would have left it.
		Activity earlier = Robolectric.buildActivity(Activity.class).get();
		File dir = new File(BuglyReport.getBuglyDir(earlier));
		String name = "dump-" + System.nanoTime() + ".dmp";
		// Raw bytes, including 0xff, so the check proves detail is the Base64 (NO_WRAP) form of
		// the file's exact content.
		byte[] dump = {0, 1, 2, (byte) 0xff, 'M', 'D'};
		File file = new File(dir, name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(dump);
		}

		// Start-up sends each leftover file with its file name as the report name and env
		// "native".
		Game.start();
		Map<String, String> r = reports(name).get(0);
		assertEquals("native", r.get("env"));
		assertEquals(Base64.encodeToString(dump, Base64.NO_WRAP), r.get("detail"));
		// The file may be deleted a little after its upload, so this waits up to 50 × 20 ms = 1 s.
		for (int i = 0; i < 50 && file.exists(); i++) {
			Game.pass(20);
		}
		assertFalse(file.exists());
		// The SD-card path the SDK reports is this same dump folder.
		assertEquals(dir.getAbsolutePath(), BaseSdk.getSDCardPath(null));
	}

	@Test
	public void onlyTheSameMessageTwiceInARowIsHeldBack() {
		Game.start();
		Activity act = Game.activity();
		String a = "a-" + System.nanoTime();
		// Only a message equal to the one just before it is held back: a, a gives true then false;
		// b clears that, so a is sent again. null is treated like any message, true the first time
		// and false when repeated.
		assertTrue(BuglyReport.isBugNeedSend(act, a));
		assertFalse(BuglyReport.isBugNeedSend(act, a));
		assertTrue(BuglyReport.isBugNeedSend(act, "b"));
		assertTrue(BuglyReport.isBugNeedSend(act, a));
		assertTrue(BuglyReport.isBugNeedSend(act, null));
		assertFalse(BuglyReport.isBugNeedSend(act, null));
	}
}
