package com.drararo.advideo;

public final class AdsConfig {
	protected static boolean debugMode=false;
	private AdsConfig(){}
}
