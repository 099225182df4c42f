package com.drararo.advideo;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.VideoView;

import java.util.ArrayList;

/**
 * Plays an ad's downloaded video, in the offer wall's player page or in an overlay window. Without
 * an ad of its own it takes the first downloaded ad of the manager's list, and starts the download of
 * the first one when none is there yet. A tap opens the ad's web page.
 */
class VideoAdsView extends VideoView implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener {
	boolean disableFocusChangedMoment;
	private final VideoAdsManager manager;
	private WindowManager.LayoutParams windowParams;
	private AdsViewListener listener;
	private AdInfo adInfo;
	private boolean offerList;
	private int videoWidth;
	private int videoHeight;
	private boolean released;

	VideoAdsView(Context context) {
		super(context);
		manager = VideoAdsManager.getInstance(context);
		// Each handler calls listener, so setVideoAdsInnerListener must run before prepare,
		// completion or error.
		setOnPreparedListener(this);
		setOnCompletionListener(this);
		setOnErrorListener(this);
	}

	/**
	 * This is the overlay form; onPrepared sizes and places the window, so the view must already
	 * be added to the window manager.
	 */
	VideoAdsView(Context context, WindowManager.LayoutParams params) {
		this(context);
		windowParams = params;
	}

	void setVideoWidth(int width) {
		videoWidth = width;
	}

	void setVideoHeight(int height) {
		videoHeight = height;
	}

	int getVideoMeasuredWidth() {
		return videoWidth;
	}

	int getVideoMeasuredHeight() {
		return videoHeight;
	}

	void setVideoAdsInnerListener(AdsViewListener listener) {
		this.listener = listener;
	}

	void setAdsVideoInfo(AdInfo info) {
		adInfo = info;
	}

	void setIsOfferList(boolean offerList) {
		this.offerList = offerList;
	}

	void setDisableFocusChange(boolean disable) {
		disableFocusChangedMoment = disable;
	}

	void requestVideoAd() {
		// Without a downloaded ad, the first ad's download starts and the view closes; with an
		// empty list it only closes.
		if (adInfo == null) {
			// one read of the list, which the preload may replace meanwhile
			ArrayList ads = manager.getAdsVideoInfos();
			for (Object ad : ads) {
				if (AdsUtil.isVideoCached((AdInfo) ad)) {
					adInfo = (AdInfo) ad;
					break;
				}
			}
			if (adInfo == null) {
				if (!ads.isEmpty()) {
					manager.downloadVideo((AdInfo) ads.get(0));
				}
				ignorePlay();
				return;
			}
		}
		// This time is set only when a video really gets a path to play.
		AdsUtil.lastReceiveTime = System.currentTimeMillis();
		// This is the same path that isVideoCached checks.
		setVideoPath(AdsUtil.createVideoFile(adInfo).getPath());
	}

	/** The overlay window takes the video's size at its place: a corner, the given point or the centre. */
	private void placeWindow() {
		WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		int screenWidth = windowManager.getDefaultDisplay().getWidth();
		int screenHeight = windowManager.getDefaultDisplay().getHeight();
		// The video is capped to the screen: a 1280x720 video on a 720x1280 screen becomes
		// 720x720.
		videoWidth = Math.min(adInfo.videoWidth, screenWidth);
		videoHeight = Math.min(adInfo.videoHeight, screenHeight);
		int position = manager.getPosition();
		windowParams.width = videoWidth;
		windowParams.height = videoHeight;
		// Position -1 means the manager's own x and y.
		if (position == -1) {
			windowParams.x = manager.getX();
			windowParams.y = manager.getY();
		} else if (position == VideoAdsManager.POSITION_CENTER) {
			// This centres the window: on a 1080 px wide screen a 640 px video gets x = 220.
			windowParams.x = (screenWidth - videoWidth) / 2;
			windowParams.y = (screenHeight - videoHeight) / 2;
		} else {
			// All other positions are treated as corners; a value that isn't right or bottom falls
			// to the left or the top.
			boolean right = position == VideoAdsManager.POSITION_TOP_RIGHT || position == VideoAdsManager.POSITION_BOTTOM_RIGHT;
			boolean bottom = position == VideoAdsManager.POSITION_BOTTOM_LEFT || position == VideoAdsManager.POSITION_BOTTOM_RIGHT;
			windowParams.x = right ? screenWidth - videoWidth : 0;
			windowParams.y = bottom ? screenHeight - videoHeight : 0;
		}
		windowManager.updateViewLayout(this, windowParams);
	}

	public void onPrepared(MediaPlayer player) {
		if (windowParams != null) {
			placeWindow();
		}
		// The window is sized before playback starts, and the listener is told once playback has
		// begun.
		start();
		listener.onAdFinished(adInfo);
	}

	/** Watched to the end: the feedback is sent, with any that failed before. */
	public void onCompletion(MediaPlayer player) {
		manager.feedbackSingleState(adInfo.id, adInfo.duration);
		String failed = AdsUtil.getFailedFeedback(getContext());
		if (failed != null) {
			// Feedback kept from earlier failed sends goes out together with this one.
			manager.feedbackFailStateRecord(failed);
		}
		listener.onAdReady();
	}

	public boolean onError(MediaPlayer player, int what, int extra) {
		ignorePlay();
		// Returning true marks the error as handled, so onCompletion is not also called.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only the end of a tap opens the page. Returning true for every event is what lets this
		// view receive the ACTION_UP.
		if (event.getAction() == MotionEvent.ACTION_UP && adInfo != null) {
			Intent intent = new Intent(getContext(), WebActivity.class);
			intent.putExtra("url", adInfo.webUrl);
			// A new task is needed because the context need not be an activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getContext().startActivity(intent);
			listener.onAdSelected(adInfo);
		}
		return true;
	}

	boolean checkLayoutSize() {
		// Both sides must be larger than 1 px.
		return getWidth() > 1 && getHeight() > 1;
	}

	void ignorePlay() {
		listener.onAdClosed();
	}

	void reconnect() {
		requestVideoAd();
	}

	void release() {
		// The flag makes repeated releases stop playback only once.
		if (!released) {
			released = true;
			stopPlayback();
		}
	}
}
