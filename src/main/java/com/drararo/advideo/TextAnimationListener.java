/*
 * Animation listener that passes its text view to the adapter's animateBack when an animation
 * ends; start and repeat are ignored.
 */
package com.drararo.advideo;

import android.view.animation.Animation;
import android.widget.TextView;

class TextAnimationListener implements Animation.AnimationListener {
    final AdsListAdapter adsAdapter;
    final TextView textView;
	TextAnimationListener(AdsListAdapter o,TextView v) {
		
		adsAdapter=o;
		textView=v;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		adsAdapter.animateBack(textView);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}

	@Override
	public void onAnimationStart(Animation animation) {
		
	}

}
