package com.drararo.advideo;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

/**
 * Notes whether the activity that made the manager shows full screen.
 */
class FullScreenChecker implements Runnable {
    final VideoAdsManager manager;
    final Context context;
	FullScreenChecker(VideoAdsManager o,Context c) {
		manager=o;
		context=c;
	}
	@Override
	public void run() {
		// The context must be an Activity, or the cast throws. The flags are read once, when this
		// runs, so later changes to them are not seen.
		int flags=((Activity)context).getWindow().getAttributes().flags;
		manager.isFullScreen=(flags&WindowManager.LayoutParams.FLAG_FULLSCREEN)!=0;
	}
}
