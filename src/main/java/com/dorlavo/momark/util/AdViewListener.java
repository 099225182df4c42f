package com.dorlavo.momark.util;

import com.dorlavo.momark.view.view.AdView;

/**
 * 此接口显示广告失败或成功的回调
 */
public interface AdViewListener {
	/*广告条结束网络链接后,如果成功,此方法回调.
	 @param ad 补充的广告层实例
	 */
	public void onAdViewSwitchedAd(AdView ad);
	
	/*广告条结束网络链接,如果失败,此方法回调.
	  @param ad 补充的广告层实例
	*/
	public void onConnectFailed(AdView ad);
}
