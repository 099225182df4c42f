/*
 * Handler that calls the AdView's connectFailed for every message, ignoring the message contents,
 * then passes it to the base handling.
 */
package com.dorlavo.momark.view.view;

import android.os.Handler;
import android.os.Message;

class ConnectFailedHandler extends Handler {

	final AdView adView;

	ConnectFailedHandler(AdView adView){
		super();
		this.adView=adView;
	}
	@Override
	public void handleMessage(Message msg) {
		adView.connectFailed();
		super.handleMessage(msg);
	}
}
