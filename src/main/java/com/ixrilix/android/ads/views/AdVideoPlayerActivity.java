package com.ixrilix.android.ads.views;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.ixrilix.android.ads.controllers.VideoAdController;

/**
 * Plays the video ad from its cached file or its URL, and tells the controller how it goes.
 */
public class AdVideoPlayerActivity extends Activity implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, View.OnClickListener, View.OnTouchListener {
	private VideoAdController controller;
	private String argName;
	private VideoView videoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The shared controller instance, the same one the ad was started from.
		controller = VideoAdController.getInstance();
		// ArgName is only handed back to the controller in onDestroy.
		argName = getIntent().getStringExtra("ArgName");
		videoView = new VideoView(this);
		videoView.setOnPreparedListener(this);
		videoView.setOnCompletionListener(this);
		videoView.setOnErrorListener(this);
		videoView.setOnTouchListener(this);
		videoView.setVideoPath(getIntent().getStringExtra("ADUrl"));
		Button closeButton = new Button(this);
		closeButton.setText("关闭");
		closeButton.setOnClickListener(this);
		FrameLayout layout = new FrameLayout(this);
		layout.addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		layout.addView(closeButton, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
		setContentView(layout);
	}

	public void onPrepared(MediaPlayer player) {
		// Playback starts only once the video is prepared, and the displayed report follows the
		// start.
		videoView.start();
		controller.onVideoDisplayed();
	}

	public void onCompletion(MediaPlayer player) {
		// Completion, an error or the close button each report once and then finish.
		controller.onVideoPlayEnded();
		finish();
	}

	public boolean onError(MediaPlayer player, int what, int extra) {
		controller.onVideoPlayFailed();
		finish();
		// Returning true marks the error as handled, so VideoView shows no error dialog and
		// onCompletion is not called.
		return true;
	}

	public boolean onTouch(View view, MotionEvent event) {
		// Only the lift counts, so one tap is one click; returning true keeps the gesture's later
		// events coming.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			controller.onVideoClicked();
		}
		return true;
	}

	public void onClick(View view) {
		controller.onVideoClosed();
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs however the activity ends, including Back or the system, and passes on argName from
		// onCreate.
		controller.resumePendingVideo(this, argName);
	}
}
