package com.dorlavo.momark.core;

import android.content.Context;
import android.os.Build;

import com.dorlavo.momark.model.AdConfig;
import com.dorlavo.momark.util.Config;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 生成请求参数 d 的 json 字符串
 */
public class AdRequestBuilder {

	/**
	 * If a put fails, the fields added before it are still sent.
	 */
	public static String buildAdRequestJson(Context context, AdConfig adInfo) {
		JSONObject json = new JSONObject();
		try {
			json.put("packageName", context.getPackageName());
			json.put("model", Build.MODEL);
			json.put("osVersion", Build.VERSION.RELEASE);
			json.put("sdkVersion", Config.version);
			// The ad type goes out under the key id.
			json.put("id", adInfo.getType());
			json.put("linkUrl", adInfo.getLinkUrl());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}
