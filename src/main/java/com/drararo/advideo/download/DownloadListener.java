/*
 * Observer of download tasks; DownloadManager.notifyProgress calls onProgress with the downloaded
 * size.
 */
package com.drararo.advideo.download;

public interface DownloadListener {
	void onStateChanged(DownloadTask item, int op);

	void onProgress(DownloadTask item, long progress);
}
