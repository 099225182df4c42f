package com.drararo.advideo;

class ListRefreshRunnable implements Runnable {
    final VideoAdsListActivity activity;
	ListRefreshRunnable(VideoAdsListActivity o) {
		activity=o;
	}
	@Override
	public void run() {
		// refresh changes views, so this must run on the UI thread, after viewControl has been
		// set.
		activity.viewControl.refresh();
	}
}
