package com.drararo.advideo;

/**
 * Holds package-wide settings as statics and cannot be instantiated.
 */
public final class AdsConfig {
	protected static boolean debugMode=false;
	/** The ad and feedback server; a request goes to this URL followed by its type. */
	static String serverUrl="http://video.adserver.example/advideo/";
	private AdsConfig(){}
}
