/*
 * Posts a prebuilt feedback payload as the query of a type 2 request on a background thread. The
 * payload is stored with AdsUtil.saveFeedbackPayload when no stream comes back, the read fails, or
 * the reply does not start with a zero byte.
 */
package com.drararo.advideo;

import java.io.IOException;
import java.io.InputStream;

class SendFeedbackUrlThread extends Thread {
	final VideoAdsManager manager;

	final String payload;

	SendFeedbackUrlThread(VideoAdsManager manager, String payload) {
		super();
		this.manager = manager;
		this.payload=payload;
	}

	@Override
	public void run() {
		AdRequest request = new AdRequest(manager.mContext);
		request.type = 2;
		request.query = payload;
		manager.setProperties(request);
		
		InputStream  is = AdsUtil.postRequest(request, manager.mContext);
		if(is == null){
			AdsUtil.saveFeedbackPayload(manager.mContext, payload);
		}else{
			byte[] buffer = new byte[3];
			try {
				int length = is.read(buffer);
				// Only the first byte is checked.
				if(length >0 && buffer[0] == 0){
				AdsUtil.log("feedback success!");
				}
				else{
				AdsUtil.saveFeedbackPayload(manager.mContext, payload);
				}
			} catch (IOException e) {
				e.printStackTrace();
				AdsUtil.saveFeedbackPayload(manager.mContext, payload);
			}finally{
				// Once a stream was returned, it is closed in every outcome, and a failure to
				// close is only printed.
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}		
	}
}
