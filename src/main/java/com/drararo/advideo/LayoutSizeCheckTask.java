/*
 * Runnable that checks whether the view has enough layout space. If it does not, the runnable logs
 * this, releases the view and then reports playback as skipped through ignorePlay.
 */
package com.drararo.advideo;

import android.util.Log;

class LayoutSizeCheckTask implements Runnable {

	final VideoAdsView videoView;

	LayoutSizeCheckTask(VideoAdsView view) {
		this.videoView = view;
	}

	@Override
	public void run() {
		boolean layoutAvailable = videoView.checkLayoutSize();
		if (!layoutAvailable) {
			Log.d("android__log", "布局空间过小，取消播放。");
			videoView.release();
			videoView.ignorePlay();
		}
	}
}
