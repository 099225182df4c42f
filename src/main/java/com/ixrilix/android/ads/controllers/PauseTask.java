/*
 * Task that sleeps the calling thread for about 100 ms and returns null. It swallows an interrupt,
 * which ends the sleep early.
 */
package com.ixrilix.android.ads.controllers;

import com.ixrilix.android.ads.Task;

final class PauseTask implements Task {
	final VideoAdController controller;

	PauseTask(VideoAdController videoAdController) {
		this.controller = videoAdController;
	}

	@Override
	public final Object execute() {
		try {
			Thread.sleep(100L);
			
		} catch (InterruptedException ex) {
		}
		
		return null;
	}
}
