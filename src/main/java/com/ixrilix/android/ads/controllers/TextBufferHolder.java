/*
 * Pairs a StringBuffer with a done flag for the video ad controller. The buffer starts empty and
 * can be swapped with setBuffer. Once markDone runs, isDone stays true.
 */
package com.ixrilix.android.ads.controllers;

final class TextBufferHolder {

	private StringBuffer buffer;
	private boolean done;
	final VideoAdController controller;

	TextBufferHolder(VideoAdController videoAdController) {

		this.controller = videoAdController;
		buffer = new StringBuffer();
		done = false;
	}

	public final StringBuffer getBuffer() {
		return buffer;
	}

	public final void setBuffer(StringBuffer buffer) {
		this.buffer = buffer;
	}

	public final boolean isDone() {
		return done;
	}

	public final void markDone() {
		done = true;
	}
}
