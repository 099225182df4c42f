package com.brarelix.android.ads;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

final class DeviceInfo {
	static int screenWidth,screenMinSide,iconSize;
	static String phoneNumber,latLng,macAddress,subscriberId,simSerial,fullAddress;
	static int cellId,lac;
	static int fullScreenAdCount;

	static {
		// Read once when the class loads; rotation does not update these values.
		DisplayMetrics metrics=Resources.getSystem().getDisplayMetrics();
		screenWidth=metrics.widthPixels;
		screenMinSide=Math.min(metrics.widthPixels, metrics.heightPixels);
		// the banner keeps the 320x48 ratio
		iconSize=screenMinSide*48/320;
	}

	static Context getContext() {
		return ADView.getActivity();
	}

	static int getFullScreenAdCount() {
		return fullScreenAdCount;
	}
}
