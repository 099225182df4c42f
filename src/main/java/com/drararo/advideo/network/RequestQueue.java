/*
 * A concurrent FIFO of connections that starts a QueueWorker thread when an item arrives and no
 * worker is running; the worker clears that field once it finds the queue empty.
 */
package com.drararo.advideo.network;

import com.drararo.advideo.util.Logger;

import java.util.Iterator;
import java.util.Random;
import java.util.concurrent.ConcurrentLinkedQueue;

class RequestQueue extends ConcurrentLinkedQueue {
	private int tag = new Random().nextInt();
	final RequestDispatcher dispatcher;
	Thread worker;

	public RequestQueue(RequestDispatcher dispatcher) {
		super();
		this.dispatcher = dispatcher;
	}

	public void removeFailed()

	{
		Iterator i = iterator();
		while (i.hasNext()) {
			AbstractConnection x = (AbstractConnection) i.next();
			if (x.getStatus() == -3) {
				i.remove();
			}
		}
	}

	public synchronized boolean enqueue(AbstractConnection item) {
		Logger.log("android__log","--------queue add");
		boolean ok = super.add(item);
		if (ok && worker == null) {
			worker = new QueueWorker(this);
			worker.start();
		}
		return ok;
	}

	@Override
	public boolean add(Object item) {
		return enqueue((AbstractConnection) item);
	}

	@Override
	public String toString() {
		return "HttpConnectionQueue@" + tag;
	}
}
