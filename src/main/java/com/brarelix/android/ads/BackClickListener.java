package com.brarelix.android.ads;

import android.view.View;
import android.webkit.WebView;

final class BackClickListener implements View.OnClickListener{
	private AdContentView contentView;
	BackClickListener(AdContentView contentView) {
		this.contentView=contentView;
	}
@Override
public final void onClick(View v) {
	WebView webView=(WebView)contentView.webView;
	// Back steps through the page history first; only when none is left is the overlay closed.
	if (webView.canGoBack()) {
		webView.goBack();
	}else {
		contentView.removeClickView();
	}
}
}
