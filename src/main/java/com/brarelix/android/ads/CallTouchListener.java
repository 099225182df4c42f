package com.brarelix.android.ads;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

final class CallTouchListener implements View.OnTouchListener{
	private AdContentView contentView;
	private ImageView imageView;
	CallTouchListener(AdContentView contentView,ImageView imageView) {
		this.contentView=contentView;
		this.imageView=imageView;
	}
@Override
public final boolean onTouch(View v, MotionEvent event) {
	// a tap on the ad's image calls; every touch is taken
	if (event.getAction()==MotionEvent.ACTION_UP) {
		Rect bounds=new Rect();
		// Screen coordinates, to compare with the raw screen coordinates of the touch.
		imageView.getGlobalVisibleRect(bounds);
		if (bounds.contains((int)event.getRawX(), (int)event.getRawY())) {
			new CallButtonClickListener(contentView).onClick(v);
		}
	}
	// Consuming ACTION_DOWN is what makes the later ACTION_UP arrive here at all.
	return true;
}
}
