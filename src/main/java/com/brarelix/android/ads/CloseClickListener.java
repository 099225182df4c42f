package com.brarelix.android.ads;

import android.view.View;

final class CloseClickListener implements View.OnClickListener{
	private AdContentView contentView;
	CloseClickListener(AdContentView contentView) {
		this.contentView=contentView;
	}
@Override
public final void onClick(View v) {
	// Any click on this view closes the overlay.
	contentView.removeClickView();
}
}
