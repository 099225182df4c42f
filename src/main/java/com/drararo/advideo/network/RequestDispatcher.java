/*
 * Spreads connections over a growing set of RequestQueues, each drained by its own worker thread,
 * picking the queue with the fewest waiting entries.
 */
package com.drararo.advideo.network;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RequestDispatcher {
	private List queues;

	private boolean synchronous;

	public RequestDispatcher() {
		queues = new ArrayList();
		synchronous = false;
		ensureQueues(1);
	}

	private RequestQueue selectQueue() {
		RequestQueue selected = null;
		Iterator i = queues.iterator();
		RequestQueue item;
		while (i.hasNext()) {
			item = (RequestQueue) i.next();
			// Failed entries (status -3) are pruned first so they don't count; on equal sizes the
			// earlier queue wins, so sizes 2, 1, 1 pick the second.
			item.removeFailed();
			if (selected == null || item.size() < selected.size())
				selected = item;
		}
		return selected;
	}

	final void runRequest(AbstractConnection r) {
		r.execute();
	}

	public void ensureQueues(int count) {
		if (queues.size() < count) {
			int needed = count - queues.size();
			for (int i = 0; i < needed; i += 1)
				queues.add(new RequestQueue(this));
		}
	}

	public void dispatch(AbstractConnection request) {
		request.setStatus(-1);
		if (synchronous) {
			runRequest(request);
		} else {
			RequestQueue queue = selectQueue();
			if (queue != null) {
				queue.enqueue(request);
			}
		}
	}
}
