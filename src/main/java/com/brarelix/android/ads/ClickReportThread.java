package com.brarelix.android.ads;

final class ClickReportThread extends Thread {
	private FullScreenClickListener clickListener;
	ClickReportThread(FullScreenClickListener clickListener) {
		this.clickListener=clickListener;
	}
@Override
public final void run(){
	// keep the report for later if sending it fails
	if (!NetUtil.processTask("2", clickListener.contentView.content.url)) {
		AdCache.store("2", clickListener.contentView.content.url);
	}
}

}
