package com.drararo.advideo;

/**
 * Holds the view whose ad is asked again by ReconnectTask.
 */
class AdLoadTask {
	VideoAdsView adsView;
	/**
	 * Only holds the view; it does no work of its own.
	 */
	AdLoadTask(VideoAdsView view) {
		adsView=view;
	}
}
