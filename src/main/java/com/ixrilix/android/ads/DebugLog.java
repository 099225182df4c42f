package com.ixrilix.android.ads;

import android.util.Log;

/**
 * The controllers' debug log.
 */
public class DebugLog {
	/**
	 * Logs at debug level, where LogUtil logs at info level, under its own tag.
	 */
	public void debug(String message) {
		Log.d("IxriLix", message);
	}
}
