/*
 * Text view that animates a loading label on a self-reposting Handler loop, which stops after
 * setRunning(false). The label cycles through one, two and three dots, padded with spaces to a
 * constant length.
 */
package com.drararo.advideo;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.widget.TextView;

public class LoadingDotsView extends TextView implements Runnable{
	private Handler handler;
	private int interval;
	private boolean running;
	protected int dotCount;
	protected String text;
	public LoadingDotsView(Context context,String text,int interval) {
		super(context);
		setGravity(Gravity.CENTER);
		handler=new Handler();
		this.interval=interval;
		setLoadingText(text);
		// The first run is posted rather than called, so it happens after running and dotCount are
		// set below.
		handler.post(this);
		running=true;
		dotCount=1;
	}

	@Override
	public void run() {
		if(running){
			updateDots();
			// Intervals of 500ms or less become 100ms: 1000 stays 1000, while 300 becomes 100.
			handler.postDelayed(this, interval>500?interval:100);
		}
	}
	protected void updateDots(){
		if(dotCount>3){
			dotCount=1;
		}
		String txt=text;
		for (int i = 0; i < dotCount; i++) {
			txt=txt+".";
		}
		for(int i=0;i<3-dotCount;i++){
			txt=txt+" ";
		}
		setText(txt);
		dotCount++;
	}
	/**
	 * 设置文本
	 */
	public void setLoadingText(String text){
		this.text=text;
		setText(text);
	}
	/**
	 * 设置动画是否继续运行
	 */
	protected void setRunning(boolean running){
		this.running=running;
	}
}
