/*
 * Sends one ad's score to the server as a type 2 request on a background thread. Whenever sending
 * does not succeed, the feedback is saved locally through AdsUtil.saveFeedback.
 */
package com.drararo.advideo;

import java.io.IOException;
import java.io.InputStream;

class SendFeedbackThread extends Thread {
    final VideoAdsManager manager;

    final int adId;

    final int score;

    SendFeedbackThread(VideoAdsManager manager, int adId, int score) {
        super();
        this.manager = manager;
        this.adId = adId;
        this.score = score;
    }

	@Override
	public void run() {
		/*
		 * <aid>,<points>,<type>
		 */
		AdRequest request = new AdRequest(manager.mContext);
		request.type = 2;
		request.adId=adId+"";
		// The cast wraps scores outside -128 to 127, so 300 becomes 44.
		request.score = (byte) score;
		// For example, ad 7 scored 5 gives the query "7,5,1".
		request.query = adId+","+score+",1";
		manager.setProperties(request);
		InputStream  is = AdsUtil.postRequest(request,manager.mContext);
		if(is == null){
			AdsUtil.saveFeedback(manager.mContext,adId,score,1);
		}else{
			byte[] buffer = new byte[1024];
			try {
				int length = is.read(buffer);
				// Success needs at least one byte read with a first byte of 0. An empty reply, a
				// nonzero first byte or a read error each saves the feedback.
				if(length >0 && buffer[0] == 0){
				AdsUtil.log("feedback success!");
				}
				else{
				AdsUtil.saveFeedback(manager.mContext,adId,score,1);
				}
			} catch (IOException e) {
				e.printStackTrace();
				AdsUtil.saveFeedback(manager.mContext,adId,score,1);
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
