/*
 * Runnable that asks the owning load task's ad view to reconnect.
 */
package com.drararo.advideo;

class ReconnectTask implements Runnable {

	final AdLoadTask owner;

	ReconnectTask(AdLoadTask adLoadTask) {
		this.owner = adLoadTask;
	}

	@Override
	public void run() {
		owner.adsView.reconnect();
	}

}
