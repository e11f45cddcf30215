/*
 * Gets a square picture for the engine from the camera or a picker. start either asks for camera
 * permission, opens the camera writing to a cache file through FileProvider, or opens a picker.
 * The host activity must forward onRequestPermissionsResult and onActivityResult here. Each
 * result, success or failure, ends in finish, which sends one callback.
 */
package com.platform.unitils;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;

import newsdk.activity.CropImageActivity;

/**
 * Takes (camera, type "1") or picks (any other type) a picture for CropImageActivity, crops its
 * centre square, saves it as a PNG and sends its path to the engine (ActionType 36, "path").
 * Every entry point gets the activity that received the call, so results for the game activity
 * (other request codes) are passed over.
 */
public class CropImageView {
	/**
	 * These differ from Imager.CODE_PICK_IMAGE (38794), so one result can be handed to both
	 * classes and only the matching class acts on it.
	 */
	public static final int CODE_CAMERA_PERMISSION = 38791;
	public static final int CODE_TAKE_PHOTO = 38792;
	public static final int CODE_PICK_PHOTO = 38793;
	private static CropImageView instance;
	private Activity activity;

	public static CropImageView getInstacne(Activity activity) {
		if (instance == null) {
			instance = new CropImageView();
		}
		// Replaced on every call, so results are handled with the activity passed most recently.
		instance.activity = activity;
		return instance;
	}

	public void start(String type) {
		if ("1".equals(type)) {
			if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
				openCamera();
			} else {
				ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, CODE_CAMERA_PERMISSION);
			}
		} else {
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType("image/*");
			// Falls back to GET_CONTENT when no app handles ACTION_PICK for images.
			if (intent.resolveActivity(activity.getPackageManager()) == null) {
				intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
			}
			startForResult(intent, CODE_PICK_PHOTO);
		}
	}

	private File photoFile() {
		// A fixed name, so each camera photo overwrites the last.
		return new File(activity.getCacheDir(), "crop_camera.jpg");
	}

	private void openCamera() {
		try {
			// The authority comes from the manifest's provider entry. Without that entry the
			// lookup throws, and the catch reports no image.
			String authority = activity.getPackageManager()
					.getProviderInfo(new ComponentName(activity, FileProvider.class), 0).authority;
			Uri uri = FileProvider.getUriForFile(activity, authority, photoFile());
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			// Lets the camera app write to the cache file through the content URI.
			intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
			startForResult(intent, CODE_TAKE_PHOTO);
		} catch (Exception e) {
			e.printStackTrace();
			finish(null);
		}
	}

	private void startForResult(Intent intent, int code) {
		try {
			activity.startActivityForResult(intent, code);
		} catch (Exception e) {
			e.printStackTrace();
			finish(null);
		}
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode != CODE_CAMERA_PERMISSION) {
			return;
		}
		// An empty result, as when the request is interrupted, counts as a denial.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			openCamera();
		} else {
			finish(null);
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != CODE_TAKE_PHOTO && requestCode != CODE_PICK_PHOTO) {
			return;
		}
		Bitmap bitmap = null;
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == CODE_TAKE_PHOTO) {
				// The camera returns no image in data; it wrote to the file given as EXTRA_OUTPUT.
				bitmap = BitmapFactory.decodeFile(photoFile().getAbsolutePath());
			} else if (data != null && data.getData() != null) {
				bitmap = Imager.decode(activity, data.getData());
			}
		}
		String path = null;
		if (bitmap != null) {
			// Takes the centred square. For example, 4000×3000 gives side 3000, x offset
			// (4000−3000)/2 = 500 and y offset 0.
			int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
			Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
			// A failed save leaves path null, which finish reports as errornu 1.
			path = Imager.savePng(activity, square, "crop");
		}
		finish(path);
	}

	/** Tells the engine (null path: errornu 1) and closes CropImageActivity. */
	private void finish(String path) {
		Imager.send("36", path);
		if (activity instanceof CropImageActivity) {
			activity.finish();
		}
	}
}
