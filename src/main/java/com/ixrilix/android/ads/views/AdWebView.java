package com.ixrilix.android.ads.views;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixrilix.android.ads.controllers.BannerController;
import com.ixrilix.android.ads.controllers.BaseController;

/**
 * Shows an HTML5 ad. A loaded page starts the impression reports, a link is the ad's click, and the
 * page reports an action with ixrilix.sendActevt(action).
 */
public class AdWebView extends WebView {
	private final BaseController controller;
	private DisplayListener callback;

	public AdWebView(Context context, final BaseController controller) {
		super(context);
		this.controller = controller;
		getSettings().setJavaScriptEnabled(true);
		// The page sees this object as window.ixrilix; only @JavascriptInterface methods are
		// exposed.
		addJavascriptInterface(this, "ixrilix");
		setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// callback is null for banners.
				if (callback != null) {
					callback.onDisplayed();
				}
				controller.onHtmlPageLoaded();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link is taken as the ad's click, and banners also get the link as their
				// click URL.
				if (controller instanceof BannerController) {
					((BannerController) controller).setClickUrl(url);
				}
				controller.onClickBackground();
				// true stops the WebView from loading the link itself.
				return true;
			}
		});
	}

	public void loadUrl(String url, DisplayListener callback) {
		// Stored before loading so that onPageFinished sees it; a later load replaces it.
		this.callback = callback;
		loadUrl(url);
	}

	@JavascriptInterface
	public void sendActevt(String action) {
		controller.onSendActevt(action);
	}
}
