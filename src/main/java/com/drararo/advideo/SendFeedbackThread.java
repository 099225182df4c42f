package com.drararo.advideo;

import java.io.IOException;
import java.io.InputStream;

/**
 * Posts a score for an ad; if the request fails or is rejected, the feedback is stored locally.
 */
class SendFeedbackThread extends Thread {
    final VideoAdsManager this0;

    final int adId;

    final int score;

    SendFeedbackThread(VideoAdsManager thismanager, int i, int j) {
        super();
        this0 = thismanager;
        adId = i;
        score = j;
    }

	@Override
	public void run() {
		/*
		 * <aid>,<points>,<type>
		 */
		AdRequest request = new AdRequest(this0.mContext);
		request.type = 2;
		request.adId=adId+"";
		request.score = (byte) score;
		// Query format is <aid>,<points>,<type> with type fixed at 1.
		request.query = adId+","+score+",1";
		this0.setProperties(request);
		InputStream  is = AdsUtil.postRequest(request,this0.mContext);
		if(is == null){
			AdsUtil.saveFeedback(this0.mContext,adId,score,1);
		}else{
			byte[] buffer = new byte[1024];
			try {
				int length = is.read(buffer);
				// A first reply byte of 0 means success; anything else, or an empty reply, stores
				// the feedback.
				if(length >0 && buffer[0] == 0){
				AdsUtil.log("feedback success!");
				}
				else{
				AdsUtil.saveFeedback(this0.mContext,adId,score,1);
				}
			} catch (IOException e) {
				e.printStackTrace();
				AdsUtil.saveFeedback(this0.mContext,adId,score,1);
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
