/*
 * Gets pictures for the engine. onClipImage opens a picker, and onActivityResult decodes the
 * chosen image, scales it if a size was given and saves it. captureScreen renders the window on
 * the UI thread and saves it. CropImageView also uses the static decode, savePng and send helpers.
 * The host activity must forward onActivityResult for pick results to arrive.
 */
package com.platform.unitils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import newsdk.base.LogUnitils;
import newsdk.base.SDKHelper;
import newsdk.easyndk.AndroidNDKHelper;

/**
 * Pictures for the engine: onClipImage picks one from the gallery (ActionType 34),
 * captureScreen draws the game's view (ActionType 35). Both save a PNG and send its "path".
 */
public class Imager {
	/**
	 * Differs from CropImageView's codes 38791–38793, so either class can receive the same
	 * forwarded results.
	 */
	public static final int CODE_PICK_IMAGE = 38794;
	private static Imager instance;
	private Activity activity;
	// Size asked by onClipImage ("width", "height"); 0 keeps the picture's own size.
	private int width;
	private int height;

	public static Imager getInstacne(Activity activity) {
		if (instance == null) {
			instance = new Imager();
		}
		// Replaced on every call; later results use this activity.
		instance.activity = activity;
		return instance;
	}

	public void onClipImage(JSONObject prms) {
		// A missing key or null prms gives 0, which leaves the picture unscaled.
		width = prms == null ? 0 : prms.optInt("width");
		height = prms == null ? 0 : prms.optInt("height");
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		// Falls back to GET_CONTENT when no app handles ACTION_PICK for images.
		if (intent.resolveActivity(activity.getPackageManager()) == null) {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
		}
		try {
			activity.startActivityForResult(intent, CODE_PICK_IMAGE);
		} catch (Exception e) {
			e.printStackTrace();
			send("34", null);
		}
	}

	public void captureScreen(JSONObject prms) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				View view = activity.getWindow().getDecorView();
				String path = null;
				// Before layout the view's size is 0 and createBitmap would throw, so no image is
				// reported instead.
				if (view.getWidth() > 0 && view.getHeight() > 0) {
					Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
					view.draw(new Canvas(bitmap));
					path = savePng(activity, bitmap, "screen");
				}
				send("35", path);
			}
		});
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != CODE_PICK_IMAGE) {
			return;
		}
		String path = null;
		if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
			Bitmap bitmap = decode(activity, data.getData());
			if (bitmap != null) {
				// Both sides must be positive: width 200 with height 0 keeps the original size.
				// Scaling ignores aspect ratio, so 400×300 scaled to 100×100 is stretched.
				if (width > 0 && height > 0) {
					bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
				}
				path = savePng(activity, bitmap, "clip");
			}
		}
		send("34", path);
	}

	static Bitmap decode(Context context, Uri uri) {
		try {
			// Any failure, whether an unreadable URI or an exception, yields null. decodeStream
			// also gives null for data that is not an image.
			InputStream in = context.getContentResolver().openInputStream(uri);
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Writes the bitmap as a PNG in the app's files folder; its path, or null on failure. */
	static String savePng(Context context, Bitmap bitmap, String prefix) {
		// Millisecond timestamps keep successive saves from overwriting each other.
		File file = new File(context.getFilesDir(), prefix + "_" + System.currentTimeMillis() + ".png");
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				// When compress fails, finally still closes the stream before null is returned.
				if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
					return null;
				}
			} finally {
				out.close();
			}
			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** errornu 0 with "path", or 1 when there is no picture (cancelled or failed). */
	static void send(String actionType, String path) {
		LogUnitils.printLog("Imager " + actionType + " path=" + path);
		Map<String, Object> map = new HashMap<String, Object>();
		if (path != null) {
			map.put("path", path);
		}
		// A null path becomes errornu "1" with message "no image" and no path entry.
		JSONObject json = SDKHelper.callBack(actionType, path == null ? "1" : "0", path == null ? "no image" : "", map);
		// The result reaches the engine as a receiveCallBack message.
		AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", json);
	}
}
