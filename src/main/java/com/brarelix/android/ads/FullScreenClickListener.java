package com.brarelix.android.ads;

import android.view.View;

final class FullScreenClickListener implements View.OnClickListener{
	AdContentView contentView;
	FullScreenClickListener(AdContentView contentView) {
		this.contentView=contentView;
	}
@Override
public final void onClick(View v) {
	AdLog.logDebug(AdContentView.TAG, "full screen clickView onClick");
	// remove current view
	contentView.removeClickView();

	//report the action
	new ClickReportThread(this).start();
}
}
