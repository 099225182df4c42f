package com.ixrilix.android.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.Closeable;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;

public final class Utils {
	// a cached file is kept for one day
	private static final long CACHE_TIMEOUT = 24L * 60 * 60 * 1000;

	/**
	 * Each part goes through StringBuilder.append, so a null part becomes "null".
	 */
	public static String concatString(Object... parts) {
		StringBuilder builder = new StringBuilder();
		for (Object part : parts) {
			builder.append(part);
		}
		return builder.toString();
	}

	public static String getNowTime(String pattern) {
		// A new formatter on each call, so no SimpleDateFormat instance is shared between threads;
		// default locale and time zone.
		return new SimpleDateFormat(pattern).format(new Date());
	}

	public static void closeStream(Closeable stream) {
		// A null stream is accepted, and a failure to close is ignored.
		try {
			if (stream != null) {
				stream.close();
			}
		} catch (Exception e) {
		}
	}

	public static Bitmap convertStreamToBitmap(InputStream stream) {
		return BitmapFactory.decodeStream(stream);
	}

	/** Whether a cache file, named after its yyyyMMddHHmmss download time, is older than a day. */
	public static boolean isCachedFileTimeout(String fileName) {
		try {
			// Only the first 14 characters are parsed; a shorter name, or one that is not a time,
			// counts as expired.
			Date saved = new SimpleDateFormat("yyyyMMddHHmmss").parse(fileName.substring(0, 14));
			return System.currentTimeMillis() - saved.getTime() > CACHE_TIMEOUT;
		} catch (Exception e) {
			return true;
		}
	}

	/** Fills the list with the track URLs that urls holds, separated by "|||". */
	public static void splitTrackUrl(String urls, LinkedList list) {
		// The list is cleared first, so it ends up empty when urls holds no URL.
		list.clear();
		// E.g. " a ||| b|||" gives [a, b]; blank pieces are dropped and the rest trimmed.
		for (String url : urls.split("\\|\\|\\|")) {
			if (url.trim().length() > 0) {
				list.add(url.trim());
			}
		}
	}

	public static boolean isWifiOrNotRoaming3G(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return false;
		}
		// Wi-Fi always counts; any other connected network counts only when it is not roaming.
		return info.getType() == ConnectivityManager.TYPE_WIFI || !info.isRoaming();
	}
}
