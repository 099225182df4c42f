package com.brarelix.android.ads;

import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

final class TitleWebViewClient extends WebViewClient{
	private AdContentView contentView;
	private TextView titleView;
	TitleWebViewClient(AdContentView contentView,TextView titleView) {
		this.contentView=contentView;
		this.titleView=titleView;
	}
@Override
public final void onPageFinished(WebView view, String url) {
	// Runs after every finished page, so the title follows links and back steps too.
	titleView.setText(view.getTitle());
}
}
