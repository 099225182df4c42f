/*
 * Broadcast receiver that resumes download tasks suited to the current network 40 seconds after a
 * connectivity change. onReceive stores the context and posts a ReceiverTask, and
 * resumeDownloadTask later reads the active network through that stored context. On Wi-Fi every
 * task resumes; on other networks, tasks marked wifi are skipped.
 */
package com.drararo.advideo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import com.drararo.advideo.download.DownloadManager;
import com.drararo.advideo.download.DownloadTask;

import java.util.Iterator;
import java.util.List;

public class VideoReceiver extends BroadcastReceiver {
	/**
	 * Set on each broadcast and read later by resumeDownloadTask, which therefore uses the context
	 * of the latest broadcast.
	 */
	private Context context;

	final void resumeDownloadTask() {
		AdsUtil.log("--VideoReceiver.java resumeDownloadTask()---------");
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = connMgr.getActiveNetworkInfo();
		// With no active network, nothing resumes.
		if (netInfo != null) {
			// Reuses the existing manager and creates one with the context only when none exists.
			DownloadManager manager = DownloadManager.getInstance();
			if (manager == null) {
				manager = DownloadManager.getInstance(context);
			}
			List tasks = manager.getTasks();
			if (tasks.size() == 0) {
				return;
			}
			if ("wifi".equalsIgnoreCase(netInfo.getTypeName())) {
				for (Iterator iterator = tasks.iterator(); iterator.hasNext();) {
					DownloadTask task = (DownloadTask) iterator.next();
					task.resume();
				}
			} else {
				for (Iterator iterator = tasks.iterator(); iterator.hasNext();) {
					DownloadTask task = (DownloadTask) iterator.next();
					// The task's mime type field is compared with "wifi", so tasks tagged that way
					// wait until the device is on Wi-Fi.
					if (!"wifi".equalsIgnoreCase(task.getMimeType())) {
						task.resume();
					}
				}
			}
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		String action = intent.getAction();
		AdsUtil.log("Videoreceiver action : " + action);
		if (ConnectivityManager.CONNECTIVITY_ACTION .equals(action)) {
			// A Handler made this way binds to the looper of the thread calling onReceive, which
			// is the main thread for broadcast receivers.
			Handler handler = new Handler();
			handler.postDelayed(new ReceiverTask(this), 40000L);
		}
	}
}
