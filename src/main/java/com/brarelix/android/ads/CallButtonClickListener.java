package com.brarelix.android.ads;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class CallButtonClickListener implements View.OnClickListener{
	private AdContentView contentView;
	CallButtonClickListener(AdContentView contentView) {
		this.contentView=contentView;
	}
@Override
public final void onClick(View v) {
	// dial the number of the ad, then close the overlay
	Intent intent=new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+contentView.content.url));
	// NEW_TASK lets the dial screen start from the view's context even when it is not an activity.
	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	v.getContext().startActivity(intent);
	contentView.removeClickView();
}
}
