package com.drararo.advideo;

import java.io.InputStream;

/**
 * Fetches the ad list into the manager, trying at most three times.
 */
class LoadAdsThread extends Thread {
	final VideoAdsManager this0;
	LoadAdsThread(VideoAdsManager thismanager) {
		super();
		this0 = thismanager;
	}

	@Override
	public void run() {
		int count=0;
		// up to three attempts until ads are received
		do{
		AdRequest request = new AdRequest(this0.mContext);
		request.type = 1;
		request.deviceInfo = DeviceInfo.getDeviceInfo(this0.mContext);
		InputStream  in = AdsUtil.postRequest(request, this0.mContext);
		if(in !=null){
			this0.mAdsInfos =  AdsUtil.parseAdInfos(this0.mContext, in);
			// A null or empty result counts as a failed attempt, so the last attempt's result is
			// left as is.
			if(this0.mAdsInfos != null && this0.mAdsInfos.size() > 0){
				break;
			}
		}
		count++;
		}while(count!=3);
	}
	}
