package com.brarelix.android.ads;

import android.webkit.DownloadListener;

final class WebDownloadListener implements DownloadListener{
	private AdContentView contentView;
	WebDownloadListener(AdContentView contentView) {
		this.contentView=contentView;
	}
@Override
public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
	// downloads are handed to the system
	AdViewUtils.openUrl(DeviceInfo.getContext(), url);
}
}
