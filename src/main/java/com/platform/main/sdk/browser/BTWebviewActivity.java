/*
 * Opens the "url" from the "prms" JSON extra in a full-screen WebView built by InnerBrowser. Back
 * presses walk the page history, and the WebView pauses and resumes with the activity. Activity
 * results go to InnerBrowser.onFileResult.
 */
package com.platform.main.sdk.browser;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import com.platform.unitils.InnerBrowser;

import org.json.JSONObject;

/** Full-screen web page: extra "prms" is a JSON string whose "url" it opens. */
public class BTWebviewActivity extends Activity {
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String url;
		try {
			// A missing extra, text that is not JSON, or a missing "url" key all throw here. The
			// activity then finishes before any view is set.
			url = new JSONObject(getIntent().getStringExtra("prms")).getString("url");
		} catch (Exception e) {
			finish();
			return;
		}
		// The title feature must be requested before setContentView, otherwise the platform
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		webView = InnerBrowser.createWebView(this);
		setContentView(webView);
		webView.loadUrl(url);
	}

	@Override
	public void onBackPressed() {
		// webView stays null when onCreate finished early, which is why this callback and the
		// others check it.
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (webView != null) {
			webView.onPause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (webView != null) {
			webView.onResume();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		InnerBrowser.onFileResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		if (webView != null) {
			webView.destroy();
		}
		super.onDestroy();
	}
}
