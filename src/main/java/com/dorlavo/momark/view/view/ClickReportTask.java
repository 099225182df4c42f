/*
 * Runnable that reports an ad click by sending the owning GifAdView's ad request JSON, built from
 * its context and ad info, to the click page.
 */
package com.dorlavo.momark.view.view;

import com.dorlavo.momark.core.AdRequestBuilder;
import com.dorlavo.momark.http.HttpSender;
import com.dorlavo.momark.util.Config;

class ClickReportTask implements Runnable {
	
	final GifAdView owner;
	
	ClickReportTask(GifAdView owner)
	{
		this.owner=owner;
	}
	
	@Override
	public void run() {
		HttpSender.sendCommand(owner.context, Config.clickPage,
				AdRequestBuilder.buildAdRequestJson(owner.context, owner.adInfo),
				null, null);
	}
}
