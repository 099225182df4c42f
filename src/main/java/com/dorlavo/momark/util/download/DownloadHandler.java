/*
 * Runs on the thread that created its task and turns the download thread's messages into view
 * updates. A message with what 1 redraws the bar and percent text from task.percent. A message
 * with what 2 hides the views, renames the temporary file to its final name and calls the task's
 * listener.
 */
package com.dorlavo.momark.util.download;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.io.File;

class DownloadHandler extends Handler {

	final DownloadTask task;

	DownloadHandler(DownloadTask task) {
		super();
		this.task = task;
	}

	@Override
	public void handleMessage(Message msg) {
		if (!Thread.currentThread().isInterrupted()) {
			switch (msg.what) {
			case 1:
				task.progressView.updateSegments(task.percent);
				task.percentText.setText(task.percent + "%");
				break;
			case 2:
				task.percent = 100;
				task.container.setVisibility(View.GONE);
				task.progressView.setVisibility(View.GONE);
				task.percentText.setVisibility(View.GONE);
				// For example, a url ending in "/b.apk" gives "b.apk" plus the temporary suffix;
				// the rename drops the suffix so the file matches the path the listener opens.
				task.tempName = task.url.substring(task.url.lastIndexOf("/") + 1)
						+ task.tempSuffix;
				task.file = new File("/sdcard/momark/", task.tempName);
				if (task.file.exists()) {
					task.file.renameTo(new File("/sdcard/momark/", task.url
							.substring(task.url.lastIndexOf("/") + 1)));
				}
				/* 通知任务完成 */
				if (null != task.listener) {
					task.listener.onFinish(task);
				}

				
				break;
			}
		}
		super.handleMessage(msg);
	}

}
