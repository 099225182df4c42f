package com.ixrilix.android.ads.views;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.ixrilix.android.ads.controllers.FullScreenAdController;

/**
 * Shows the prefetched full-screen ad for its reply's refresh time, or until it is closed.
 */
public class FullScreenAdActivity extends Activity implements DisplayListener, View.OnClickListener {
	private FullScreenAdController controller;
	private String argName;
	private View adView;
	private Button closeButton;
	/**
	 * Ends the ad once its refresh time has passed; it is posted on adView and removed on close
	 * and on destroy.
	 */
	private final Runnable ended = new Runnable() {
		public void run() {
			controller.onFullScreenAdEnded();
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		controller = FullScreenAdController.getInstance();
		argName = getIntent().getStringExtra("ArgName");
		String adType = getIntent().getStringExtra("mAdType");
		// adType picks the view: a web view for html5 and ihtml5, an image view for any other
		// value.
		if ("html5".equalsIgnoreCase(adType) || "ihtml5".equalsIgnoreCase(adType)) {
			adView = new AdWebView(this, controller);
		} else {
			adView = new GifImageView(this);
			// Only the image view takes taps here; the web view reports its links itself.
			adView.setOnClickListener(this);
		}
		closeButton = new Button(this);
		closeButton.setText("关闭");
		closeButton.setOnClickListener(this);
		FrameLayout layout = new FrameLayout(this);
		layout.addView(adView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		layout.addView(closeButton, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
		setContentView(layout);
		// Called after setContentView, so the view is already in the layout.
		controller.showFullScreenAdImg(adView, this);
	}

	public void onDisplayed() {
		// 0 or less means no timer, so the ad stays until it is closed; e.g. 5 gives 5000 ms.
		if (controller.getRefTime() > 0) {
			adView.postDelayed(ended, controller.getRefTime() * 1000L);
		}
	}

	public void onClick(View view) {
		if (view == closeButton) {
			// Removed first so that ended cannot also report an end after the close.
			adView.removeCallbacks(ended);
			controller.onClickCloseButton();
			finish();
		} else {
			controller.onTouchEvent(view);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A pending end is dropped, so it never runs on a destroyed activity.
		adView.removeCallbacks(ended);
		controller.launchAdTask(this, argName);
	}
}
