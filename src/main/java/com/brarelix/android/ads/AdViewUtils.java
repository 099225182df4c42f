package com.brarelix.android.ads;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

final class AdViewUtils {
	private final static String TAG=AdViewUtils.class.getSimpleName();
	/**
	 * These are shared instances: every view added with one holds the same object, so changing a
	 * field changes it for all of them.
	 */
	static ViewGroup.LayoutParams matchParams=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	static ViewGroup.LayoutParams wrapParams=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	static ViewGroup.LayoutParams buttonParams=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

	/**
	 * Rounds to the nearest pixel by system density: 10 dp at 1.75 gives 17.5 + 0.5 = 18.
	 */
	static int dp(int dp) {
		return (int)(dp*Resources.getSystem().getDisplayMetrics().density+0.5f);
	}

	/**
	 * A width or height of zero or less keeps the decoded size; null data or undecodable bytes
	 * give null.
	 */
	static Bitmap decodeBitmap(byte[] data, int width, int height) {
		if (data==null) {
			return null;
		}
		Bitmap bitmap=BitmapFactory.decodeByteArray(data, 0, data.length);
		if (bitmap==null||width<=0||height<=0) {
			return bitmap;
		}
		// Stretches to exactly width by height, so the image ratio is not kept here.
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/**
	 * Returns null when the image cannot be decoded, so callers must check.
	 */
	static ImageView createImageView(Context context, byte[] data, int width, int height) {
		Bitmap bitmap=decodeBitmap(data, width, height);
		if (bitmap==null) {
			AdLog.logError(TAG, "image can not be decoded");
			return null;
		}
		ImageView imageView=new ImageView(context);
		imageView.setImageBitmap(bitmap);
		return imageView;
	}

	// the image fitted into the given share of the screen, its ratio kept
	static ImageView createScaledImageView(Context context, byte[] data, float scale) {
		Bitmap bitmap=decodeBitmap(data, 0, 0);
		if (bitmap==null) {
			AdLog.logError(TAG, "image can not be decoded");
			return null;
		}
		DisplayMetrics metrics=Resources.getSystem().getDisplayMetrics();
		// The smaller factor keeps both sides within the share: 400x200 at 0.5 on 1080x1920 gives
		// min(1.35, 4.8) = 1.35, so 540x270.
		float fit=Math.min(metrics.widthPixels*scale/bitmap.getWidth(), metrics.heightPixels*scale/bitmap.getHeight());
		ImageView imageView=new ImageView(context);
		// Each side is kept at one pixel or more, since createScaledBitmap rejects a zero size.
		imageView.setImageBitmap(Bitmap.createScaledBitmap(bitmap, Math.max(1, (int)(bitmap.getWidth()*fit)), Math.max(1, (int)(bitmap.getHeight()*fit)), true));
		return imageView;
	}

	static ImageView createCloseIcon(Context context) {
		try {
			// A missing or unreadable asset throws and ends as null.
			Bitmap bitmap=BitmapFactory.decodeStream(context.getAssets().open("brarelix_close.png"));
			if (bitmap==null) {
				return null;
			}
			ImageView closeIcon=new ImageView(context);
			closeIcon.setImageBitmap(bitmap);
			return closeIcon;
		} catch (Exception e) {
			AdLog.logWarn(TAG, "no close icon: "+e);
			return null;
		}
	}

	static Animation getClickAnimation() {
		// Shrinks to 90% around the view's centre over 150 ms.
		Animation animation=new ScaleAnimation(1f, 0.9f, 1f, 0.9f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(150);
		return animation;
	}

	static boolean hasFullscreenFlag(int flags) {
		return (flags&WindowManager.LayoutParams.FLAG_FULLSCREEN)!=0;
	}

	static void openUrl(Context context, String url) {
		if (context==null||url==null) {
			AdLog.logError(TAG, "can not open "+url);
			return;
		}
		Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// NEW_TASK is needed when the context is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
