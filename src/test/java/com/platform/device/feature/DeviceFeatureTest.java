/*
 * Robolectric tests of device queries made on a started game: notch reports with ActionType 99,
 * reported resolution and danger sizes in portrait and landscape with a cutout hidden or given to
 * the window, the accelerometer's name and vendor, and screenshot detection from media-store
 * inserts. The cutout helper sets the display's cutout and can write it into the window's insets;
 * Media replaces the media store so tests control its rows and change notices.
 */
package com.platform.device.feature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Insets;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.DisplayCutout;
import android.view.InsetsState;
import android.view.View;
import android.view.ViewRootImpl;

import com.platform.testsupport.Game;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;

import newsdk.base.BaseSdk;

@RunWith(RobolectricTestRunner.class)
public class DeviceFeatureTest {

	/** The screen gets this cutout; with toWindow the window is given it too (else it is hidden). */
	private static void cutout(DisplayCutout cutout, boolean toWindow) {
		// Without toWindow only the display knows the cutout, so the window's insets show none.
		shadowOf(ShadowDisplay.getDefaultDisplay()).setDisplayCutout(cutout);
		if (toWindow) {
			View decor = Game.activity().getWindow().getDecorView();
			ViewRootImpl root = decor.getViewRootImpl();
			InsetsState state = root.getInsetsController().getState();
			state.setDisplayCutout(cutout);
			state.setDisplayFrame(new Rect(0, 0, decor.getWidth(), decor.getHeight()));
			// Calls the view root's getWindowInsets(true) by reflection so the insets are worked
			// out again from the edited state.
			ReflectionHelpers.callInstanceMethod(root, "getWindowInsets", ClassParameter.from(boolean.class, true));
		}
	}

	private static List<String> notchReports() {
		// Requests a layout first so a pending pass can send its report, then keeps each 99
		// callback's isNotchHide and clears them, so the next call sees only newer reports.
		Game.activity().getWindow().getDecorView().requestLayout();
		List<String> found = new ArrayList<>();
		for (JSONObject params : Game.callbacks()) {
			if ("99".equals(params.optString("ActionType"))) {
				found.add(params.optString("isNotchHide"));
			}
		}
		Game.clear();
		return found;
	}

	private static JSONObject resolution() throws Exception {
		return new JSONObject(Game.sdk().getResolution(null));
	}

	private static JSONObject feature() throws Exception {
		return new JSONObject(BaseSdk.getDeviceFeature(null));
	}

	@Test
	public void notchIsReportedAtStartAndAgainOnlyWhenItFlips() throws Exception {
		// The device SDK is one for the process; make this start its first.
		ReflectionHelpers.setField(BTDeviceSDK.getInstance(), "notchState", 0);
		Game.start();
		// With no cutout the start reports "1" once; a second look finds nothing new.
		assertEquals(List.of("1"), notchReports());
		assertEquals(List.of(), notchReports());

		// An 80 px top cutout given to the window flips the report to "0", sent once.
		cutout(new DisplayCutout(Insets.of(0, 80, 0, 0), null, new Rect(400, 0, 680, 80), null, null), true);
		assertEquals(List.of("0"), notchReports());
		assertEquals(List.of(), notchReports());
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
	public void resolutionAndDangerSizesInPortrait() throws Exception {
		Game.start();
		JSONObject res = resolution();
		// 360x640 dp at xhdpi's factor of 2 gives 720x1280 px.
		assertEquals("720", res.getString("width"));
		assertEquals("1280", res.getString("height"));
		assertEquals("0", res.getString("errornu"));
		JSONObject f = feature();
		// 48 and 96 px are 24 dp and 48 dp at factor 2.
		assertEquals(48, f.getInt("statusBarHeight"));
		assertEquals(96, f.getInt("navigationBarHeight"));
		assertEquals(0, f.getInt("topDangerHeigth"));

		// A hidden notch takes the status bar's height off the long side.
		DisplayCutout c = new DisplayCutout(Insets.of(0, 80, 0, 30), null, new Rect(400, 0, 680, 80), null,
				new Rect(400, 1250, 680, 1280));
		cutout(c, false);
		// 1280 − 48 (status bar) = 1232.
		assertEquals("1232", resolution().getString("height"));
		assertEquals(0, feature().getInt("topDangerHeight"));

		// A shown one keeps the full size and is the top danger; without platform/device.json
		// the bottom stays 0.
		cutout(c, true);
		assertEquals("1280", resolution().getString("height"));
		f = feature();
		// 80 is the cutout's top inset, read under both key spellings.
		assertEquals(80, f.getInt("topDangerHeigth"));
		assertEquals(80, f.getInt("topDangerHeight"));
		assertEquals(0, f.getInt("bottomDangerHeight"));
		assertEquals(0, f.getInt("leftDangerWidth"));
		assertEquals(0, f.getInt("rightDangerWidth"));
	}

	@Test
	@Config(qualifiers = "w640dp-h360dp-land-xhdpi")
	public void resolutionAndDangerSizesInLandscape() throws Exception {
		Game.start();
		DisplayCutout c = new DisplayCutout(Insets.of(80, 0, 30, 0), new Rect(0, 300, 80, 420), null,
				new Rect(1250, 300, 1280, 420), null);
		cutout(c, false);
		JSONObject res = resolution();
		// In landscape the long side is the width: 1280 − 48 = 1232.
		assertEquals("1232", res.getString("width"));
		assertEquals("720", res.getString("height"));

		cutout(c, true);
		assertEquals("1280", resolution().getString("width"));
		JSONObject f = feature();
		// The left inset of 80 counts; the 30 px right cutout does not, as in the portrait bottom
		// case.
		assertEquals(80, f.getInt("leftDangerWidth"));
		assertEquals(0, f.getInt("topDangerHeigth"));
		assertEquals(0, f.getInt("rightDangerWidth"));
		assertEquals(0, f.getInt("bottomDangerHeight"));
	}

	@Test
	public void sensorInfoNamesTheAccelerometer() throws Exception {
		Game.start();
		JSONObject none = new JSONObject(Game.sdk().getSensorInfo(null));
		// With no accelerometer both fields are "".
		assertEquals("", none.getString("SensorName"));
		assertEquals("", none.getString("SensorVendor"));

		Sensor gyro = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
		Sensor accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(accel).setName("BMI160 Accelerometer");
		// The vendor is written straight into the sensor's field.
		ReflectionHelpers.setField(accel, "mVendor", "Bosch");
		SensorManager sm = Game.activity().getSystemService(SensorManager.class);
		// The gyroscope is added first, yet the answer is the accelerometer's, so the lookup goes
		// by sensor type, not order.
		shadowOf(sm).addSensor(gyro);
		shadowOf(sm).addSensor(accel);
		JSONObject info = new JSONObject(Game.sdk().getSensorInfo(null));
		assertEquals("BMI160 Accelerometer", info.getString("SensorName"));
		assertEquals("Bosch", info.getString("SensorVendor"));
	}

	/** The media store: rows newest first; an insert tells the observers. */
	public static class Media extends ContentProvider {
		/**
		 * Static, so the test clears it before registering the provider.
		 */
		static final List<ContentValues> rows = new ArrayList<>();

		@Override public boolean onCreate() { return true; }

		/**
		 * Returns only the projected columns, last insert first; selection and sort arguments are
		 * ignored.
		 */
		@Override public Cursor query(Uri uri, String[] projection, String s, String[] a, String order) {
			MatrixCursor cursor = new MatrixCursor(projection);
			for (int i = rows.size() - 1; i >= 0; i--) {
				Object[] row = new Object[projection.length];
				for (int j = 0; j < row.length; j++) row[j] = rows.get(i).get(projection[j]);
				cursor.addRow(row);
			}
			return cursor;
		}

		@Override public Uri insert(Uri uri, ContentValues values) {
			rows.add(values);
			// Ids count from 1 in insert order, and the notice names that item's Uri.
			Uri item = ContentUris.withAppendedId(uri, rows.size());
			getContext().getContentResolver().notifyChange(item, null);
			return item;
		}

		@Override public String getType(Uri uri) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	private static void image(String path, long addedSeconds) {
		ContentValues v = new ContentValues();
		v.put(MediaStore.Images.Media.DATA, path);
		v.put(MediaStore.Images.Media.DISPLAY_NAME, path.substring(path.lastIndexOf('/') + 1));
		// DATE_ADDED is in seconds, matching now below.
		v.put(MediaStore.Images.Media.DATE_ADDED, addedSeconds);
		Game.activity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
		Game.idle(); // the observer looks before the next insert
	}

	@Test
	public void systemScreenShotReportsNewScreenshotsWhileOpen() throws Exception {
		Media.rows.clear();
		// Registered under the "media" authority, which MediaStore's Uris use.
		Robolectric.setupContentProvider(Media.class, "media");
		Game.start();
		long now = System.currentTimeMillis() / 1000;
		image("/sdcard/Pictures/Screenshots/Screenshot_old.png", now); // before listening: unseen
		Game.sdk().systemScreenShot(new JSONObject("{\"isOpen\":\"1\"}"));
		Game.clear();

		image("/sdcard/Pictures/Screenshots/Screenshot_early.png", now - 100); // added long before
		// A fresh image whose path and name lack "Screenshot" is not reported either.
		image("/sdcard/DCIM/Camera/IMG_1.jpg", now + 1);
		// The short wait expects no "30" callback from either image.
		assertNull(Game.waitFor("30", 200));

		String shot = "/sdcard/Pictures/Screenshots/Screenshot_20240101.png";
		image(shot, now + 2);
		// A screenshot added after listening starts gives "30" with errornu "0" and its path.
		JSONObject got = Game.waitFor("30", 2000);
		assertEquals("0", got.getString("errornu"));
		assertEquals(shot, got.getString("path"));

		// After isOpen "0" a new screenshot brings no callback.
		Game.sdk().systemScreenShot(new JSONObject("{\"isOpen\":\"0\"}"));
		Game.clear();
		image("/sdcard/Pictures/Screenshots/Screenshot_20240102.png", now + 3);
		assertNull(Game.waitFor("30", 200));
	}
}
