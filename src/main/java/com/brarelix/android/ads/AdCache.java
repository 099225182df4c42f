package com.brarelix.android.ads;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

final class AdCache {
	// keeps a task that could not be sent, by its type
	static void store(String type, String url) {
		Context context=DeviceInfo.getContext();
		// Without a context or a url nothing is stored.
		if (context==null||url==null) {
			return;
		}
		SharedPreferences preferences=context.getSharedPreferences("brarelix_cache", Context.MODE_PRIVATE);
		// The returned set must not be changed in place, so it is copied first; a url already
		// stored stays stored once.
		Set<String> urls=new HashSet<String>(preferences.getStringSet(type, new HashSet<String>()));
		urls.add(url);
		preferences.edit().putStringSet(type, urls).commit();
	}
}
