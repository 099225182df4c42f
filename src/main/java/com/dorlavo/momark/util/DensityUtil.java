package com.dorlavo.momark.util;

import android.content.Context;

/**
 * dp 转换为像素
 */
public class DensityUtil {

	/**
	 * Rounds to the nearest pixel: 3 dp at density 2.75 gives 8.25 + 0.5, so 8.
	 */
	public static int dipToPx(Context context, int dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int dpToPx(Context context, int dp) {
		return dipToPx(context, dp);
	}
}
