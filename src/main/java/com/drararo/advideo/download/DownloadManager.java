/*
 * Keeps the process-wide list of download tasks, mirrors each one into the database through
 * DownloadDao, and hands task connections to a RequestDispatcher. The first getInstance(Context)
 * builds it and reloads saved rows as tasks; later calls return that same object. Adding, removing
 * and updating a task change both the in-memory list and the stored rows.
 */
package com.drararo.advideo.download;

import android.content.Context;

import com.drararo.advideo.network.AbstractConnection;
import com.drararo.advideo.network.RequestDispatcher;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class DownloadManager {
	private ArrayList listeners;
	private boolean paused;
	private RequestDispatcher dispatcher;
	private boolean running;
	private LinkedList tasks;
	Context context;
	private DownloadDao dao;
	private static DownloadManager instance;

	private DownloadManager(Context context) {
		this.listeners = new ArrayList();
		Logger.log("DownloadManager实例化");
		instance = this;
		this.context = context;
		dispatcher = new RequestDispatcher();
		tasks = new LinkedList();
		dao = new DownloadDao(context);
		// Grows the dispatcher from the one queue its constructor creates to two, so up to two
		// connections run at once.
		setThreadCount(2);
		List data = dao.queryAll();
		for (DownloadInfo record : (Iterable<DownloadInfo>) data) {
			DownloadTask item = new DownloadTask(context, record);
			// tasks left in an active state by a previous run are reset
			switch (item.getState()) {
			case 1:
			case 2:
			case 3:
				item.setState(5);
				break;
			}
			tasks.add(item);
		}
		Logger.log("task size == " + tasks.size());
		for (Object task : tasks) {
			Logger.log(task.toString());
		}
	}

	public static DownloadManager getInstance() {
		return instance;
	}

	/**
	 * Uses the application context so the singleton does not hold the caller's activity;
	 * getInstance() returns null until this has run once.
	 */
	public static DownloadManager getInstance(final Context mcontext) {
		if (instance == null) {
			instance = new DownloadManager(mcontext.getApplicationContext());
		}
		return instance;
	}

	private DownloadInfo toRecord(DownloadTask item) {
		DownloadInfo record = new DownloadInfo();
		record.url = item.getUrl();
		// The stored path is the file's toString(), and url plus this path is the key DownloadDao
		// deletes and updates by.
		record.path = item.getFile().toString();
		record.state = item.getState();
		record.totalSize = item.getTotalSize();
		record.flags = item.getDownloadSize();
		record.mode = item.getMode();
		record.mimeType = item.getMimeType();
		record.eTag = item.getETag();
		return record;
	}

	/**
	 * Only adds queues: a count below the current number leaves the existing queues in place.
	 */
	public void setThreadCount(int count) {
		dispatcher.ensureQueues(count);
	}

	public void addListener(DownloadListener listener) {
		listeners.add(listener);
	}

	public boolean hasTask(DownloadTask task) {
		return tasks.contains(task);
	}

	public DownloadTask findTask(DownloadTask task) {
		for (int i = 0; i < tasks.size(); i++) {
			DownloadTask t = (DownloadTask) tasks.get(i);
			if(t.equals(task))
				return t;
		}
		return null;
	}
	public void removeListener(DownloadListener listener) {
		listeners.remove(listener);
	}

	public boolean isPaused() {
		return paused;
	}

	/**
	 * Appends the task, inserts its row, then queues its connection, so the row exists before a
	 * worker starts on it.
	 */
	void addTask(DownloadTask item) {
		tasks.add(item);
		dao.insert(toRecord(item));
		AbstractConnection request = item.getConnection();
		dispatcher.dispatch(request);
	}

	public boolean isRunning() {
		return running;
	}

	public List getTasks() {
		return tasks;
	}

	/**
	 * Only a task found in the list loses its row and has its connection cancelled; an unknown
	 * task changes nothing.
	 */
	public void removeTask(DownloadTask item) {
		boolean removed = tasks.remove(item);
		if (removed) {
			dao.delete(toRecord(item));
			AbstractConnection connection = item.getConnection();
			connection.cancel();
		}
	}

	/**
	 * States 0, 1 and 2 count as pending, and getCompletedTasks takes 3 and 5; a task in any other
	 * state appears in neither list.
	 */
	public List getPendingTasks() {
		List r = new ArrayList();
		for (Object task : tasks) {
			DownloadTask item = (DownloadTask) task;
			switch (item.getState()) {
			case 0:
			case 1:
			case 2:
				r.add(item);
				break;
			}
		}
		return r;
	}

	public void deleteRecord(DownloadTask item) {
		dao.delete(toRecord(item));
	}

	public List getCompletedTasks() {
		List r = new ArrayList();
		for (Object task : tasks) {
			DownloadTask item = (DownloadTask) task;
			switch (item.getState()) {
			case 3:
			case 5:
				r.add(item);
				break;
			}
		}
		return r;
	}

	// 重试下载
	void restartTask(DownloadTask item) {
		// clear() resets the connection, and dispatch sets its status back to -1, which a queue
		// worker needs before it will execute it.
		if (tasks.contains(item)) {
			AbstractConnection connection = item.getConnection();
			connection.clear();
			dispatcher.dispatch(connection);
		}
	}

	// 更新状态到数据库
	public void updateTask(DownloadTask item) {
		if (tasks.contains(item)) {
			dao.update(toRecord(item));
		}
	}

	// 更新进度
	protected void notifyProgress(DownloadTask item) {
		for (Object listener : listeners) {
			((DownloadListener) listener).onProgress(item, item.getDownloadSize());
		}
	}
}
