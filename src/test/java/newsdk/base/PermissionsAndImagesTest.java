/*
 * Checks image jobs and runtime permissions. Picking, capturing and cropping pictures save PNGs
 * that are reported to the engine under actions 34, 35 and 36 with the saved path. Permission
 * checks and requests are answered or reported, and a refusal pauses further requests for a while.
 * APK installs ask for storage access and then install through the FileProvider. picture serves a
 * generated PNG from the shadow content resolver, assertPicture decodes the saved file to check
 * its size, and requested matches the first permission and request code of the last request.
 */
package newsdk.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.widget.Button;

import com.platform.sdklib.R;
import com.platform.testsupport.Game;
import com.platform.unitils.BTPermissions;
import com.platform.unitils.PlatformType;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;

import newsdk.activity.CropImageActivity;
import newsdk.dispatcher.SDKDispatcher;

@RunWith(RobolectricTestRunner.class)
public class PermissionsAndImagesTest {
	private static final String CAMERA = Manifest.permission.CAMERA;
	private static final String READ = Manifest.permission.READ_EXTERNAL_STORAGE;
	private static final int DENIED = PackageManager.PERMISSION_DENIED;
	private SDKDispatcher sdk;
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		// androidx's FileProvider caches its roots statically, but each test has new data folders.
		Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
		cache.setAccessible(true);
		((Map<?, ?>) cache.get(null)).clear();
		Game.start();
		sdk = Game.sdk();
		activity = Game.activity();
		// Clearing after start drops start-up callbacks, so waits only see answers to the test's
		// own calls.
		Game.clear();
	}

	private static JSONObject json(String text) throws Exception {
		return new JSONObject(text);
	}

	/** A content Uri that reads as a PNG of that size. */
	private static Uri picture(String name, int w, int h) {
		// A blank bitmap of w × h compressed to PNG, so the SDK reads an image of known size from
		// that content Uri.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		Uri uri = Uri.parse("content://media/external/images/media/" + name);
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
				.registerInputStream(uri, new ByteArrayInputStream(out.toByteArray()));
		return uri;
	}

	/** The PNG the callback names, checked for its size. */
	private static void assertPicture(JSONObject callback, int w, int h) {
		// errornu is checked first, so a failed job shows as that value and not as a missing
		// bitmap.
		assertEquals("0", callback.optString("errornu"));
		Bitmap saved = BitmapFactory.decodeFile(callback.optString("path"));
		assertTrue(callback.optString("path").endsWith(".png"));
		assertEquals(w, saved.getWidth());
		assertEquals(h, saved.getHeight());
	}

	private static boolean requested(ShadowActivity.PermissionsRequest request, String permission, int code) {
		// Null-safe, because the activity may not have requested anything yet.
		return request != null && request.requestCode == code && request.requestedPermissions[0].equals(permission);
	}

	@Test
	public void onClipImageSavesThePickedPictureSizedAndACancelFails() throws Exception {
		// A 40 × 30 picture requested at 8 × 6 is saved at exactly 8 × 6.
		sdk.onClipImage(json("{\"width\":8,\"height\":6}"));
		ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals("image/*", pick.intent.getType());
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture("1", 40, 30)));
		assertPicture(Game.waitFor("34", 2000), 8, 6);

		Game.clear();
		sdk.onClipImage(json("{}"));
		// A cancelled pick reports errornu "1".
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertEquals("1", Game.waitFor("34", 2000).optString("errornu"));
	}

	@Test
	public void captureScreenSavesTheGameViewAsPng() throws Exception {
		sdk.captureScreen(json("{}"));
		// The capture has the size of the game's decor view.
		assertPicture(Game.waitFor("35", 2000), activity.getWindow().getDecorView().getWidth(),
				activity.getWindow().getDecorView().getHeight());
	}

	private CropImageActivity openCrop(String type) throws Exception {
		// Type "2" picks from the gallery and type "1" uses the camera, as the two crop tests
		// show.
		sdk.openCropImageView(json("{\"type\":\"" + type + "\",\"width\":\"100\",\"height\":\"100\"}"));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(CropImageActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(CropImageActivity.class, intent).setup().get();
	}

	@Test
	public void openCropImageViewCropsAPickedPictureToItsCentreSquare() throws Exception {
		CropImageActivity crop = openCrop("2");
		Intent pick = shadowOf(crop).getNextStartedActivityForResult().intent;
		shadowOf(crop).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture("2", 30, 20)));
		// The centre square side is the shorter edge: 30 × 20 gives 20 × 20, and the requested 100
		// does not enlarge it.
		assertPicture(Game.waitFor("36", 2000), 20, 20);
		assertTrue(crop.isFinishing());
	}

	@Test
	public void cropWithTheCameraAsksItsPermissionAndUsesTheFileProvider() throws Exception {
		CropImageActivity crop = openCrop("1");
		ShadowActivity.PermissionsRequest request = shadowOf(crop).getLastRequestedPermission();
		assertEquals(CAMERA, request.requestedPermissions[0]);
		// A refused camera permission reports errornu "1" and closes the crop screen.
		crop.onRequestPermissionsResult(request.requestCode, new String[]{CAMERA}, new int[]{DENIED});
		assertEquals("1", Game.waitFor("36", 2000).optString("errornu"));
		assertTrue(crop.isFinishing());

		Game.clear();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
		crop = openCrop("1");
		ShadowActivity.IntentForResult take = shadowOf(crop).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, take.intent.getAction());
		Uri out = take.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The camera writes to crop_camera.jpg in the cache folder, shared through the
		// FileProvider.
		assertEquals("content://com.platform.sdklib.fileprovider/cache/crop_camera.jpg", out.toString());
		// The camera app writes the photo into the file behind that Uri.
		FileOutputStream photo = new FileOutputStream(new File(crop.getCacheDir(), "crop_camera.jpg"));
		Bitmap.createBitmap(12, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, photo);
		photo.close();
		// No result data is passed, because the photo is read from the output file; 12 × 16 crops
		// to 12 × 12.
		shadowOf(crop).receiveResult(take.intent, Activity.RESULT_OK, null);
		assertPicture(Game.waitFor("36", 2000), 12, 12);
	}

	@Test
	public void checkPermissionAnswersActionType32() throws Exception {
		sdk.checkPermission(json("{\"permission\":\"CAMERA\"}"));
		// Without the permission the answer is "1"; once granted it is "0" and names the
		// permission.
		assertEquals("1", Game.waitFor("32", 2000).optString("result"));
		Game.clear();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
		sdk.checkPermission(json("{\"permission\":\"CAMERA\"}"));
		JSONObject answer = Game.waitFor("32", 2000);
		assertEquals("0", answer.optString("result"));
		assertEquals("CAMERA", answer.optString("permission"));
	}

	@Test
	public void requestsAreNotMadeWithinTwoDaysOfARefusal() throws Exception {
		sdk.requestPermission(json("{\"permission\":\"CAMERA\"}"));
		// The first request uses request code 1.
		assertTrue(requested(shadowOf(activity).getLastRequestedPermission(), CAMERA, 1));

		long now = System.currentTimeMillis();
		// A refusal one day ago is within two days, so requestPermission, requestPermissions and
		// scan ask nothing and the last request stays the same object.
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putLong("refusePermission", now - 86400000L).commit();
		ShadowActivity.PermissionsRequest last = shadowOf(activity).getLastRequestedPermission();
		sdk.requestPermission(json("{\"permission\":\"RECORD_AUDIO\"}"));
		sdk.requestPermissions(activity);
		sdk.scan(json("{}"));
		assertSame(last, shadowOf(activity).getLastRequestedPermission());

		// Three days after a refusal the requests are made again, including camera and storage.
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putLong("refusePermission", now - 3 * 86400000L).commit();
		sdk.requestPermissions(activity);
		ShadowActivity.PermissionsRequest all = shadowOf(activity).getLastRequestedPermission();
		assertTrue(Arrays.asList(all.requestedPermissions).containsAll(Arrays.asList(CAMERA, READ)));
	}

	@Test
	public void requestsWithAContextThatIsNoActivityAskNothing() throws Exception {
		// An application context is not an activity, so no request is made.
		sdk.requestPermissions(activity.getApplicationContext());
		BTPermissions.requestMorePermissions(activity.getApplicationContext(), new String[]{CAMERA});
		assertNull(shadowOf(activity).getLastRequestedPermission());
	}

	@Test
	public void aPermissionResultIsReportedAndARefusalStartsThePause() throws Exception {
		int platformType = PlatformType.platformType;
		try {
			// platformType is set to 0 while handling the result and restored afterwards.
			PlatformType.platformType = 0;
			sdk.onRequestPermissionsResult(1, new String[]{CAMERA}, new int[]{DENIED});
		} finally {
			PlatformType.platformType = platformType;
		}
		// The camera refusal starts the pause, and the result is logged under BTSDK_JAVA with
		// result "1".
		assertFalse(sdk.shouldOpenPermission());
		boolean reported = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BTSDK_JAVA")) {
			reported |= item.msg.contains("addReportForRequestPermission-------data:[\"OnEventSDK||")
					&& item.msg.contains("|CAMERA|") && item.msg.contains("\\\"result\\\":\\\"1\\\"");
		}
		assertTrue(reported);
	}

	@Test
	public void installApkAsksForStorageShowsTheDialogOnARefusalAndInstallsThroughTheFileProvider() throws Exception {
		File apk = new File(activity.getFilesDir(), "update.apk");
		// An empty file is enough, since only the intent is checked.
		new FileOutputStream(apk).close();
		sdk.installApk(json("{\"path\":\"" + apk.getAbsolutePath() + "\"}"));
		assertTrue(requested(shadowOf(activity).getLastRequestedPermission(), READ, BaseSdk.CODE_FOR_READ_PERMISSION));

		// Clearing lets the next started activity be the settings screen.
		shadowOf(activity).clearNextStartedActivities();
		sdk.onRequestPermissionsResult(BaseSdk.CODE_FOR_READ_PERMISSION, new String[]{READ}, new int[]{DENIED});
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		Button button = dialog.findViewById(R.id.gamesdk_alert_negative);
		button.performClick();
		assertFalse(dialog.isShowing());
		// The dialog's negative button opens the app's details settings.
		assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
		// Storage refusals start no pause.
		assertTrue(sdk.shouldOpenPermission());

		// Once granted, the APK opens through the FileProvider files path with read access
		// granted.
		sdk.onRequestPermissionsResult(BaseSdk.CODE_FOR_READ_PERMISSION, new String[]{READ}, new int[]{PackageManager.PERMISSION_GRANTED});
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("content://com.platform.sdklib.fileprovider/files/update.apk", install.getData().toString());
		assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
	}

	@Test
	public void scanWithoutTheCameraPermissionFailsWithActionType33() throws Exception {
		sdk.scan(json("{}"));
		// The scan first asks for the camera; a refusal answers action 33 with errornu "1".
		assertTrue(requested(shadowOf(activity).getLastRequestedPermission(), CAMERA, BaseSdk.CODE_FOR_CAMERA));
		sdk.onRequestPermissionsResult(BaseSdk.CODE_FOR_CAMERA, new String[]{CAMERA}, new int[]{DENIED});
		assertEquals("1", Game.waitFor("33", 2000).optString("errornu"));
	}
}
