package com.dorlavo.momark.core;

import com.dorlavo.momark.model.ErrorInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 错误信息队列，多个线程都会写入
 */
public class LogQueue {
	private List entries = new ArrayList();

	/**
	 * Synchronized because several threads add entries to a plain ArrayList.
	 */
	public synchronized void addEntry(ErrorInfo errorInfo) {
		entries.add(errorInfo);
	}
}
