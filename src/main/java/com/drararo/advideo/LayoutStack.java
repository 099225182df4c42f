package com.drararo.advideo;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.LinkedList;

/**
 * The offer wall's pages: the list at the bottom, a player pushed over it. A page slides in, and
 * its tag, when it is an animation listener, hears the slide. Back pops the top page; at the list
 * it leaves the activity.
 */
class LayoutStack extends FrameLayout {
	private final Activity activity;
	private final LinkedList<View> pages = new LinkedList<View>();

	/**
	 * The root is the first page; handleBack never pops it and finishes the activity instead.
	 */
	LayoutStack(Activity activity, LinearLayout root) {
		super(activity);
		this.activity = activity;
		push(root);
	}

	void push(View page) {
		if (!pages.isEmpty()) {
			// The page below is hidden, not removed, so its state survives until the top page is
			// popped.
			pages.getLast().setVisibility(GONE);
		}
		pages.add(page);
		addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// The slide starts one parent width to the right and ends in place, with no vertical move.
		Animation slide = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1, Animation.RELATIVE_TO_PARENT, 0, 0, 0, 0, 0);
		slide.setDuration(300);
		// The listener is set before startAnimation so it also hears the start of the slide.
		if (page.getTag() instanceof Animation.AnimationListener) {
			slide.setAnimationListener((Animation.AnimationListener) page.getTag());
		}
		page.startAnimation(slide);
	}

	void handleBack() {
		if (pages.size() <= 1) {
			activity.finish();
			return;
		}
		View page = pages.removeLast();
		// A player is released before it is removed, so its video stops.
		if (page instanceof AdVideoContainer) {
			((AdVideoContainer) page).release();
		}
		removeView(page);
		pages.getLast().setVisibility(VISIBLE);
	}

	void destroy() {
		// Every player is released, then all pages are dropped, the root included.
		for (View page : pages) {
			if (page instanceof AdVideoContainer) {
				((AdVideoContainer) page).release();
			}
		}
		pages.clear();
		removeAllViews();
	}
}
