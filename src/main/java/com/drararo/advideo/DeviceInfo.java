package com.drararo.advideo;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;

/**
 * The device as the ad server sees it: model, Android version, screen and network.
 */
class DeviceInfo {
	/**
	 * The fields are joined by ';', as in "MODEL;9;1080x1920;WIFI", with "none" when there is no
	 * active network. The size follows the current orientation.
	 */
	static String getDeviceInfo(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return Build.MODEL + ";" + Build.VERSION.RELEASE + ";" + metrics.widthPixels + "x" + metrics.heightPixels + ";"
				+ (network == null ? "none" : network.getTypeName());
	}
}
