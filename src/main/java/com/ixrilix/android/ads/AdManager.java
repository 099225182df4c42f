package com.ixrilix.android.ads;

/**
 * The SDK's settings: the adspace ids, debug mode and the banner refresh time in seconds.
 */
public final class AdManager {
	public static boolean debugMode = false;
	public static boolean customRefreshTime = false;
	/**
	 * Times are in seconds; refreshTime starts at the default of 30 and the minimum is 10.
	 */
	public static int refreshTime = 30;
	public static int defaultRefreshTime = 30;
	public static int minRefreshTime = 10;
	// a refresh time of 0 turns the refresh off
	public static int refreshTimeOff = 0;

	/**
	 * The ids stay empty until setAdspaceIds runs.
	 */
	private static String adspaceId = "";
	private static String fullScreenAdspaceId = "";
	private static String videoAdspaceId = "";

	public static boolean getDebugMode() {
		return debugMode;
	}

	/**
	 * All three ids are replaced together, so pass the current value to keep one.
	 */
	public static void setAdspaceIds(String banner, String fullScreen, String video) {
		adspaceId = banner;
		fullScreenAdspaceId = fullScreen;
		videoAdspaceId = video;
	}

	public static String getAdspaceId() {
		return adspaceId;
	}

	public static String getFullScreenAdspaceId() {
		return fullScreenAdspaceId;
	}

	public static String getVideoAdspaceId() {
		return videoAdspaceId;
	}
}
