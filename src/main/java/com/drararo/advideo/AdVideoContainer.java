/*
 * Builds the bordered player box for one ad video and drives its loading. The constructor sizes a
 * VideoAdsView from the screen width and the ad's aspect ratio, then nests it in a black,
 * red-stroked container inside a FrameLayout. resumePlayback, reached through handleAnimationEnd,
 * either starts a cached video or shows an animated loading label and asks the host's ads manager
 * to download it. updateSize later fits the border to the player's measured size and drops that
 * label. release frees the player and clears the host's playing state.
 */
package com.drararo.advideo;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

class AdVideoContainer extends LinearLayout {
	/**
	 * Player size in pixels, fixed once in the constructor and used for both the player and its
	 * layout params.
	 */
	int videoWidth,videoHeight;
	VideoAdsView videoView;
	AdInfo adInfo;
	LinearLayout videoContainer;
	FrameLayout frame;
	final AdsViewControl host;
	/**
	 * Position passed to seekTo when playback resumes; -1 means no seek is made.
	 */
	int seekPosition=-1;
	public AdVideoContainer(AdsViewControl o,Context context,AdInfo info) {
		super(context);
		host=o;
		frame=new FrameLayout(context);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams params=new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity=Gravity.CENTER;
		addView(frame,params);
		adInfo=info;
		// The AdInfo's progress fields are reset each time a container is built for it.
		adInfo.progress=0;
		adInfo.lastPosition=-1;
		videoWidth=context.getResources().getDisplayMetrics().widthPixels-AdsUtil.dip2px(o.context, 20);
		float mul=adInfo.videoHeight*1f/adInfo.videoWidth;
		// Height keeps the ad's aspect ratio but never drops below half the width. With a 1020px
		// width, a 640x360 video gives ratio 0.5625 and height 573. A 1280x400 video gives ratio
		// 0.3125, which is raised to 0.5 for a height of 510.
		videoHeight=(int)(videoWidth*Math.max(0.5, mul));
		videoView=new VideoAdsView(o.context);
		videoView.setId(1);
		videoView.setVideoHeight(videoHeight);
		videoView.setVideoWidth(videoWidth);
		videoView.setVideoAdsInnerListener(o);
		videoView.setAdsVideoInfo(info);
		videoView.setIsOfferList(true);
		videoView.setVideoWidth(videoWidth);
		videoView.setVideoHeight(videoHeight);
		videoView.setDisableFocusChange(true);
		videoContainer=new LinearLayout(o.context);
		videoContainer.setOrientation(VERTICAL);
		videoContainer.setPadding(AdsUtil.dip2px(o.context, 2), AdsUtil.dip2px(o.context, 2),
				AdsUtil.dip2px(o.context, 2), AdsUtil.dip2px(o.context, 2));
		GradientDrawable drawable=new GradientDrawable();
		drawable.setColor(Color.BLACK);
		drawable.setCornerRadius(AdsUtil.dip2px(o.context, 5));
		drawable.setStroke(AdsUtil.dip2px(o.context, 3), Color.RED);
		videoContainer.setBackgroundDrawable(drawable);
		LinearLayout.LayoutParams videoParams=new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// These fields override the WRAP_CONTENT given above, so the player is laid out at exactly
		// the computed pixel size.
		videoParams.width=videoWidth;
		videoParams.height=videoHeight;
		videoContainer.addView(videoView,videoParams);
		frame.addView(videoContainer,LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}
	/**
	 * Finds the loading label by the id 1111 that addLoadingView gives it, then detaches it.
	 * Turning running off first stops its dot loop, which would otherwise keep reposting itself on
	 * its handler. Does nothing when no label is present.
	 */
	void removeLoadingView() {
		LoadingDotsView v=(LoadingDotsView) frame.findViewById(1111);
		if(v!=null){
			AdsUtil.log("Video removeemptyview -----------");
			v.setRunning(false);//停止文字等待动画
			frame.removeView(v);
		}
	}
	
	/**
	 * Gives the view id 1111 so removeLoadingView can find it, and centres it over the player
	 * inside the frame.
	 */
	void addLoadingView(View v) {
		
		FrameLayout.LayoutParams p=new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        v.setId(1111);
		p.gravity=Gravity.CENTER;
		frame.addView(v,p);
	}
	/**
	 * Called once the player knows its measured size: it resizes the bordered container and
	 * removes the loading label.
	 */
	void updateSize(){
		ViewGroup.LayoutParams params=videoContainer.getLayoutParams();
		// Width and height are the measured player size plus 6dp, which is 3dp on each side, the
		// width of the red stroke.
		params.width=videoView.getVideoMeasuredWidth()
				+AdsUtil.dip2px(host.context, 6);
		params.height=videoView.getVideoMeasuredHeight()
				+AdsUtil.dip2px(host.context, 6);
		videoContainer.setGravity(Gravity.CENTER);
		AdsUtil.log(videoView.getVideoMeasuredWidth()+",  "
				+videoView.getVideoMeasuredHeight());
		removeLoadingView();
		// The params object was changed in place, which by itself starts no new layout pass, so a
		// redraw and relayout are requested here.
		invalidate();
		requestLayout();
	}
	/** The player page has slid in: its video loads or plays. */
	void handleAnimationEnd() {
		resumePlayback();
	}
	/**
	 * The video is requested first and the saved seek position applied after it; with seekPosition
	 * at -1 the player keeps its own start position.
	 */
	void resumePlayback() {
		requestAd();
		if(seekPosition>-1){
			videoView.seekTo(seekPosition);
		}
	}
	/**
	 * A cached video is started at once. Otherwise a red loading label is shown and the download
	 * goes to the host's ads manager; nothing here plays the video after that download.
	 */
	void requestAd() {
		if(!AdsUtil.isVideoCached(adInfo)){
			LoadingDotsView loadingView=new LoadingDotsView(host.context, "加载视频", 1000);
			loadingView.setTextColor(Color.RED);
			loadingView.setTextSize(18);
			addLoadingView(loadingView);
			// true turns on the status-bar notifications that DownloadNotifier posts for this
			// download.
			DownloadNotifier notifier=new DownloadNotifier(host.context, true);
			host.adsManager.downloadVideo(adInfo, notifier);
		}else{
			videoView.requestVideoAd();
		}
	}
	/**
	 * The videoView null check makes repeated calls do nothing. Afterwards the container holds no
	 * player and no bordered container.
	 */
	void release() {
		if(videoView!=null){
			removeLoadingView();
			videoView.release();
			videoView=null;
			videoContainer=null;
			// Clears the host's playing flag and its reference to the current player.
			host.playing=false;
			host.currentPlayer=null;
		}
	}

}
