/*
 * Forwards ad view events to a VideoAdsManager. Ready, selected and closed events each print a
 * word and release the manager, while a finished ad prints one and sets the play state to 1.
 */
package com.drararo.advideo;

class AdsCallbackAdapter implements AdsViewListener {

	AdsCallbackAdapter(VideoAdsManager videoAdsManager) {
		super();
		this0 = videoAdsManager;
	}

	final VideoAdsManager this0;
	
	@Override
	public void onAdReady() {
		System.out.println("complete");
		this0.release();
		
	}

	@Override
	public void onAdSelected(AdInfo ad) {
		System.out.println("close");
		this0.release();
	}

	@Override
	public void onAdClosed() {
		System.out.println("igore");
		this0.release();
	}

	@Override
	public void onAdFinished(AdInfo ad) {
		System.out.println("start");
		AdsUtil.setPlayState(1);
	}
}
