package com.drararo.advideo;

import android.app.Activity;
import android.content.DialogInterface;

class ExitClickListener implements DialogInterface.OnClickListener {
    final AdsListLoadTask task;
	ExitClickListener(AdsListLoadTask o) {
		task=o;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The dialog is dismissed first, then the activity hosting the list is finished.
		dialog.dismiss();
		((Activity)task.host.context).finish();
	}
}
