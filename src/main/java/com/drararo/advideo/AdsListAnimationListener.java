/*
 * Animation listener that asks the activity's ad list adapter to run its item animations when an
 * animation ends. It casts the adapter to AdsListAdapter and does nothing while the list has no
 * adapter.
 */
package com.drararo.advideo;

import android.view.animation.Animation;
import android.widget.ListAdapter;

class AdsListAnimationListener implements Animation.AnimationListener {
	final VideoAdsListActivity activity;

	AdsListAnimationListener(VideoAdsListActivity host) {
		this.activity = host;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		AdsUtil.log("onAnimationEnd");
		ListAdapter adapter = activity.viewControl.getListView().getAdapter();
		if(adapter != null) {
			((AdsListAdapter) adapter).applyAnimations();
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
