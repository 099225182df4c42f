/*
 * Chrome client that gives the view it is handed id 523 and removes it from the parent layout once
 * page progress passes 80; the custom-view callbacks keep the default behaviour.
 */
package com.drararo.advideo;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class FullscreenChromeClient extends WebChromeClient {
	ViewGroup parentLayout;
	View customView;
	final VideoAdsView videoView;
	public FullscreenChromeClient(VideoAdsView videoView,ViewGroup layout,View custom) {
		this.videoView=videoView;
		parentLayout=layout;
		customView=custom;
		customView.setId(523);
	}
	@Override
	public void onHideCustomView() {
		super.onHideCustomView();
	}
	@Override
	public void onProgressChanged(WebView webView, int progress) {
		super.onProgressChanged(webView, progress);
		View view=parentLayout.findViewById(523);
		// After the first removal findViewById returns null, so later progress events do nothing.
		if(progress>80&&view!=null){
			parentLayout.removeView(view);
		}
	}
	@Override
	public void onShowCustomView(View view,
			android.webkit.WebChromeClient.CustomViewCallback callback) {
		super.onShowCustomView(view, callback);
	}
	
	
}
