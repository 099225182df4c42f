package com.ixrilix.android.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a Task on its own thread and hands its result to the Callback on the main thread.
 */
public final class BackgroundExecutor {
	/**
	 * Each call starts a new thread, and no pool limits how many run at once.
	 */
	public static void execute(final Task task, final Callback callback) {
		// The handler is bound to the main looper, so execute can be called from any thread.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				// If the task throws, the thread ends and the callback is never called.
				final Object result = task.execute();
				if (callback != null) {
					handler.post(new Runnable() {
						public void run() {
							callback.onResult(result);
						}
					});
				}
			}
		}.start();
	}
}
