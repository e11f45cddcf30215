/*
 * Hosts the dispatcher that SDKFactory names, as ExampleLauncher starts it through Robolectric.
 * onCreate builds the dispatcher and hands it this activity. Each later callback then reaches it
 * after the platform's own handling: lifecycle steps, new intents, activity and permission
 * results, configuration changes, saved state, focus and memory warnings.
 */
package com.platform.example;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import newsdk.base.BaseSdk;
import newsdk.base.SDKFactory;

/**
 * What a Unity game's own activity does with this layer: it creates the dispatcher that
 * SDKFactory names and forwards every lifecycle call, result and key to it.
 */
public class GameActivity extends Activity {
	private BaseSdk sdk;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// Whatever getDispatcherSDK returns is instantiated and cast to BaseSdk. Any failure,
			// such as a wrong type or an instantiation error, is rethrown unchecked, so the
			// activity fails in onCreate instead of running with a null sdk that every other
			// callback uses.
			sdk = (BaseSdk) SDKFactory.getDispatcherSDK(this).newInstance();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		sdk.onCreate(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		sdk.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		sdk.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
		sdk.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		sdk.onResume();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		sdk.onRestart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		sdk.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		sdk.onNewIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		sdk.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		sdk.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		sdk.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		sdk.onSaveInstanceState(outState);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The dispatcher sees each key first. The platform's default handling, such as back
		// closing the activity, runs only when the dispatcher returns false.
		return sdk.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		sdk.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		sdk.onLowMemory();
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		sdk.onTrimMemory(level);
	}
}
