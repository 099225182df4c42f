/*
 * Holds one download's state, shared between the worker DownloadThread, which writes downloaded
 * and percent, and DownloadHandler, which reads them to update the views. The handler is created
 * together with the task, so the task must be built on a thread that has a Looper, normally the UI
 * thread. Messages sent by sendProgressMessage and sendFinishMessage from the worker are then
 * handled back on that thread.
 */
package com.dorlavo.momark.util.download;

import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.dorlavo.momark.util.FocusedTextView;

import java.io.File;

// 下载任务类
public class DownloadTask {
	DownloadListener listener;
	private boolean stopped = false;
	File file;
	String tempName;
	DownloadThread thread;
	private int downloaded;/* 当前已下载的字节数 */
	private int totalSize;// 下载文件的总字节数
	String tempSuffix = ".donsonmomark";/* 下载临时文件扩展名 */
	private boolean finished = false;
	/* 进度条 */
	ProgressView progressView;
	/* 进度文字 */
	TextView percentText;
	/* 主进度 */
	int percent;
	/* 下载完成后隐藏的文本视图 */
	FocusedTextView container;
	private Handler handler = new DownloadHandler(this);
	String url;

	public DownloadTask(String url, FocusedTextView container,
			ProgressView progressView, TextView percentText) {
		this.url = url;
		this.container = container;
		this.progressView = progressView;
		this.percentText = percentText;
	}

	/**
	 * Any earlier thread is flagged as cancelled before a fresh one starts, so the old loop stops
	 * writing at its next read check. The new thread resumes from the current downloaded count.
	 */
	public void startDownload() {
		if (null != thread) {
			thread.setCancelled(true);
		}
		thread = new DownloadThread(this);
		thread.start();

		setStopped(true);
	}

	public void setTotalSize(int totalSize) {
		this.totalSize = totalSize;
	}

	public void setListener(DownloadListener listener) {
		this.listener = listener;
	}

	public void setStopped(boolean stopped) {
		this.stopped = stopped;
	}

	public ProgressView getProgressView() {
		return progressView;
	}

	public TextView getPercentText() {
		return percentText;
	}

	public void notifyStart() {
		if (null != listener) {
			listener.onStart();
		}
	}

	public void setDownloaded(int downloaded) {
		this.downloaded = downloaded;
		// Example: 2500 of 10000 bytes gives 250000 / 10000 = 25. Multiplying by 100L keeps the
		// product in long, so large files don't overflow int. totalSize must be set before this
		// runs, since zero would throw ArithmeticException.
		percent = (int) ((downloaded * 100L) / (totalSize));
	}

	public void setFinished(boolean finished) {
		this.finished = finished;
	}

	public void sendFinishMessage() {
		Message message = new Message();
		message.what = 2;
		handler.sendMessage(message);
	}

	public String getUrl() {
		return url;
	}

	public int getDownloaded() {
		return downloaded;
	}

	public void sendProgressMessage() {
		Message message = new Message();
		message.what = 1;
		handler.sendMessage(message);
	}

	public FocusedTextView getContainer() {
		return container;
	}

}
