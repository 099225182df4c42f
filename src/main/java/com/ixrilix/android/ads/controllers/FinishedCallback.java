/*
 * Callback that ignores the result it receives. It forwards the Context and data captured at
 * construction to the controller's finishListener.
 */
package com.ixrilix.android.ads.controllers;

import android.content.Context;

import com.ixrilix.android.ads.Callback;

final class FinishedCallback implements Callback {
	private final Object data;
	private final Context context;
	final FullScreenAdController controller;

	FinishedCallback(FullScreenAdController fullScreenAdController,
			Context context, Object obj) {

		this.controller = fullScreenAdController;
		this.context = context;
		this.data = obj;
	}

	@Override
	public final void onResult(Object obj) {
		// finishListener is read when the callback fires, not at construction, so it must be set
		// on the controller by then.
		this.controller.finishListener.finished(this.context, this.data);
	}
}
