package com.dorlavo.momark.util.download;

/*
 * 下载任务监听器
 */
public interface DownloadListener {
	/*
	 * 下载开始事件
	 */
	void onStart();

	/*
	 * 完成以后回调该函数
	 */
	void onFinish(DownloadTask result);
}
