/*
 * Animation listener that passes the end of an animation to the control's current player through
 * handleAnimationEnd and ignores start and repeat events. currentPlayer is read at end time, so it
 * must be set by then.
 */
package com.drararo.advideo;

import android.view.animation.Animation;

class AnimationEndListener implements Animation.AnimationListener {
	
	final AdsViewControl viewControl;

	AnimationEndListener(AdsViewControl host) {
		this.viewControl = host;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		viewControl.currentPlayer.handleAnimationEnd();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {}

	@Override
	public void onAnimationStart(Animation animation) {}
}
