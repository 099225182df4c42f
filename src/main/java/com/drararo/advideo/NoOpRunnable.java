/*
 * Runnable whose run does nothing; it only holds an activity reference.
 */
package com.drararo.advideo;

class NoOpRunnable implements Runnable {
    final VideoAdsListActivity activity;
	NoOpRunnable(VideoAdsListActivity o) {
		activity=o;
	}

	@Override
	public void run() {
	}

}
