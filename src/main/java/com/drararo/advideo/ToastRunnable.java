/*
 * Shows the given message as a short toast with the manager's context each time it runs.
 */
package com.drararo.advideo;

import android.widget.Toast;

class ToastRunnable implements Runnable {
    final String message;
    final VideoAdsManager manager;
	ToastRunnable(VideoAdsManager o,String msg) {
		manager=o;
		message=msg;
	}

	@Override
	public void run() {
		Toast.makeText(
				manager.mContext, 
				message, Toast.LENGTH_SHORT).show();
	}

}
