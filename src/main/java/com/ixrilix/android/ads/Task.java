package com.ixrilix.android.ads;

/**
 * Work that BackgroundExecutor runs off the main thread.
 */
public interface Task {
	/**
	 * Runs on a worker thread, so it must not touch views; its return value goes to the Callback.
	 */
	Object execute();
}
