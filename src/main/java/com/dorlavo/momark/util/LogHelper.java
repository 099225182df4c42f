/*
 * Wraps android.util.Log behind a static on/off switch shared with subclasses, which is on by
 * default.
 */
package com.dorlavo.momark.util;

import android.util.Log;

public class LogHelper
{
	static protected String tag = "adsdk.log";
	static protected boolean enabled = true;

	// level: 0 verbose, 1 debug, 2 info, 3 warn, 4 error
	public static void log(int level, String msg)
	{
		if (!enabled)
			return;
		// Levels outside 0 to 4 are dropped without output.
		switch (level)
		{
		case 0:
			Log.v(tag, msg);
			break;
		case 1:
			Log.d(tag, msg);
			break;
		case 2:
			Log.i(tag, msg);
			break;
		case 3:
			Log.w(tag, msg);
			break;
		case 4:
			Log.e(tag, msg);
			break;
		}
	}

	/**
	 * Uses the caller's tag instead of the shared one.
	 */
	public static void info(String tag, String msg)
	{
		if (!enabled)
			return;
		Log.i(tag, msg);
	}

	public static void setEnabled(boolean enabled)
	{
		LogHelper.enabled = enabled;
	}

}
