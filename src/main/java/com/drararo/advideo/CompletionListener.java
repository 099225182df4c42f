/*
 * Single callback DownloadNotifier runs when a video file download completes.
 */
package com.drararo.advideo;

interface CompletionListener {
	public void onComplete();

}
