package com.ixrilix.android.ads.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.ixrilix.android.ads.AdMaterial;

/**
 * Shows a picture, or plays a GIF material frame by frame with its delays.
 */
public class GifImageView extends ImageView implements Runnable {
	private AdMaterial material;
	private int frame;

	public GifImageView(Context context) {
		super(context);
	}

	public void clear() {
		// Stops the frame loop before the material is dropped, so no stale frame gets posted.
		removeCallbacks(this);
		material = null;
		setImageDrawable(null);
	}

	public void setBitmap(Bitmap bitmap) {
		clear();
		setImageBitmap(bitmap);
	}

	public void setMaterial(AdMaterial material) {
		clear();
		this.material = material;
		// -1 so that the first run() shows frame 0.
		frame = -1;
		run();
	}

	// shows the next frame and waits its delay
	public void run() {
		if (material != null) {
			// Wraps to 0 after the last frame; e.g. 3 frames are shown as 0, 1, 2, 0.
			frame = (frame + 1) % material.getFrameCount();
			setImageBitmap(material.getFrame(frame));
			// Delays below 20 ms are raised to 20 ms, so a zero delay does not spin.
			postDelayed(this, Math.max(material.getFrameDelay(frame), 20));
		}
	}
}
