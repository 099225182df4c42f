package com.ixrilix.android.ads;

import android.util.Log;

/**
 * The SDK's progress log.
 */
public final class LogUtil {
	public static void addLog(String message) {
		Log.i("IxriLixLog", message);
	}

	/**
	 * Local time in the default time zone, to the second.
	 */
	public static String getNowTime() {
		return Utils.getNowTime("yyyy-MM-dd HH:mm:ss");
	}
}
