/*
 * Builds a report URL for the banner controller and sends it. The URL is the report base URL, the
 * given url fragment, ",0,0,0" and setupMaParams. Debug logging brackets the work, and an extra
 * LogUtil entry is written on failure and on completion. Errors are caught, so execute returns
 * null on every path.
 */
package com.ixrilix.android.ads.controllers;

import android.util.Log;

import com.ixrilix.android.ads.HttpEngine;
import com.ixrilix.android.ads.LogUtil;
import com.ixrilix.android.ads.Task;
import com.ixrilix.android.ads.Utils;

final class SendActionTask implements Task {
	
	private final String url;
	final BannerController controller;

	SendActionTask(BannerController bannerController, String url) {
		this.controller = bannerController;
		this.url = url;
	}

	@Override
	public final Object execute() {
		try {
			this.controller.logger.debug("++ onSendActevt");
			String reportUrl = Utils.concatString(this.controller.mReportBaseUrl.toString(), this.url, ",0,0,0", this.controller.setupMaParams());
			// Goes through the static HttpEngine.sendRequest, not an engine instance held by the
			// controller.
			HttpEngine.sendRequest(reportUrl);
			this.controller.logger.debug(Utils.concatString("send Actevt to ", reportUrl));
			return null;
        } catch (Exception ex) {
            String logStr = Utils.concatString("Exceptions in onSendActevt, err = ", ex.toString());
            this.controller.logger.debug(logStr);
            LogUtil.addLog("异常  onSendActevt------------->");
            Log.e("IxriLixError", logStr);
            return null;
		}finally{
			this.controller.logger.debug("-- onSendActevt");
			LogUtil.addLog("结束发送消息 onSendActevt");
		}
    }
}
