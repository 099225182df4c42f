/*
 * Downloads a video from url on its own thread into a .tmp file under AdConfig.videoDir, creating
 * that directory if needed. It then sends message 6 to the controller with the url and the file's
 * absolute path. A null or empty url does nothing. Errors opening the stream are logged, and the
 * HTTP stream is closed at the end.
 */
package com.ixrilix.android.ads.controllers;

import android.util.Log;

import com.ixrilix.android.ads.AdConfig;
import com.ixrilix.android.ads.HttpEngine;
import com.ixrilix.android.ads.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

final class VideoDownloadThread extends Thread {
	
	private String url;
	final VideoAdController controller;

	public VideoDownloadThread(VideoAdController videoAdController,
			String url) {

		this.controller = videoAdController;
		this.url = url;
	}

	@Override
	public final void run() {
		InputStream stream = null;
		FileOutputStream fileOutput = null;
		
		try {
			if (this.url != null && this.url.length() != 0) {
				this.controller.logger.debug(Utils.concatString(
						"++ start to download video file", this.url));
				stream = this.controller.mHttpEngine.openStream(this.url);

				/**
				 * 下载视频文件到本地临时文件
				 */
				File localDir = new File(AdConfig.videoDir);
				if (!localDir.exists()) {
					localDir.mkdirs();
				}

				// Checked again because mkdirs can fail, and in that case nothing is written and
				// no message is sent.
				if (localDir.exists()) {
					// The name is the current time as yyyyMMddHHmmss followed by video.tmp, so two
					// downloads started in the same second map to one file.
					File tempFile = new File(localDir, Utils.concatString(
							Utils.getNowTime("yyyyMMddHHmmss"), "video.tmp"));

					if (tempFile.exists()) {
						tempFile.delete();
					}
					
					try {
						fileOutput = new FileOutputStream(tempFile);
						
						byte[] buffer = new byte[16 * 1024];
						int count;
						// Copies in 16 KB chunks and stops as soon as read returns 0 or -1.
						while ((count = stream.read(buffer)) > 0) {
							fileOutput.write(buffer, 0, count);
						}
					} catch (Exception ex) {
						ex.printStackTrace();
						
						// A failed copy deletes the partial file so that no truncated video stays
						// on disk.
						if (tempFile.exists()) {
							tempFile.delete();
						}
					} finally {
						Utils.closeStream(fileOutput);
						// Sent from finally, so message 6 goes out even after a failed copy has
						// deleted the temp file.
						this.controller.sendMessage(6, new String[] {this.url, tempFile.getAbsolutePath()});
					}
				}
			}
			
		} catch (Exception ex) {
			String logStr = Utils.concatString(
					"Failed to download video file, err = ", ex.toString());
			this.controller.logger.debug(logStr);
			Log.e("IxriLixError", logStr);
		} finally {
			HttpEngine.closeStream(stream);
		}
	}
}
