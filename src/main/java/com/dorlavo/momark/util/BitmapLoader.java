package com.dorlavo.momark.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

/**
 * 这个类从assets文件夹获得图片。
 */
public class BitmapLoader {
	
	/**
	 * 加载该资产的位图。
	 *
	 * @param ctx 应用程序上下文。
	 * @param name Asset文件名称。
	 * @return 位图，失败时返回null。
	 */
	public static Bitmap loadAsset(Context ctx, String name) {
		// Returns null when the asset is missing or cannot be decoded. Every exception is
		// swallowed.
		Bitmap bm = null;
		InputStream is;
		try {
			// 打开输入流
			is = ctx.getAssets().open(name);
			// 获得这个流的位图图片
			bm = BitmapFactory.decodeStream(is);
			is.close();
		} catch (Exception e) {
			// 加载失败时返回null
		}
		return bm;
	}
}
