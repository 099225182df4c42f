package com.brarelix.android.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;
import android.widget.FrameLayout;

final class RemoveViewHandler extends Handler {
	private AdContentView contentView;
	RemoveViewHandler(AdContentView contentView) {
		this.contentView=contentView;
	}
@Override
public final void handleMessage(Message msg) {
	if (msg!=null&&msg.what==1) {
		if (contentView.hostView!=null &&contentView.hostView instanceof FrameLayout) {
			if (!AdViewUtils.hasFullscreenFlag(contentView.savedWindowFlags)&&ADView.getActivity() instanceof Activity) {
				((Activity)ADView.getActivity()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
			((FrameLayout)contentView.hostView).removeView(contentView.overlayView);
		}
	}
}
}
