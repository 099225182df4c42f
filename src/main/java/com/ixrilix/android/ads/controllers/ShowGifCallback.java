/*
 * Displays a decoded GIF. A non-null AdMaterial result is set on the view, which is cleared and
 * set to FIT_CENTER first. After that the optional DisplayListener is notified and message 17 is
 * sent. A null result, as the GIF load task returns on empty input or error, sends message 18.
 */
package com.ixrilix.android.ads.controllers;

import android.view.View;
import android.widget.ImageView;

import com.ixrilix.android.ads.AdMaterial;
import com.ixrilix.android.ads.Callback;
import com.ixrilix.android.ads.views.DisplayListener;
import com.ixrilix.android.ads.views.GifImageView;

final class ShowGifCallback implements Callback {
	private final DisplayListener listener;
	private final View view;
	final FullScreenAdController controller;

	ShowGifCallback(FullScreenAdController fullScreenAdController, View view,
			DisplayListener displayListener) {
		this.controller = fullScreenAdController;
		this.view = view;
		this.listener = displayListener;
	}

	
	@Override
	public final void onResult(Object obj) {
		if (obj != null) {
			// The view must be a GifImageView, or this cast throws ClassCastException.
			GifImageView gifImageView = (GifImageView) this.view;
			gifImageView.clear();
			gifImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			gifImageView.setMaterial((AdMaterial)obj);
			if (this.listener != null) 
				this.listener.onDisplayed();
			
			this.controller.sendMessage(17, "Displayd FullScreen Ad");
		} else {
			this.controller.sendMessage(18, "Gif AdMaterial is null");
		}
    }
}
