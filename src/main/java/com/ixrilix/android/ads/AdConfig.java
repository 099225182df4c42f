package com.ixrilix.android.ads;

/**
 * Where the SDK keeps its files, and the ad server of debug mode.
 */
public final class AdConfig {
	// The banner and full-screen caches are apart: each cleaner deletes what its own map lacks.
	public static String imgCacheDir = "/sdcard/ixrilix/banner";
	/**
	 * These paths are public and mutable, so they can be changed before first use.
	 */
	public static String fullScreenImgCacheDir = "/sdcard/ixrilix/fullscreen";
	public static String videoDir = "/sdcard/ixrilix/video";
	public static String debugAdserverUrl = "http://adserver.example/debug.htm";
}
