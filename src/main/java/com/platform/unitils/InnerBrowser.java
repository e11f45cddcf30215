/*
 * Shows web pages over the game's activity content, one at a time in shown, and can load pages
 * early into hidden views kept by url. Open, preload, close and action calls all queue their view
 * work on the UI thread, so it runs in call order from any thread. A page's file chooser launches
 * an activity with REQUEST_FILE, and the host has to pass results to onActivityResult or
 * onFileResult so the page's waiting callback is answered. onPause and onResume reach the shown
 * view and every preloaded one.
 */
package com.platform.unitils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The in-game web view: a WebView added over the game's own view.
 * Keys: "url"; optional "x", "y", "width", "height" (pixels, full screen when absent);
 * doCustomWebViewAction: "action" back|forward|reload|load ("url")|js ("js").
 */
public class InnerBrowser {
	/** Request code of a page's file pick (input type=file). */
	public static final int REQUEST_FILE = 38790;

	/**
	 * Replaced whenever getInstacne is given a different activity (compared by identity), so shown
	 * and preloaded belong to one activity.
	 */
	private static InnerBrowser instance;
	/**
	 * Static and shared by all web views, so only one file pick can wait at a time.
	 */
	private static ValueCallback<Uri[]> fileCallback;

	private final Activity activity;
	private WebView shown;
	/**
	 * Hidden views that are loading or loaded, keyed by the exact url string; opening one removes
	 * it, so each view is either here or in shown.
	 */
	private final Map<String, WebView> preloaded = new HashMap<>();

	private InnerBrowser(Activity activity) {
		this.activity = activity;
	}

	public static synchronized InnerBrowser getInstacne(Activity activity) {
		if (instance == null || instance.activity != activity) {
			instance = new InnerBrowser(activity);
		}
		return instance;
	}

	/** A WebView that keeps links in itself and lets the page pick files through the activity. */
	public static WebView createWebView(final Activity activity) {
		WebView view = new WebView(activity);
		WebSettings settings = view.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		// A plain WebViewClient makes link navigations load inside this view instead of being
		// handed to another app.
		view.setWebViewClient(new WebViewClient());
		view.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, FileChooserParams params) {
				// An earlier pick still waiting gets null, so its page is answered before the new
				// callback replaces it.
				if (fileCallback != null) {
					fileCallback.onReceiveValue(null);
				}
				fileCallback = callback;
				try {
					activity.startActivityForResult(params.createIntent(), REQUEST_FILE);
					return true;
				} catch (Exception e) {
					// Nothing waits when the chooser cannot start; returning false tells the
					// WebView no chooser was shown.
					fileCallback = null;
					return false;
				}
			}
		});
		return view;
	}

	/** Hands a file pick's result to the page that asked; false when it is not one. */
	public static boolean onFileResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_FILE || fileCallback == null) {
			return false;
		}
		// Only the single data Uri is passed on: RESULT_OK with a Uri gives a one-element array,
		// while a cancel or empty data gives null.
		Uri picked = resultCode == Activity.RESULT_OK && data != null ? data.getData() : null;
		fileCallback.onReceiveValue(picked == null ? null : new Uri[]{picked});
		fileCallback = null;
		return true;
	}

	public void openCustomWebView(final JSONObject prms) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Already on the UI thread, so the close runs at once and the previous view is
				// removed before the new one is added.
				closeCustomWebView(null);
				String url = prms.optString("url");
				WebView view = preloaded.remove(url);
				if (view == null) {
					view = createWebView(activity);
					view.loadUrl(url);
				}
				// Width and height default to MATCH_PARENT, and x and y to 0;
				// {"width":600,"height":400,"x":100,"y":50} gives a 600x400 view whose top-left
				// corner is at (100,50).
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
						prms.optInt("width", ViewGroup.LayoutParams.MATCH_PARENT),
						prms.optInt("height", ViewGroup.LayoutParams.MATCH_PARENT));
				lp.leftMargin = prms.optInt("x");
				lp.topMargin = prms.optInt("y");
				activity.getWindow().addContentView(view, lp);
				shown = view;
			}
		});
	}

	/** Loads prms "url" now, unseen; openCustomWebView with that url shows it. */
	public void preloadFloatView(JSONObject prms) throws JSONException {
		// Read on the calling thread, so a missing url throws here before anything is queued.
		final String url = prms.getString("url");
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				WebView view = createWebView(activity);
				view.loadUrl(url);
				// Preloading the same url again destroys the older hidden view.
				WebView old = preloaded.put(url, view);
				if (old != null) {
					old.destroy();
				}
			}
		});
	}

	/** Removes the shown web view (prms unused). */
	public void closeCustomWebView(JSONObject prms) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (shown == null) {
					return;
				}
				WebView view = shown;
				// Cleared before removal, so later actions find no view while this one is torn
				// down.
				shown = null;
				if (view.getParent() instanceof ViewGroup) {
					((ViewGroup) view.getParent()).removeView(view);
				}
				view.destroy();
			}
		});
	}

	public void doCustomWebViewAction(final JSONObject prms) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (shown == null) {
					return;
				}
				// optString gives "" for a missing action, which matches no branch, so nothing
				// happens.
				String action = prms.optString("action");
				if ("back".equals(action)) {
					shown.goBack();
				} else if ("forward".equals(action)) {
					shown.goForward();
				} else if ("reload".equals(action)) {
					shown.reload();
				} else if ("load".equals(action)) {
					shown.loadUrl(prms.optString("url"));
				} else if ("js".equals(action)) {
					shown.evaluateJavascript(prms.optString("js"), null);
				}
			}
		});
	}

	public void onPause() {
		if (shown != null) {
			shown.onPause();
		}
		for (WebView view : preloaded.values()) {
			view.onPause();
		}
	}

	public void onResume() {
		if (shown != null) {
			shown.onResume();
		}
		for (WebView view : preloaded.values()) {
			view.onResume();
		}
	}

	/**
	 * The boolean from onFileResult is dropped; every result is offered to the file pick.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		onFileResult(requestCode, resultCode, data);
	}
}
