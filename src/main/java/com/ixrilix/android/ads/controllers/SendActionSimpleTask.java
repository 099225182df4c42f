/*
 * Reports an action by building a URL and sending it through the controller's HttpEngine instance.
 * The URL joins the controller's report base URL, the given url fragment, a fixed ",0,0,0" suffix
 * and the setupMaParams result. Exceptions are logged and swallowed, and execute always returns
 * null.
 */
package com.ixrilix.android.ads.controllers;

import android.util.Log;

import com.ixrilix.android.ads.Task;
import com.ixrilix.android.ads.Utils;

final class SendActionSimpleTask implements Task {

	private final String url;
	final FullScreenAdController controller;

	SendActionSimpleTask(FullScreenAdController fullScreenAdController,
			String url) {

		this.controller = fullScreenAdController;
		this.url = url;
	}

	@Override
	public final Object execute() {
		try {
			
			this.controller.logger.debug("++ onSendActevt");
			// The fragment goes between the base URL and the fixed suffix, so it must fit that
			// position in the report URL.
			String reportUrl = Utils.concatString(this.controller.mReportBaseUrl.toString(), this.url,
					",0,0,0", this.controller.setupMaParams());
			this.controller.mHttpEngine.sendRequest(reportUrl);
			this.controller.logger.debug(Utils.concatString("send Actevt to ", reportUrl));
			return null;
		} catch (Exception ex) {
			String logStr = Utils.concatString(
					"Exceptions in onSendActevt, err = ", ex.toString());
			this.controller.logger.debug(logStr);
			Log.e("IxriLixError", logStr);
			return null;
		} finally {
			this.controller.logger.debug("-- onSendActevt");
		}
	}

}
