/*
 * Stand-in for the ad mediation service's view (com.adview.AdViewLayout). The service is not rebuilt:
 * this is a plain FrameLayout with the two members that the app calls, so that its code runs.
 */
package com.adview;

import android.app.Activity;
import android.widget.FrameLayout;

public class AdViewLayout extends FrameLayout {

	/** The listener type of setAdViewInterface; the app passes null. */
	public interface AdViewInterface {
	}

	private final String key;
	private AdViewInterface adViewInterface;

	public AdViewLayout(Activity activity, String key) {
		super(activity);
		this.key = key;
	}

	public void setAdViewInterface(AdViewInterface adViewInterface) {
		this.adViewInterface = adViewInterface;
	}
}
