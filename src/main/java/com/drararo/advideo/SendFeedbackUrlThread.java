package com.drararo.advideo;

import java.io.IOException;
import java.io.InputStream;

/**
 * Posts a prebuilt feedback query; on no response or a nonzero first reply byte, the payload is
 * stored locally.
 */
class SendFeedbackUrlThread extends Thread {
	final VideoAdsManager this0;

	final String payload;

	SendFeedbackUrlThread(VideoAdsManager thismanager, String payload) {
		super();
		this0 = thismanager;
		this.payload=payload;
	}

	@Override
	public void run() {
		AdRequest request = new AdRequest(this0.mContext);
		request.type = 2;
		request.query = payload;
		this0.setProperties(request);
		
		InputStream  is = AdsUtil.postRequest(request, this0.mContext);
		if(is == null){
			AdsUtil.saveFeedbackPayload(this0.mContext, payload);
		}else{
			byte[] buffer = new byte[3];
			try {
				int length = is.read(buffer);
				// Only the first byte is checked.
				if(length >0 && buffer[0] == 0){
				AdsUtil.log("feedback success!");
				}
				else{
				AdsUtil.saveFeedbackPayload(this0.mContext, payload);
				}
			} catch (IOException e) {
				e.printStackTrace();
				AdsUtil.saveFeedbackPayload(this0.mContext, payload);
			}finally{
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}		
	}
}
