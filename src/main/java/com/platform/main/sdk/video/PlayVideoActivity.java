/*
 * Plays one video from the "path" extra in a full-screen VideoView on a black frame. It reports
 * how playback ended to VideoPlayer.onPlayEnd: 0 on completion, 1 on a playback error, and -1 on a
 * skip. A skip is a touch release or a back press, allowed only when "skip" is "1".
 */
package com.platform.main.sdk.video;

import android.app.Activity;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.platform.unitils.VideoPlayer;

/** Shows one video full screen (extras "path", "skip"), reports its end to VideoPlayer. */
public class PlayVideoActivity extends Activity {
	/** The one showing, null when none. */
	public static PlayVideoActivity PVA = null;

	private VideoView videoView;
	private boolean canSkip;
	private int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// PVA is cleared in onDestroy only if it still points here, so an older instance's destroy
		// does not clear a newer one.
		PVA = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		canSkip = "1".equals(getIntent().getStringExtra("skip"));

		FrameLayout root = new FrameLayout(this);
		root.setBackgroundColor(Color.BLACK);
		videoView = new VideoView(this);
		root.addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		setContentView(root);

		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				end(0);
			}
		});
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				end(1);
				// Returning true marks the error handled, so the platform neither shows its own
				// error dialog nor calls the completion listener as well.
				return true;
			}
		});
		videoView.setVideoPath(getIntent().getStringExtra("path"));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (canSkip && event.getAction() == MotionEvent.ACTION_UP) {
			end(-1);
		}
		// Every touch is consumed, whether or not skipping is allowed.
		return true;
	}

	@Override
	public void onBackPressed() {
		// Back only skips; the video's end closes the screen.
		if (canSkip) {
			end(-1);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The position saved here is restored in onResume. The first onResume seeks to 0, and its
		// start() is what begins playback.
		position = videoView.getCurrentPosition();
		videoView.pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		videoView.seekTo(position);
		videoView.start();
	}

	@Override
	protected void onDestroy() {
		if (PVA == this) {
			PVA = null;
		}
		super.onDestroy();
	}

	private void end(int flag) {
		VideoPlayer.getInstacne(this).onPlayEnd(flag);
	}
}
