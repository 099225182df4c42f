/*
 * Handles a finished download for the manager: removes its url from the task map, shows a toast,
 * notifies the current host page, then has the host open the saved file named by the url's last
 * path segment.
 */
package com.dorlavo.momark.util.download;

import android.widget.Toast;

class DownloadCompleteListener implements DownloadListener {

	final DownloadManager downloadManager;

	DownloadCompleteListener(DownloadManager downloadManager) {
		this.downloadManager = downloadManager;
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onFinish(DownloadTask result) {
		// 移除该任务
		downloadManager.tasks.remove(result.getUrl());

		// 提示下载完成
		Toast.makeText(downloadManager.host.context, "文件下载完成", Toast.LENGTH_LONG).show();

		downloadManager.host.onDownloadComplete();

		/* 打开下载文件 */
		downloadManager.host.openFile("/sdcard/momark/" + result.getUrl().substring(result.getUrl().lastIndexOf("/") + 1));

	}

}
