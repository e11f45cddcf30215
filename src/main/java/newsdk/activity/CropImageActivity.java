/*
 * A bare activity hosting the image pick and crop: its first create starts CropImageView with the
 * intent's "type" extra, and it forwards activity results and permission results to
 * CropImageView.getInstacne(this).
 */
package newsdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.platform.unitils.CropImageView;

/**
 * Opened by BaseSdk.openCropImageView with extra "type" ("1" camera, otherwise the gallery);
 * CropImageView does the work and finishes it.
 */
public class CropImageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Skipped when restored from saved state, so recreation does not start the pick again.
		if (savedInstanceState == null) {
			CropImageView.getInstacne(this).start(getIntent().getStringExtra("type"));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		CropImageView.getInstacne(this).onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		CropImageView.getInstacne(this).onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
