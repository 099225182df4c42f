package com.drararo.advideo;

import android.app.Activity;
import android.os.Bundle;

/**
 * Activity that loads the "url" intent extra into a WebBrowserView and shows that view as its
 * content; a missing extra passes null to showUrl.
 */
public class WebActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    String url = getIntent().getStringExtra("url");
	    System.out.println("url : "+url);
	    WebBrowserView view = new WebBrowserView(this);
	    view.showUrl(url);
	    setContentView(view);
	}

}
