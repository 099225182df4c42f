/*
 * Builds a horizontal loading indicator: a small ProgressBar followed by a label whose trailing
 * dots cycle from one to three. The label animates itself by posting itself as a Runnable to its
 * own Handler. Each run rewrites the text and reposts while the run flag is set, and window attach
 * and detach restart and halt the loop.
 */
package com.aldarix.fire.sprinkle;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class LoadingLayout extends LinearLayout{
	private LoadingTextView loadingTextView;
	public class LoadingTextView extends TextView implements Runnable{
		private Handler mHandler;
		private boolean run;
		private int delayMillis;
		protected int count;
		protected String text;

		public LoadingTextView(Context ctx,String text,int delayMillis) {
			super(ctx);
			setGravity(Gravity.CENTER);
			mHandler = new Handler();
			this.delayMillis=delayMillis;
			setLoadingText(text);
			// The post runs later on this thread's looper, after run and count are set below.
			mHandler.post(this);
			run=true;
			count=1;
		}
		protected void setFlag(boolean flag){
			this.run=flag;
		}
		public void setLoadingText(String text){
			this.text=text;
			setText(text);
		}
		protected void update(){
			// count cycles through 1, 2 and 3: with text "Loading" and count 2 the result is
			// "Loading.." plus one space, and count then becomes 3.
			if(count>3){
				count=1;
			}
			// Pad with spaces so the text width stays the same for 1 to 3 dots
			String loading=text;
			for(int i=0;i<count;i++){
				loading+=".";
			}
			for(int i=0;i<3-count;i++){
				loading+=" ";
			}
			setText(loading);
			count++;
		}
		@Override
		public void run() {
			if(run){
				update();
				// Delays of 500 ms or less become 100 ms, so 300 gives 100 and 800 gives 800. Once
				// the flag is false nothing is reposted until the view is attached again.
				mHandler.postDelayed(this, delayMillis>500?delayMillis:100);
			}
		}	
		// Out of the window nothing ticks; back in it the ticks start again.
		@Override
		protected void onAttachedToWindow() {
			super.onAttachedToWindow();
			// Removing first keeps at most one pending tick, so the animation never runs at double
			// speed.
			mHandler.removeCallbacks(this);
			mHandler.post(this);
		}
		@Override
		protected void onDetachedFromWindow() {
			super.onDetachedFromWindow();
			mHandler.removeCallbacks(this);
		}
	}
	public LoadingLayout(Context context,String text,int delayMillis) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		final float scale =context.getResources().getDisplayMetrics().scaledDensity;
		// Bottom padding of 10 scaled pixels, for example 20 px at a scaledDensity of 2. The
		// text's left margin below is 15 raw pixels.
		int padding = (int)(10*scale);
		setPadding(0, 0, 0, padding);
		ProgressBar progressBar=new ProgressBar(context,null,android.R.attr.progressBarStyleSmall);
		addView(progressBar);
		loadingTextView=new LoadingLayout.LoadingTextView(context,text,delayMillis);
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.leftMargin=15;
		addView(loadingTextView,params);
	}

	public LoadingTextView getLoadingTextView() {
		return loadingTextView;
	}

	public void setLoadingText(String text) {
		loadingTextView.setLoadingText(text);
	}
	public void setFlag(boolean flag){
		loadingTextView.setFlag(flag);
	}

}
