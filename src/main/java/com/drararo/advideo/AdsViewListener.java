/*
 * Declares four callbacks an ad view reports: ready, selection, closing, finishing.
 */
package com.drararo.advideo;

interface AdsViewListener {
	void onAdReady();
	void onAdSelected(AdInfo info);
	void onAdClosed();
	void onAdFinished(AdInfo info);
}
