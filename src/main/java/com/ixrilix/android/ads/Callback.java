package com.ixrilix.android.ads;

/**
 * Gets a Task's result on the main thread.
 */
public interface Callback {
	/**
	 * result is whatever the Task returned, null included, so callers cast it.
	 */
	void onResult(Object result);
}
