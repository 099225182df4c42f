package com.brarelix.android.ads;

import java.net.HttpURLConnection;
import java.net.URL;

final class NetUtil {
	private final static String TAG=NetUtil.class.getSimpleName();

	// sends the task as a GET of its url; true when the server answers 2xx
	static boolean processTask(String type, String url) {
		try {
			HttpURLConnection connection=(HttpURLConnection)new URL(url).openConnection();
			int code=connection.getResponseCode();
			connection.disconnect();
			AdLog.logInfo(TAG, "task "+type+" answered "+code);
			// Integer division maps 200 to 299 to 2; any other code, or an exception, reports
			// failure.
			return code/100==2;
		} catch (Exception e) {
			AdLog.logWarn(TAG, "task "+type+" failed: "+e);
			return false;
		}
	}
}
