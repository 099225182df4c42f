/*
 * Process-wide singleton that requests video ads, shows them in a floating window, downloads ad
 * videos and apps, sends feedback and keeps a points balance in SharedPreferences. receiveVideoAd
 * removes any ad view already shown, builds a new VideoAdsView with layout params chosen by
 * position, adds it to the window manager and then asks it to request an ad. Adding and removing
 * the view go through synchronized methods guarded by mVideoViewExist, so the view is added at
 * most once and removed only when present. Loading cached ads and sending feedback run on new
 * threads, and toasts are posted to a main-looper handler.
 */
package com.drararo.advideo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;

import com.drararo.advideo.widget.MessageLogger;
import com.drararo.advideo.download.DownloadManager;
import com.drararo.advideo.DownloadNotifier;
import com.drararo.advideo.download.DownloadTask;

import java.io.File;
import java.util.ArrayList;

public final class VideoAdsManager {
	private static final String ADS_VIDEO_PREF = "ads_video_pref";
	private static final int COUNTER = 3;
	static final int REQUEST_DURATION_5SECONDS = 1;
	static final int REQUEST_DURATION_10SECONDS = 2;
	static final int REQUEST_DURATION_15SECONDS = 3;
	/** 广告展示位置，画面中央 */
	public static final int POSITION_CENTER =1;
	/** 广告展示位置，画面左上方 */
	public static final int POSITION_TOP_LEFT =2;
	/** 广告展示位置，画面右上方 */
	public static final int POSITION_TOP_RIGHT =3;
	/** 广告展示位置，画面左下方 */
	public static final int POSITION_BOTTOM_LEFT =4;
	/** 广告展示位置，画面右下方 */
	public static final int POSITION_BOTTOM_RIGHT =5;
	/** 唯一实例. */
	private static VideoAdsManager instance;
	String cooId;
	/** Context. */
	Context mContext;
	/** 下载管理器. */
	private DownloadManager mDownloadManager;
	/** Handler on the main looper. */
	private Handler mHandler;
	/** 广告信息. */
	ArrayList mAdsInfos;
	/** 当前激活的Activity */
	Activity mActivity;
	/** 广告界面根容器 */
	protected LayoutStack mLayoutStack;
	/** 广告展示管理 */
	AdsViewControl mViewControl;
	
	/** 展示首轮广告 */
	private VideoAdsView mVideoView;
	/**
	 * True while mVideoView is attached to the window manager; it is read and written only inside
	 * synchronized methods.
	 */
	private boolean mVideoViewExist;
	/** 展示位置 */
	private int mPosition =0;

	/**横屏展示标志 */
	boolean isFullScreen = true;

	private WindowManager mWindowManager;
	private WindowManager.LayoutParams mWmParams;
	private boolean hasAttachedVideo = false;
	AdInfo mStaticAdInfo;
	private int positionX;
	private int positionY;

	
	/** 监听自定义广告的返回 */
	private AdsViewListener mListenerForFlowAd = new AdsCallbackAdapter(this);
	
	/**
	 * Keeps the application context, so the singleton holds no Activity. When it is given an
	 * Activity, a full-screen check runs on the main looper 400 ms later with that activity.
	 */
	private VideoAdsManager(Context appContext) {
		this.mContext = appContext.getApplicationContext();
		AdsUtil.logInit();
		this.mDownloadManager = DownloadManager.getInstance(mContext);
		this.mHandler = new Handler(mContext.getMainLooper());
		this.mAdsInfos = new ArrayList();
		// init must run after mAdsInfos is created, because it clears that list.
		init();
		if(appContext instanceof Activity){
			this.mHandler.postDelayed(new FullScreenChecker(this, appContext), 400);
		}
		
	}

	/**
	 * Show video view to full screen
	 */
	private synchronized void addVideoViewToWindow(){
		// Guards against adding the same view twice, which the window manager rejects with an
		// exception.
		if(!mVideoViewExist){
			mWindowManager.addView(mVideoView, mWmParams);
			mVideoViewExist = true;
			AdsUtil.setVideoViewStatus(1);
		}
	}

	/**
	 * Get single instance.
	 * 
	 * @return
	 */
	public static VideoAdsManager getInstance(Context appContext) {
		// Only the first call uses its context; later calls return the existing manager and ignore
		// the argument.
		if (instance == null) {
			instance = new VideoAdsManager(appContext);
		}
		return instance;
	}
	
	static File getSavedStaticAdFile(AdInfo info){
		// Builds <external storage>/download/video/<id>/<id>.png and creates the directory first,
		// so id 10001 gives .../download/video/10001/10001.png. The directory is created even if
		// the image is never written.
		File result = new File(Environment.getExternalStorageDirectory(), "/download/video/" + info.id + "/");
		result.mkdirs();
		result = new File(result, info.id+".png");
		return result;
	}
	
	private synchronized boolean getVideoViewExist(){
		return mVideoViewExist;
	}
	
	private void init() {
		this.mAdsInfos.clear();
		// Cached ads are loaded on a background thread only when external storage is mounted;
		// otherwise the list stays empty.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			AdsUtil.log( "没有挂载sd卡");
		} else {
			new LoadAdsThread(this).start();
		}
	}
	
	private boolean isVideoAdReady() {
		ArrayList list = AdsUtil.getCachedAds(this.mContext);
		// The ad counts as ready when the cached list has entries or, failing that, when a saved
		// ad exists at index 0.
		if ((list == null) || (list.size() == 0)) {
			AdInfo info = AdsUtil.getSavedAd(this.mContext, 0);
			if (info == null) {
				return false;
			}
		}
		return true;
	}
	
	private synchronized void removeVideoViewFromWindow(){
		if(mWindowManager != null && mVideoView != null && mVideoViewExist){
			// The view is released before it leaves the window. If removeView throws
			// IllegalArgumentException because the view is not attached, the exception is logged
			// and the flag is still cleared, so a new view can be added.
			mVideoView.release();
			try{
				mWindowManager.removeView(mVideoView);
			}catch(IllegalArgumentException e){
				e.printStackTrace();
			}
			mVideoViewExist = false;
			AdsUtil.setVideoViewStatus(0);
		}
	}
	
	final void setProperties(AdRequest request) {
		// Fills in the device id, and sets cooId only when one is held. When a location is
		// available it also sets longitude and latitude as strings and an address looked up from
		// them.
		request.deviceId = DeviceUtil.getDeviceId(mContext);
		if (cooId != null && cooId.length() > 0) {
			request.cooId = cooId;
		}
		Location location = AdsUtil.getLocation(mContext);
		Log.d("android__log", location == null ? "Get location information failed !" : "Get location information success!");
		if (location != null) {
			request.longitude = "" + location.getLongitude();
			request.latitude = "" + location.getLatitude();
			String address = AdsUtil.getAddress(location.getLongitude(), location.getLatitude());
			AdsUtil.log("address: " + address);
			if (address != null) {
				request.address = address;
			}
		}
	}
	
	public int awardPoints(int points) {
		// Awarding spends a negative amount: awardPoints(10) on a balance of 5 stores and returns
		// 15.
		return spendPoints(-points);
	}

	void downloadApp(AdInfo info, String url, String packageName, DownloadNotifier notifier) {
		// Saves the app to the file from createAppFile, and only logs when that file is null. With
		// a notifier, it uses notification id 2 and fills the report item with the hash of the
		// package name and the ad title before the task starts.
		File apkFile = AdsUtil.createAppFile(info.id, packageName);
		if (apkFile == null) {
			Log.d("android__log", "create file failed when downloadApp!");
		} else {
			DownloadTask task = new DownloadTask(url, apkFile, 1);
			if (notifier != null) {
				notifier.notificationId = 2;
				ReportInfo item = new ReportInfo();
				item.startIndex = packageName.hashCode();
				item.tag = info.title;
				notifier.setCurrentItem(item);
				task.setListener(notifier);
			}
			task.start();
		}		
	}
	
	void downloadVideo(AdInfo currentAd) {
		downloadVideo(currentAd, null);
	}
	
	/**
	 * Downloads the ad's video with up to 3 retries and tags the task with the AdInfo. With a
	 * notifier, it uses notification id 1 and fills the report item with the ad id and title.
	 */
	void downloadVideo(AdInfo currentAd, DownloadNotifier notifier) {
		File possibleSavedVideo = AdsUtil.createVideoFile(currentAd);
		if (possibleSavedVideo == null) {
			Log.d("android__log", "create file failed when download video !");
			return;
		}
		String url = currentAd.videoDownloadUrl;
		DownloadTask task = new DownloadTask(url, possibleSavedVideo, 1);
		task.setMaxRetries(3);
		task.setTag(currentAd);
		if (notifier != null) {
			notifier.notificationId = 1;
			ReportInfo item = new ReportInfo();
			item.tag = currentAd.title;
			item.startIndex = currentAd.id;
			notifier.setCurrentItem(item);
			task.setListener(notifier);
		}
		task.start();
	}
	
	/**
	 * Each feedback method starts its own thread, so the call returns at once and gives the caller
	 * no result.
	 */
	void feedbackMultiState(String records) {
		new SendFeedbackUrlThread(this, records).start();
	}
	
	void feedbackFailStateRecord(String url) {
		new FeedbackThread(this, url).start();
	}
	
	void feedbackSingleState(int adId, int watchedTime) {
		new SendFeedbackThread(this , adId, watchedTime).start();
	}
	
	ArrayList getAdsVideoInfos() {
		return this.mAdsInfos;
	}
	
	synchronized boolean getAttachVideo() {
		return hasAttachedVideo;
	}
	
	public int getPoints() {
		// The balance is read from the private preference file under the key points and defaults
		// to 0.
		SharedPreferences preference = mContext.getSharedPreferences(ADS_VIDEO_PREF, Context.MODE_PRIVATE);
		return preference.getInt("points", 0);
	}
	
	/**
	 * 获取广告展示位置。
	 * @return
	 */
	int getPosition(){
		return mPosition;
	}
	
	int getX(){
		return positionX;
	}
	
	int getY(){
		return positionY;
	}
	
	boolean isFullScreen(){
		return isFullScreen;
	}
	
	public boolean needBuy(int points) {
		// Deducts the cost and returns true only when the balance covers it. With a balance of 30,
		// a cost of 20 leaves 10 and returns true; a cost of 40 changes nothing and returns false.
		boolean result = false;
		if (getPoints() >= points) {
			spendPoints(points);
			result = true;
		}
		return result;
	}
	
	/**
	 * 调用此方法申请视频广告。
	 * @param position 广告展示位置
	 */
	public void receiveVideoAd(int position) {
		// In receive mode 1, a request within 20 seconds of the last receive time is dropped.
		if(AdsUtil.getReceiveMode() ==1){
			long lastTime = AdsUtil.getLastReceiveTime();
			if(System.currentTimeMillis() - lastTime<20000L){
				System.out.println("--------not receive");
				return;
			}
		}
		// Center and -1 keep their value; any other value outside 1 to 5 falls back to center, so
		// 9 becomes 1.
		if(position == POSITION_CENTER || position ==-1){
		}else if(position <1 || position>5){
			position = 1;
		}
		this.mPosition = position;
				
		// The window manager and params are created once and reused; each call replaces mVideoView
		// with a new view, after the one on screen is taken out of the window.
		if(mWindowManager ==null){
			mWindowManager = (WindowManager)mContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
			mWmParams = new WindowManager.LayoutParams();
		}
		removeVideoViewFromWindow();
		mVideoView = new VideoAdsView(mContext, mWmParams);
		mVideoView.setVideoAdsInnerListener(mListenerForFlowAd);
		
		mVideoView.setVideoHeight(1);
		// The window is a system alert overlay that never takes key focus, and this type needs the
		// system alert window permission. Its gravity is top-left, so x and y are pixel offsets
		// from that corner.
		mWmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		mWmParams.format = 1;
		mWmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		mWmParams.gravity = Gravity.LEFT | Gravity.TOP;
		
		//设置视频的窗口属性
		int screenHeight = mWindowManager.getDefaultDisplay().getHeight();
		int screenWidth = mWindowManager.getDefaultDisplay().getWidth();
		switch(position) {
		case POSITION_CENTER:{
			mWmParams.x = 0;
			mWmParams.y = 0;
			mWmParams.width = screenWidth;
			mWmParams.height = screenHeight;
			break;
		}
		// Each corner position starts as a 1x1 window at that corner; on a 1080x1920 screen,
		// bottom-right sits at x 1079, y 1919.
		case POSITION_TOP_LEFT: {
			mWmParams.x = 0;
			mWmParams.y = 0;
			mWmParams.width = 1;
			mWmParams.height = 1;			
			break;
		}
		case POSITION_TOP_RIGHT: {
			mWmParams.x = screenWidth-1;
			mWmParams.y = 0;
			mWmParams.width = 1;
			mWmParams.height = 1;			
			break;
		}
		case POSITION_BOTTOM_LEFT: {
			mWmParams.x = 0;
			mWmParams.y = screenHeight-1;
			mWmParams.width = 1;
			mWmParams.height = 1;			
			break;
		}
		case POSITION_BOTTOM_RIGHT: {
			mWmParams.x = screenWidth-1;
			mWmParams.y = screenHeight-1;
			mWmParams.width = 1;
			mWmParams.height = 1;			
			break;
		}case -1: {
			mWmParams.x = 0;
			mWmParams.y = 0;
			mWmParams.width = screenWidth;
			mWmParams.height = screenHeight;
		}
		}//end switch
		// The view is attached before requestVideoAd, so the request runs on a view that is
		// already in the window.
		addVideoViewToWindow();
		mVideoView.requestVideoAd();
	}
	
	/**
	 * 调用此方法申请视频广告，可以自己设置广告窗口左上角坐标。
	 * @param x x轴坐标 左上角
	 * @param y y轴坐标 左上角
	 */
	public void receiveVideoAd(int x, int y) {
		// positionX and positionY are stored only after the request has started, so anything that
		// reads getX or getY during receiveVideoAd(-1) still sees the previous values.
		receiveVideoAd(-1);
		this.positionX = x;
		this.positionY = y;
	}
	
	public void release(){
		// Releases the view and then detaches it; removeVideoViewFromWindow releases it again and
		// detaches it only when it is attached.
		if(mVideoView !=null){
			mVideoView.release();
			removeVideoViewFromWindow();
		}
	}
	
	/**
	 * Replaces the list reference; getAdsVideoInfos returns this same list, not a copy.
	 */
	void setAdsVideoInfos(ArrayList adInfos) {
		this.mAdsInfos = adInfos;
	}
	
	synchronized void setAttachVideo(boolean hasAttached) {
		this.hasAttachedVideo = hasAttached;
	}
	
	public void setCooId(String cooId) {
		// Null or empty ids are ignored. A valid id is kept in memory for setProperties and also
		// saved through AdsUtil.
		if (cooId!=null && cooId.length()>0) {
			this.cooId = cooId;
			if (AdsUtil.saveCooId(mContext, cooId)) {
				AdsUtil.log("save cooId success ");
			}
		}
	}

	void setLayoutStack(LayoutStack stack) {
		this.mLayoutStack = stack;
	}

	
	/**
	 * 显示提示信息。
	 * @param message
	 */
	void showToast(String message) {
		// Logs the message through MessageLogger and shows the toast on the main looper, so this
		// method can be called from worker threads.
		MessageLogger.showMessage(message);
		this.mHandler.post(new ToastRunnable(this, message));
	}
	
	public void showVideoOffer() {
		// The list activity is started from the application context, which requires
		// FLAG_ACTIVITY_NEW_TASK; without mounted storage only a toast is shown.
		boolean externalStorageAvailable = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if (externalStorageAvailable) {
			Intent intent = new Intent(this.mContext, VideoAdsListActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			this.mContext.startActivity(intent);
		} else {
			showToast("请插入SD卡..");
		}
	}

	public int spendPoints(int points) {
		// Subtracts the amount and saves it with commit, which writes synchronously. The balance
		// can go below zero: a balance of 5 minus 8 gives -3.
		SharedPreferences preference = mContext.getSharedPreferences(ADS_VIDEO_PREF, Context.MODE_PRIVATE);
		int total = preference.getInt("points", 0);
		total -= points;
		preference.edit().putInt("points", total).commit();
		return total;
	}	

	public void updatePoints(String points) {
		// Only refreshes the points shown by the view control, and only when one is attached.
		if (mViewControl != null) {
			mViewControl.refreshPoints();
		}
	}
}
