package com.ixrilix.android.ads.views;

/**
 * Told when a full-screen ad is on the screen.
 */
public interface DisplayListener {
	/**
	 * For HTML5 ads, AdWebView calls this on the main thread once the page has finished loading.
	 */
	void onDisplayed();
}
