/*
 * Declares the activity callbacks the game activity passes on: lifecycle steps, intents, results,
 * permissions, configuration and state saving, keys, focus and memory events.
 */
package newsdk.base;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

/**
 * The game activity's lifecycle calls, results and keys, forwarded to the dispatcher.
 */
public interface InterfaceActivity {
	/**
	 * The only call that receives the activity itself; later calls carry just their event data.
	 */
	void onCreate(Activity activity);

	void onStart();

	void onStop();

	void onPause();

	void onResume();

	void onRestart();

	void onDestroy();

	void onNewIntent(Intent intent);

	void onActivityResult(int requestCode, int resultCode, Intent data);

	void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

	void onConfigurationChanged(Configuration newConfig);

	void onSaveInstanceState(Bundle outState);

	/**
	 * Returns a boolean, as Activity.onKeyDown does.
	 */
	boolean onKeyDown(int keyCode, KeyEvent event);

	void onWindowFocusChanged(boolean hasFocus);

	void onLowMemory();

	void onTrimMemory(int level);
}
