package com.brarelix.android.ads;

import android.view.View;

final class ActionClickListener implements View.OnClickListener{
	private AdContentView contentView;
	ActionClickListener(AdContentView contentView) {
		this.contentView=contentView;
	}
@Override
public final void onClick(View v) {
	// A click anywhere on this view goes to the content view's ad-click handling.
	contentView.handleAdClick();
}
}
