/*
 * Thread that passes itself to the controller's click-tracking job, so the job can use this
 * thread's running flag.
 */
package com.ixrilix.android.ads.controllers;

final class ClkTrackThread extends Thread {
	public boolean running;
	final BaseController controller;

	public ClkTrackThread(BaseController baseController) {
		this.running = false;
		this.controller = baseController;
	}
	

	@Override
	public final void run() {
		controller.runClkTrackJob(ClkTrackThread.this);
	}
}
