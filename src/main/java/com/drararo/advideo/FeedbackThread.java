/*
 * On a background thread, posts one type-2 request with the given url as its query and reads the
 * reply. Only a first reply byte of 0 clears the stored failed feedback.
 */
package com.drararo.advideo;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

class FeedbackThread extends Thread {
    final String url;
    final VideoAdsManager manager;
	FeedbackThread(VideoAdsManager o,String r) {
		manager=o;
		url=r;
	}

	@Override
	public void run() {
		AdRequest st=new AdRequest(manager.mContext);
		st.type=2;
		st.query=url;
		manager.setProperties(st);
		InputStream is=AdsUtil.postRequest(st, manager.mContext);
		if(is!=null){
			byte[] data=new byte[1024];
			try {
				// One read of up to 1024 bytes; an empty reply or an IOException leaves the stored
				// feedback in place.
				int dataLength=is.read(data);
				if(dataLength>0) {
					if(data[0]==0){
						Log.d("android__log", "feedback failed record success!");
						AdsUtil.clearFailedFeedback(manager.mContext);
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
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
