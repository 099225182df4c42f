package com.drararo.advideo;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Closes the loading dialog once the page has mostly loaded.
 */
class ProgressChromeClient extends WebChromeClient {
	final WebBrowserView view;
	ProgressChromeClient(WebBrowserView v) {
		view=v;
	}
	@Override
	public void onProgressChanged(WebView webView, int progress) {
		super.onProgressChanged(webView, progress);
		// Progress runs from 0 to 100, and anything above 80 counts as loaded. The dialog may
		// already be gone or dismissed.
		if(progress>80&&view.dialog!=null&&view.dialog.isShowing()){
			view.dialog.dismiss();
		}
	}
}
