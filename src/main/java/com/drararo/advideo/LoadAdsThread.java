/*
 * Fetches the ad list on a background thread. It posts a type 1 request with device info up to
 * three times and stops once the manager's mAdsInfos holds a non-empty parsed list.
 */
package com.drararo.advideo;

import java.io.InputStream;

class LoadAdsThread extends Thread {
	final VideoAdsManager manager;
	LoadAdsThread(VideoAdsManager manager) {
		super();
		this.manager = manager;
	}

	@Override
	public void run() {
		int count=0;
		// up to three attempts until ads are received
		do{
		AdRequest request = new AdRequest(manager.mContext);
		request.type = 1;
		request.deviceInfo = DeviceInfo.getDeviceInfo(manager.mContext);
		InputStream  in = AdsUtil.postRequest(request, manager.mContext);
		if(in !=null){
			manager.mAdsInfos =  AdsUtil.parseAdInfos(manager.mContext, in);
			if(manager.mAdsInfos != null && manager.mAdsInfos.size() > 0){
				break;
			}
		}
		count++;
		}while(count!=3);
	}
	}
