/*
 * A worker thread that fetches one task's url into a temporary file under /sdcard/momark/ and
 * reports back through the task. run calls download, which first fires onStart. prepareFile then
 * makes one request only to learn the content length and pre-size the file. A second request with
 * a Range header then streams bytes from the task's current offset. For each chunk it writes the
 * bytes, updates the task and posts a progress message, and it posts the finish message once the
 * count equals the length.
 */
package com.dorlavo.momark.util.download;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 开启一个线程下载
 * 
 */
public class DownloadThread extends Thread {
	DownloadTask task;
	private int contentLength;// 文件总大小
	int readCount = 0; /* 每次读到的byte数 */
	private String localPath; /* 本地文件名 */
	private String tempSuffix = ".donsonmomark";/* 下载临时文件扩展名 */
	private boolean cancelled = false;

	public DownloadThread(DownloadTask task) {
		super();
		this.task = task;
	}

	/**
	 * If anything throws before the length is read, contentLength keeps its earlier value,
	 * initially 0, and download then returns false without a second request.
	 */
	private void prepareFile(DownloadTask task) {
		RandomAccessFile threadFile = null;
		HttpURLConnection hc = null;
		try {
			String path = task.getUrl();
			URL url = new URL(path);
			hc = (HttpURLConnection) url.openConnection();
			hc.setConnectTimeout(5000);
			hc.setRequestMethod("GET");

			contentLength = hc.getContentLength();

			String localName = path.substring(path.lastIndexOf("/") + 1);

			localPath = "/sdcard/momark/" + localName + tempSuffix;

			File fp = new File(localPath);
			if (!fp.exists()) {
				fp.createNewFile();
			}

			// Mode "rwd" writes file content synchronously to storage; setLength pre-sizes the
			// file to the full length so later seeks land inside it.
			threadFile = new RandomAccessFile(fp, "rwd");
			threadFile.setLength(contentLength);

			// 记录文件总大小
			task.setTotalSize(contentLength);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (threadFile != null)
					threadFile.close();

				if (hc != null)
					hc.disconnect();

			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	// 在外面启动线程后会回调该函数
	public Boolean download(DownloadTask task) {
		InputStream is = null;
		HttpURLConnection hc = null;
		RandomAccessFile threadFile = null;

		String path = task.getUrl();

		// 通知开始下载
		notifyStart();
		prepareFile(task);
		// 没有文件大小(服务器未给出或准备失败)时不下载
		if (contentLength <= 0) {
			return false;
		}

		try {
			URL url = new URL(path);
			hc = (HttpURLConnection) url.openConnection();
			hc.setRequestMethod("GET");
			hc.setConnectTimeout(6000);
			// Asks only for bytes from the already downloaded offset, so a restarted task
			// continues where the last thread stopped; the seek below writes those bytes at the
			// same offset.
			hc.setRequestProperty("Range", "bytes=" + task.getDownloaded()
					+ "-" + contentLength);
			threadFile = new RandomAccessFile(localPath, "rwd");
			threadFile.seek(task.getDownloaded());

			is = hc.getInputStream();
			byte[] temp = new byte[4096];// 4K
			readCount = -1;
			// The loop ends when the stream ends or when a newer thread for the same task sets
			// cancelled; cancelled is checked only between reads, so one extra chunk may be
			// written.
			while ((readCount = is.read(temp)) > 0 && !cancelled) {
				threadFile.write(temp, 0, readCount);
				task.setDownloaded(task.getDownloaded() + readCount);

				publishProgress(task.getDownloaded() + readCount);

				// Finish is signalled only when the count exactly equals the length reported by
				// prepareFile.
				if (task.getDownloaded() == contentLength) {// 下载完成了
					notifyFinish();
				}
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} catch (Exception e) {
			task.setFinished(true);
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (is != null)
					is.close();

				if (threadFile != null)
					threadFile.close();

				if (hc != null) {
					hc.disconnect();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Also reached when the loop ended by cancellation, or by the stream ending short of the
		// full length.
		return true;
	}

	public void notifyStart() {
		task.notifyStart();
	}

	protected void publishProgress(Integer value) {
		task.sendProgressMessage();
	}

	public boolean setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
		return this.cancelled;
	}

	public void notifyFinish() {
		task.sendFinishMessage();
	}

	@Override
	public void run() {
		download(task);
	}

}
