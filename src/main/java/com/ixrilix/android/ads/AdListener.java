package com.ixrilix.android.ads;

import com.ixrilix.android.ads.views.AdView;

/**
 * What a controller tells its caller.
 */
public interface AdListener {
	/** Asks whether the SMS of the ad's button may be sent. */
	boolean OnRecvSms(AdView view, String message);

	/**
	 * Banner events carry their AdView; full-screen and video events carry none.
	 */
	void onReceiveAd(AdView view);

	void onRefreshAd(AdView view);

	void onFailedToReceiveAd(AdView view);

	void onFailedToRefreshAd(AdView view);

	void onReceiveFullScreenAd();

	void onFailedToReceiveFullScreenAd();

	void onDisplayFullScreenAd();

	void onReceiveVideoAd();

	void onPlayVideoAd();

	void onFailedToPlayVideoAd();

	void onFailedToReceiveVideoAd();
}
