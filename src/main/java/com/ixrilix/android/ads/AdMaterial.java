package com.ixrilix.android.ads;

import android.graphics.Bitmap;

import com.dorlavo.momark.view.view.GifDecoder;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * An animated GIF material: its frames and their delays.
 */
public final class AdMaterial {
	private final GifDecoder decoder;

	private AdMaterial(GifDecoder decoder) {
		this.decoder = decoder;
	}

	public static AdMaterial decode(byte[] data) throws IOException {
		GifDecoder decoder = new GifDecoder();
		// Status 0 means decoded, and at least one frame is required, so frame 0 always exists for
		// getWidth and getHeight.
		if (decoder.decode(new ByteArrayInputStream(data)) != 0 || decoder.getFrameCount() == 0) {
			throw new IOException("not a GIF material");
		}
		return new AdMaterial(decoder);
	}

	public int getWidth() {
		return decoder.getFrame(0).getWidth();
	}

	public int getHeight() {
		return decoder.getFrame(0).getHeight();
	}

	public int getFrameCount() {
		return decoder.getFrameCount();
	}

	/**
	 * Valid indexes run from 0 to getFrameCount() - 1.
	 */
	public Bitmap getFrame(int index) {
		return decoder.getFrame(index);
	}

	public int getFrameDelay(int index) {
		return decoder.getFrameDelay(index);
	}
}
