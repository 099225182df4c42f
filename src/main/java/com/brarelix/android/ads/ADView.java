package com.brarelix.android.ads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The ad view that holds the banner; it keeps the activity that the banner's overlays cover.
 */
public class ADView extends FrameLayout {
	private final static String TAG=ADView.class.getSimpleName();
	private static Context activity;

	public ADView(Context context) {
		super(context);
		// The context sits in a static field, so getActivity returns the context of the most
		// recently built view.
		activity=context;
	}

	static Context getActivity() {
		return activity;
	}

	void onAdClicked() {
		AdLog.logInfo(TAG, "ad clicked");
	}
}
