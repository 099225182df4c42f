package com.drararo.advideo.widget;

import android.util.Log;

/**
 * Logs the messages that the SDK shows to the user; it may be called from any thread.
 */
public class MessageLogger {
	public static void showMessage(String message) {
		// This logs at INFO whatever debugMode is, unlike AdsUtil.log.
		Log.i("android__log", "message: " + message);
	}
}
