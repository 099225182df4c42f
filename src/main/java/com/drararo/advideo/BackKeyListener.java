package com.drararo.advideo;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Back on the retry dialog leaves the list.
 */
class BackKeyListener implements DialogInterface.OnKeyListener {
    final AdsListLoadTask task;
	BackKeyListener(AdsListLoadTask o) {
		task=o;
	}
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Returning true consumes Back, so the dialog's own Back handling doesn't also run.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			dialog.dismiss();
			((Activity)task.host.context).finish();
			return true;
		}
		return false;
	}
}
