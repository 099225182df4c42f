package com.drararo.advideo;

import android.content.DialogInterface;

/**
 * Loads the list again with a new task, since a task runs only once.
 */
class RetryClickListener implements DialogInterface.OnClickListener {
    final AdsListLoadTask task;
	RetryClickListener(AdsListLoadTask o) {
		task=o;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// A new task is needed because an AsyncTask runs only once; it reports to the same view
		// control as the old one.
		new AdsListLoadTask(task.host).execute();
	}
}
