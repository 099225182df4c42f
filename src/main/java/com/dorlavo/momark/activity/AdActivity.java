/*
 * Hosts three ad screens in one Activity class. The start methods put a screen tag in the
 * "myActivity" extra, and the carousel starter also sets the static image list first. onCreate
 * builds fresh containers and hands off to setupContent, which reads the tag, asks getViewActivity
 * for the matching child view and sets it as the content. A tag that matches none of the three
 * leaves the activity with no content set.
 */
package com.dorlavo.momark.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dorlavo.momark.view.view.CircleAdView;
import com.dorlavo.momark.view.view.DownloadAdView;
import com.dorlavo.momark.view.view.WebAdView;

import java.util.List;

/**
 * One activity that shows the carousel, download or web view, chosen by the "myActivity" extra.
 * The image list is static, so each new instance replaces it; the layouts are each instance's own.
 */
public class AdActivity extends Activity {


	private LinearLayout.LayoutParams circleParams;
	private String url;
	private RelativeLayout.LayoutParams layoutParams;
	private RelativeLayout layout;
	private LinearLayout circleLayout;
	/**
	 * Set by startCirclViewactivity and read when case 1 builds the carousel; being static, it
	 * holds whatever list the most recent call passed, for every instance.
	 */
	private static List imageViews;
	
	//获取activity
	public View getViewActivity(int type){
		// Type 1 gives the carousel, 2 the download view and 3 the web view, each built from this
		// activity's intent extras; any other type returns null.
		View v=null;
		switch(type){
		//针对动态图片广告的
		case 1:
			CircleAdView circleView  = new CircleAdView(this,imageViews);
            v = circleView.getLayout();
			break;
		case 2:
			// The download flag arrives as the text "true" or "false", while "isBack" is a real
			// boolean that reads as false when absent.
			String isDownloadFile = getIntent().getStringExtra("isDowFile");
			boolean isBack = getIntent().getBooleanExtra("isBack", false);
			String url = getIntent().getStringExtra("urlDown");
            DownloadAdView downloadView  = new DownloadAdView(this,isDownloadFile,isBack,url);
            v = downloadView.getLayout();
			break;
		case 3:
			Bundle bundle =  getIntent().getExtras();     
			// Stores the URL in the field; the local url in case 2 only shadows it.
			this.url= bundle.getString("url");
			WebAdView webView  = new WebAdView(this,this.url);
            v = webView.getLayout();
			break;
		}
		return v;
	}
	
	// 生成内容视图，视图
		private void setupContent() {
			
			Intent intent = getIntent();
			String activity = intent.getStringExtra("myActivity");	
			
			if(activity.equals("CircleViewFlowExample")){
				// Window features must be requested before any content is set, so this has to stay
				// ahead of setContentView.
				this.requestWindowFeature(Window.FEATURE_NO_TITLE);
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				//circle
				circleLayout.addView(getViewActivity(1));
                circleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
                this.setContentView(circleLayout, circleParams);  
			}else if(activity.equals("DownActivity")){
				//down
				layout.addView(getViewActivity(2));
				  // The download and web screens share the RelativeLayout and full-size params
				  // from onCreate; only the carousel uses the LinearLayout.
				  this.setContentView(layout, layoutParams);			
			}else if(activity.equals("WebActivity")){
				layout.addView(getViewActivity(3));
				  this.setContentView(layout, layoutParams);			
			}
	
		}

	   @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        // onCreate builds fresh layouts before setupContent adds the child view to
	        // them.
	        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	        layout = new RelativeLayout(this);
	        circleLayout = new LinearLayout(this);
	        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
            circleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
	        setupContent();
	    }
	   
	   //动态广告url
	   public void startCirclViewactivity(Context context, List ad) {
			Intent intent = new Intent(context, AdActivity.class);
			// The list must be stored before startActivity, because the new instance reads it from
			// this static field, not from the intent.
			imageViews=ad;
			intent.putExtra("myActivity", "CircleViewFlowExample");
			context.startActivity(intent);
		}
	   
	   //广告跳转
	   public void startDownActivity(Context context,boolean isDownloadFile,String url) {
			// When isDownloadFile is false, the context must be an AdActivity, because it is cast and
			// finished before the new instance is started.
			if(isDownloadFile){
				Intent intent = new Intent(context, AdActivity.class);
				intent.putExtra("myActivity", "DownActivity");
				// Sent as text to match the getStringExtra read in case 2.
				intent.putExtra("isDowFile", "true");
				intent.putExtra("isBack", false);
				intent.putExtra("urlDown", url);
				context.startActivity(intent);
			}else{
				((AdActivity)context).finish();
				// The finished activity is still used as the context that starts its replacement,
				// which opens with isBack true.
				Intent intent = new Intent(context, AdActivity.class);
				intent.putExtra("myActivity", "DownActivity");
				intent.putExtra("isDowFile", "false");
				intent.putExtra("urlDown", url);
				intent.putExtra("isBack", true);
				context.startActivity(intent);
			}
		}
	   
	   //跳转到web页面
	   public void statWebActivity(Context context , String url){
			Intent intent=new Intent (context,AdActivity.class);
			intent.putExtra("url", url);
			intent.putExtra("myActivity", "WebActivity");
		    context.startActivity(intent);
	   }
	

}
