/*
 * Vertical in-app browser built in three parts: a read-only URL field on top, a WebView in the
 * middle and a toolbar with back and forward buttons. The WebView runs JavaScript, saves form data
 * and takes all the remaining height. showUrl loads a page, shows its address and opens a
 * titleless dialog with a loading label. Button clicks reach onClick, which tells them apart by
 * the ids set on the buttons.
 */
package com.drararo.advideo;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.aldarix.fire.sprinkle.LoadingLayout;

public class WebBrowserView extends LinearLayout implements View.OnClickListener {
	private WebView webView;
	Context context;
	private RelativeLayout toolbar;
	RelativeLayout urlBar;
	EditText urlField;
	Dialog dialog;
	private LinearLayout webContainer;
	public WebBrowserView(Context context) {
		super(context);
		this.context=context;
		setOrientation(VERTICAL);
		// Here and below, -1 and -2 are the values of MATCH_PARENT and WRAP_CONTENT.
		setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
		setBackgroundColor(0xff999900);
		RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.width=RelativeLayout.LayoutParams.MATCH_PARENT;
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		urlBar=new RelativeLayout(context);
		urlField=new EditText(context);
		// Not focusable, so the field shows the address but cannot be edited. START ellipsis keeps
		// the end of a long URL visible.
		urlField.setFocusable(false);
		urlField.setEllipsize(TextUtils.TruncateAt.START);
		urlField.setId(20003);
		urlField.setSingleLine();
		urlField.setText(" ");
		urlBar.addView(urlField,params);
		addView(urlBar,LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		webContainer=new LinearLayout(context);
		webView=new WebView(context);
		WebSettings webSettings=webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSettings.setSaveFormData(true);
		webView.setWebChromeClient(new ProgressChromeClient(this));
		// Setting a plain WebViewClient makes links load inside this WebView instead of an outside
		// browser.
		webView.setWebViewClient(new WebViewClient());
		LinearLayout.LayoutParams params2;
		params2=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		// Weight 1 lets the web area fill the height between the URL bar and the toolbar, which
		// both wrap their content.
		params2.weight=1;
		webContainer.addView(webView,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		addView(webContainer,params2);
		
		toolbar=new RelativeLayout(context);
		toolbar.setBackgroundColor(0xff999900);
		Button backButton=new Button(context);
		// The ids 20001 and 20002 are the values onClick switches on.
		backButton.setId(20001);
		backButton.setText("back");
		RelativeLayout.LayoutParams params1=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		toolbar.addView(backButton,params1);
		backButton.setOnClickListener(this);
		Button forwardButton=new Button(context);
		forwardButton.setId(20002);
		forwardButton.setText("forward");
		forwardButton.setOnClickListener(this);
		RelativeLayout.LayoutParams params3=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		toolbar.addView(forwardButton,params3);
		addView(toolbar,-1,-2);
		
	}
	private int dp(int value) {
		return AdsUtil.dip2px(context, value);
	}
	/**
	 * The page starts loading before the dialog appears. A new dialog is created on each call and
	 * replaces the reference held in dialog.
	 */
	void showUrl(String url) {
		webView.loadUrl(url);
		urlField.setText(url);
		dialog = new Dialog(context); //声明一个Dialog对象
		// 去除标题
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		LoadingLayout layout = new LoadingLayout(context, "loading", 700);
		layout.setPadding(dp(10), dp(6), dp(10), dp(6));
		layout.getLoadingTextView().setTextSize(23);
		dialog.setContentView(layout);
		dialog.show();
	}
	@Override
	public void onClick(View v) {
		// Clicks from any other view are ignored. goBack and goForward do nothing when the history
		// has no page in that direction.
		switch (v.getId()) {
		case 20001: // back
			webView.goBack();
			break;
		
		case 20002:
			webView.goForward();
			break;
		default:
			break;
		}

	}
	

}
