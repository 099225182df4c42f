/*
 * Callback that ignores its result and forwards the Context and data captured at construction to
 * the video controller's videoFinishListener.
 */
package com.ixrilix.android.ads.controllers;

import android.content.Context;

import com.ixrilix.android.ads.Callback;

final class FinishedNotifier implements Callback {
	
	private final Object data;
	private final Context context;
	final VideoAdController controller;

	FinishedNotifier(VideoAdController videoAdController,
			Context context, Object obj) {

		this.controller = videoAdController;
		this.context = context;
		this.data = obj;
	}

	@Override
	public final void onResult(Object obj) {
		// videoFinishListener is looked up at call time, so it must be set on the controller
		// before this fires.
		this.controller.videoFinishListener.finished(this.context, this.data);
	}
}
