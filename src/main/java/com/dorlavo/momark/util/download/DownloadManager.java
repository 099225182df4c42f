/*
 * A process-wide singleton that keeps one DownloadTask per url in tasks. Every task is wired to
 * one shared completion listener, which removes the task from the map again when it finishes. A
 * page adds a task, or calls moveTask to rebind the progress views of a url that is already
 * present. host always points at the last page that called either method, so completion is
 * reported to that page.
 */
package com.dorlavo.momark.util.download;

import android.widget.TextView;

import com.dorlavo.momark.util.FocusedTextView;
import com.dorlavo.momark.view.view.DownloadAdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 提供下载任务的添加和监控，以及任务数量的提取
 */
public class DownloadManager {

	public Map tasks = new HashMap();
	DownloadAdView host;
	private DownloadListener listener = new DownloadCompleteListener(this);

	public static DownloadManager instance = null;

	/**
	 * 单例方式获取管理者
	 */
	public static DownloadManager getInstance() {
		// Created lazily, once, under the class lock; the second null check stops two threads that
		// both passed the first check from each creating an instance.
		if (instance == null) {
			synchronized (DownloadManager.class) {
				if (instance == null) {
					instance = new DownloadManager();
				}
			}
		}
		return instance;
	}

	private DownloadManager() {

	}

	/**
	 * A task already stored under the same url is replaced in the map, and the returned count
	 * includes the new task. The task is not started here; startDownload does that.
	 */
	public int addTask(DownloadAdView host, String url,
			FocusedTextView container, ProgressView progressView,
			TextView percentText) {
		// 构造新任务
		this.host = host;
		DownloadTask newTask = new DownloadTask(url, container, progressView,
				percentText);

		newTask.setListener(listener);
		tasks.put(url, newTask);// 将该任务加入缓存队列
		return tasks.size();
	}

	/**
	 * 已有的任务改由新的下载页显示进度
	 */
	public void moveTask(DownloadAdView host, String url,
			FocusedTextView container, ProgressView progressView,
			TextView percentText) {
		this.host = host;
		// A task for url must already exist (check with hasTask); otherwise get returns null and
		// the field assignments below throw.
		DownloadTask task = (DownloadTask) tasks.get(url);
		task.container = container;
		task.progressView = progressView;
		task.percentText = percentText;
	}

	public boolean hasTask(String url) {
		boolean hasTask = false;
		Set taskSet = tasks.entrySet();

		// Compares each key with equals, so a null url is never matched and gives false.
		for (Iterator iterator = taskSet.iterator(); iterator.hasNext();) {
			Map.Entry entry = (Map.Entry) iterator.next();
			String key = (String) entry.getKey();

			if (key.equals(url)) {
				hasTask = true;
			}
		}
		return hasTask;
	}

	public List getTaskUrls() {
		List urls = new ArrayList();
		Set taskSet = tasks.entrySet();

		for (Iterator iterator = taskSet.iterator(); iterator.hasNext();) {
			Map.Entry entry = (Map.Entry) iterator.next();
			String key = (String) entry.getKey();
			urls.add(key);
		}
		return urls;
	}

	public int getTaskCount() {
		return tasks.size();
	}
}
