package com.drararo.advideo.network;

import com.drararo.advideo.util.Logger;

/**
 * Runs queued requests in order, one at a time, and stops when the queue is empty.
 */
class QueueWorker extends Thread {
	final RequestQueue queue;

	QueueWorker(RequestQueue queue) {
		this.queue = queue;
	}

	@Override
	public void run() {
		Logger.log("android__log","---------thread run--------");
		while (true) {
			// The head stays in the queue while it runs, so size() still counts it.
			AbstractConnection item;
			// Looking at the head and letting go of the worker hold the queue's lock, as enqueue
			// does, so an item added in between is seen here or finds no worker.
			synchronized (queue) {
				item = (AbstractConnection) queue.peek();
				if (item == null) {
					queue.worker = null;
					return;
				}
			}
			if (item.getStatus() == -1) {
				queue.dispatcher.runRequest(item);
			}
			queue.poll();
		}
	}
}
