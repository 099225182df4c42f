package com.ralrorix.util;

import android.util.Log;

/**
 * 日志工具
 */
public class LogUtil {
	private static final String TAG = "ralrorix";

	/**
	 * Debug level with the caller's tag; print() uses info level and the fixed tag.
	 */
	public static void log(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void print(String msg) {
		Log.i(TAG, msg);
	}
}
