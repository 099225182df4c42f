package com.drararo.advideo;

import android.app.Dialog;
import android.content.Context;

class MessageDialog extends Dialog {
	MessageDialog(Context context) {
		super(context);
	}
	/**
	 * This gives the key listener a way to close the dialog.
	 */
	void closeDialog() {
		dismiss();
	}
}
