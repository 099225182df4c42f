/*
 * Runnable that sets the view's disableFocusChangedMoment flag back to false when run.
 */
package com.drararo.advideo;

class EnableFocusTask implements Runnable {
	
	final VideoAdsView videoView;

	EnableFocusTask(VideoAdsView view) {
		this.videoView = view;
	}

	public void run() {
		videoView.disableFocusChangedMoment = false;
	}
}
