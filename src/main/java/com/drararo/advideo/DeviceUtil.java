package com.drararo.advideo;

import android.content.Context;
import android.provider.Settings;

class DeviceUtil {
	/**
	 * This is ANDROID_ID from secure settings, or null if the setting is absent.
	 */
	static String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
