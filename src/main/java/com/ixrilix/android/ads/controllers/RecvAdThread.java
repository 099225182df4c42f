/*
 * Thread that hands itself to the controller's ad-receiving job, so the job can consult this
 * thread's running flag.
 */
package com.ixrilix.android.ads.controllers;

final class RecvAdThread extends Thread {
	public boolean running;
	final BaseController controller;

	public RecvAdThread(BaseController baseController) {
		this.running = false;
		this.controller = baseController;
	}
	

	@Override
	public final void run() {
		controller.runRecvAdThreadJob(RecvAdThread.this);
	}
}
