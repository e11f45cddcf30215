/*
 * Drives the SDK dispatcher's web-view and video calls with JSON requests under Robolectric, then
 * checks the activities the game activity starts, the WebView attached to its content view and the
 * engine callbacks that come back. Each test starts a fresh game and clears the recorded
 * callbacks, so a wait only sees answers to its own requests. find walks a view tree to reach the
 * WebView or VideoView an activity built. nextVideo takes the next started activity, builds it as
 * the player and hands back the VideoView shadow whose listeners the tests fire. Started intents
 * are consumed in launch order, so the order of nextVideo calls must follow the order in which
 * videos start.
 */
package com.platform.unitils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.platform.main.sdk.browser.BTWebviewActivity;
import com.platform.main.sdk.video.PlayVideoActivity;
import com.platform.testsupport.Game;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

import newsdk.dispatcher.SDKDispatcher;

@RunWith(RobolectricTestRunner.class)
public class WebAndVideoTest {
	/**
	 * Controller of the running game activity, kept so a test can pause and resume it around the
	 * SDK's views.
	 */
	private ActivityController<?> game;
	private SDKDispatcher sdk;

	@Before
	public void setUp() {
		game = Game.start();
		sdk = Game.sdk();
		// Clearing after start drops callbacks sent during start-up, so a later wait cannot be
		// satisfied by them.
		Game.clear();
	}

	private static JSONObject json(String text) throws Exception {
		return new JSONObject(text);
	}

	/**
	 * Depth-first search that checks a view before its children and children in index order,
	 * returning the first match or null. For a content FrameLayout holding a TextView then a
	 * WebView, the root and index 0 fail and the WebView at index 1 is returned.
	 */
	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private WebView shownWebView() {
		// Searches from the game's content root, so null means no in-game web view is attached,
		// which is how the tests tell exclusive pages and closed views apart.
		return find(Game.activity().findViewById(android.R.id.content), WebView.class);
	}

	/** Builds the PlayVideoActivity the game asked for; its VideoView's shadow. */
	private ShadowVideoView nextVideo(String path) {
		// getNextStartedActivity removes the intent it returns, so each call moves on to the next
		// video launch.
		Intent intent = shadowOf(Game.activity()).getNextStartedActivity();
		assertEquals(PlayVideoActivity.class.getName(), intent.getComponent().getClassName());
		// setup() runs create, start and resume, after which the player's VideoView exists and has
		// its path set.
		PlayVideoActivity player = Robolectric.buildActivity(PlayVideoActivity.class, intent).setup().get();
		// The static PVA must point at the player just built, because later steps send touches and
		// back presses through it.
		assertEquals(player, PlayVideoActivity.PVA);
		ShadowVideoView video = shadowOf(find(player.getWindow().getDecorView(), VideoView.class));
		assertEquals(path, video.getVideoPath());
		return video;
	}

	@Test
	public void exclusiveOpensTheWebActivityOtherwiseTheInGameViewShowsTheUrl() throws Exception {
		// With exclusive "1" the page gets its own activity and the game's content view stays
		// without a WebView, as the null check after it confirms.
		sdk.openCustomWebView(json("{\"url\":\"http://127.0.0.1/full\",\"exclusive\":\"1\"}"));
		Intent intent = shadowOf(Game.activity()).getNextStartedActivity();
		assertEquals(BTWebviewActivity.class.getName(), intent.getComponent().getClassName());
		BTWebviewActivity page = Robolectric.buildActivity(BTWebviewActivity.class, intent).setup().get();
		assertEquals("http://127.0.0.1/full", shadowOf(find(page.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl());
		assertNull(shownWebView());

		// The string "10" for x ends up as a left margin of 10 and the numeric width as 300; with
		// no height given the view fills the parent vertically.
		sdk.openCustomWebView(json("{\"url\":\"http://127.0.0.1/in\",\"x\":\"10\",\"width\":300}"));
		WebView view = shownWebView();
		assertEquals("http://127.0.0.1/in", shadowOf(view).getLastLoadedUrl());
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
		assertEquals(10, lp.leftMargin);
		assertEquals(300, lp.width);
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, lp.height);
	}

	@Test
	public void preloadedPageShowsLaterPauseResumeReachItAndCloseRemovesIt() throws Exception {
		// Preloading loads nothing into the game's content view yet, so no WebView is found there.
		sdk.CachedWebviewUrl(json("{\"url\":\"http://127.0.0.1/later\"}"));
		assertNull(shownWebView());
		// Pausing before the page is shown lets the test prove the shown view is the one made
		// earlier and that it received the pause.
		game.pause();
		sdk.openCustomWebView(json("{\"url\":\"http://127.0.0.1/later\"}"));
		WebView view = shownWebView();
		// Paused before it was shown: the preloaded view itself, not a new one.
		assertTrue(shadowOf(view).wasOnPauseCalled());
		assertEquals("http://127.0.0.1/later", shadowOf(view).getLastLoadedUrl());
		// Resuming the game reaches the same view, so the lifecycle is forwarded to the attached
		// page.
		game.resume();
		assertTrue(shadowOf(view).wasOnResumeCalled());

		// Closing both detaches the view and destroys it.
		sdk.closeCustomWebView(json("{}"));
		assertNull(shownWebView());
		assertTrue(shadowOf(view).wasDestroyCalled());
	}

	@Test
	public void actionsReachTheShownPage() throws Exception {
		sdk.openCustomWebView(json("{\"url\":\"http://127.0.0.1/a\"}"));
		WebView view = shownWebView();
		// Each action is checked on the same view object taken before the actions, so they all
		// reach the page that is shown.
		sdk.doCustomWebViewAction(json("{\"action\":\"load\",\"url\":\"http://127.0.0.1/b\"}"));
		assertEquals("http://127.0.0.1/b", shadowOf(view).getLastLoadedUrl());
		sdk.doCustomWebViewAction(json("{\"action\":\"js\",\"js\":\"go()\"}"));
		assertEquals("go()", shadowOf(view).getLastEvaluatedJavascript());
		sdk.doCustomWebViewAction(json("{\"action\":\"reload\"}"));
		assertEquals(1, shadowOf(view).getReloadInvocations());
		// The shadow reports history before the back action, and the test then expects exactly one
		// goBack call.
		shadowOf(view).setCanGoBack(true);
		sdk.doCustomWebViewAction(json("{\"action\":\"back\"}"));
		assertEquals(1, shadowOf(view).getGoBackInvocations());
	}

	@Test
	public void aPagesFilePickComesBackThroughTheGamesActivityResult() throws Exception {
		sdk.openCustomWebView(json("{\"url\":\"http://127.0.0.1/form\"}"));
		// One-slot array, because the lambda can only capture an effectively final local yet must
		// store the chosen files.
		final Uri[][] got = new Uri[1][];
		ValueCallback<Uri[]> callback = value -> got[0] = value;
		// FileChooserParams is abstract; this minimal form asks for a single file of any type
		// through ACTION_GET_CONTENT.
		WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
			public int getMode() { return MODE_OPEN; }
			public String[] getAcceptTypes() { return new String[0]; }
			public boolean isCaptureEnabled() { return false; }
			public CharSequence getTitle() { return null; }
			public String getFilenameHint() { return null; }
			public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("*/*"); }
		};
		// True means the page's chrome client took over the pick, which it then starts for a
		// result from the game activity.
		assertTrue(shadowOf(shownWebView()).getWebChromeClient().onShowFileChooser(shownWebView(), callback, params));
		Intent pick = shadowOf(Game.activity()).getNextStartedActivityForResult().intent;
		Uri file = Uri.parse("content://files/1");
		// The result is handed to the game activity, not to the web view, so the file reaches the
		// page's callback only through the game's result handling.
		shadowOf(Game.activity()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(file));
		assertEquals(file, got[0][0]);
	}

	@Test
	public void videoEndSkipAndFailureReachTheEngineAs12() throws Exception {
		sdk.playVideo(json("{\"path\":\"/data/v.mp4\"}"));
		// A completed video answers action 12 with errornu "0" and ends the player.
		nextVideo("/data/v.mp4").getOnCompletionListener().onCompletion(null);
		assertEquals("0", Game.waitFor("12", 1000).getString("errornu"));
		assertTrue(PlayVideoActivity.PVA.isFinishing());

		Game.clear();
		// With skip "1" a touch-up ends playback early and the answer carries errornu "-1".
		sdk.playVideo(json("{\"path\":\"/data/v.mp4\",\"skip\":\"1\"}"));
		nextVideo("/data/v.mp4");
		PlayVideoActivity.PVA.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		assertEquals("-1", Game.waitFor("12", 1000).getString("errornu"));

		Game.clear();
		sdk.playVideo(json("{\"path\":\"/data/bad.mp4\"}"));
		// A playback error is reported with errornu "1".
		nextVideo("/data/bad.mp4").getOnErrorListener().onError(null, 1, 0);
		assertEquals("1", Game.waitFor("12", 1000).getString("errornu"));
	}

	@Test
	public void unskippableVideoIgnoresTouchAndBackAndNoPathCannotPlay() throws Exception {
		sdk.playVideo(json("{\"path\":\"/data/v.mp4\"}"));
		nextVideo("/data/v.mp4");
		// Without skip, both the touch and back are ignored: the player keeps running and a
		// zero-wait lookup finds no answer.
		PlayVideoActivity.PVA.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		PlayVideoActivity.PVA.onBackPressed();
		assertFalse(PlayVideoActivity.PVA.isFinishing());
		assertNull(Game.waitFor("12", 0));

		// A request without a path is answered at once with errornu "1".
		sdk.playVideo(json("{}"));
		assertEquals("1", Game.waitFor("12", 1000).getString("errornu"));
	}

	@Test
	public void logosPlayOneByOneThenTheSequenceEndReachesTheEngine() throws Exception {
		sdk.showLogoView(json("{\"logos\":[\"/data/a.mp4\",\"/data/b.mp4\"]}"));
		// Each finished logo starts the next one, and no answer is sent between them; only the end
		// of the last logo answers, with logo "1".
		nextVideo("/data/a.mp4").getOnCompletionListener().onCompletion(null);
		ShadowVideoView second = nextVideo("/data/b.mp4");
		assertNull(Game.waitFor("12", 0));
		second.getOnCompletionListener().onCompletion(null);
		JSONObject end = Game.waitFor("12", 1000);
		assertEquals("0", end.getString("errornu"));
		assertEquals("1", end.getString("logo"));

		// A skip ends the whole sequence.
		Game.clear();
		sdk.showLogoView(json("{\"logos\":[\"/data/a.mp4\",\"/data/b.mp4\"],\"skip\":\"1\"}"));
		// A back press on the first logo ends the whole sequence, so the second logo is never
		// started.
		nextVideo("/data/a.mp4");
		PlayVideoActivity.PVA.onBackPressed();
		assertEquals("1", Game.waitFor("12", 1000).getString("logo"));
		assertNull(shadowOf(Game.activity()).getNextStartedActivity());
	}
}
