/*
 * Click handler that cancels the dialog passed to its constructor; cancelling also fires any
 * cancel listener set on that dialog.
 */
package com.drararo.advideo;

import android.app.Dialog;
import android.view.View;

class DialogCancelListener implements View.OnClickListener {
	final Dialog dialog;
	final VideoAdsView view;

	DialogCancelListener(VideoAdsView host, Dialog d) {
		this.view = host;
		this.dialog = d;
	}

	@Override
	public void onClick(View v) {
		dialog.cancel();
	}
}
