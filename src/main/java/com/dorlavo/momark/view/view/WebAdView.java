package com.dorlavo.momark.view.view;

import android.content.Context;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorlavo.momark.activity.AdActivity;

/**
 * 网页广告：WebView 显示 url，文件链接转到下载页
 * context 必须是 AdActivity
 */
public class WebAdView {

    private WebView webView;

    public WebAdView(final Context context, String url) {
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView.
        webView.setWebViewClient(new WebViewClient());
        webView.setDownloadListener(new DownloadListener() {
            // The cast throws unless the context is an AdActivity.
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                ((AdActivity) context).startDownActivity(context, false, url);
            }
        });
        // Loading starts as soon as the view is built.
        webView.loadUrl(url);
    }

    public View getLayout() {
        return webView;
    }
}
