package com.brarelix.android.ads;

import android.view.MotionEvent;
import android.view.View;

final class TouchBlocker implements View.OnTouchListener{
	TouchBlocker(AdContentView contentView) { 
	}
@Override
public final boolean onTouch(View v, MotionEvent event) {
	return true;
}
}
