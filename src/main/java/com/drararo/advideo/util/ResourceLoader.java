/*
 * Loads images from the app's assets, caching decoded bitmaps by file name, and wraps them as
 * drawables scaled for the screen density.
 */
package com.drararo.advideo.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class ResourceLoader {
	private static int density;
	private static Map bitmaps = new HashMap();

	public static Bitmap loadBitmap(Context context, String file) {
		if (bitmaps.containsKey(file)) {
			return (Bitmap) bitmaps.get(file);
		}
		Bitmap map;
		try {
			InputStream is = context.getAssets().open(file);
			map = BitmapFactory.decodeStream(is);
			is.close();
			bitmaps.put(file, map);
		} catch (IOException e) {
			// A failed asset read returns a blank 50x50 bitmap that is not cached, so the next
			// call tries the file again.
			map = Bitmap.createBitmap(50, 50, Bitmap.Config.RGB_565);
		}
		return map;
	}

	public static Drawable toDrawable(Context context, Bitmap bitmap) {
		// densityDpi is read on the first call and kept in a static for later calls.
		if (density == 0) {
			DisplayMetrics metrics = new DisplayMetrics();
			WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			manager.getDefaultDisplay().getMetrics(metrics);
			density = metrics.densityDpi;
		}

		BitmapDrawable drawable = new BitmapDrawable(bitmap);
		// Target density is densityDpi squared over 240: 480 dpi gives 960, 240 gives 240, and 160
		// gives 106 after truncation.
		drawable.setTargetDensity((int) (density * (density * 1.0f / 240)));
		return drawable;
	}

	public static Drawable loadDrawable(Context context, String file) {
		return toDrawable(context, loadBitmap(context, file));
	}
}
