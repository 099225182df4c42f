/*
 * Activity that shows the ad list and passes download progress on to it. onCreate builds the list
 * control and wraps its root in a LayoutStack, so Back goes to the stack before the activity
 * finishes; the control reports to that stack. onStart registers with the DownloadManager and
 * onStop unregisters, so progress callbacks arrive only while the activity is started. onProgress
 * keeps each task's last percent and state in two maps, and it posts UI work to the main-thread
 * handler only when one of them has changed enough.
 */
package com.drararo.advideo;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import com.drararo.advideo.download.DownloadListener;
import com.drararo.advideo.download.DownloadManager;
import com.drararo.advideo.download.DownloadTask;

import java.util.HashMap;

public class VideoAdsListActivity extends Activity implements View.OnClickListener, DownloadListener {
	
	/** 广告列表。 */
	AdsViewControl viewControl;
	private LayoutStack contentLayout;
	
	private DownloadManager downloadManager;
	/**
	 * Created while the activity is constructed on the main thread, so the runnables posted to it
	 * run on the UI thread.
	 */
	private Handler handler = new Handler();
	/** 保存已经在下载队列中的任务的进度。 */
	private HashMap progressMap = new HashMap();
	/** 保存已经在下载队列中的任务的状态。 */
	private HashMap statusMap = new HashMap();
	
	
	@Override
	public void onBackPressed() {
		if (contentLayout != null) {
			contentLayout.handleBack();
		} else {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		finish();
	}
	
	/**
	 * The initialization.
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        viewControl = new AdsViewControl(this);
        LinearLayout listView = viewControl.getRootLayout();
        listView.setTag(new AdsListAnimationListener(this));
        contentLayout = new LayoutStack(this, listView);
        contentLayout.setTag(viewControl);
        viewControl.setCallback(contentLayout);
        
        setContentView(contentLayout);
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		AdsUtil.log("VideoAdListActivity.java onDestroy() ");
		
		if (viewControl != null) {
			viewControl.release();
		}
		
		if (contentLayout != null) {
			contentLayout.destroy();
		}	
		
		if (progressMap != null) {
			progressMap.clear();
			progressMap = null;
		}	
		if (statusMap != null) {
			statusMap.clear();
			statusMap = null;
		}
	}

	@Override
	public void onProgress(DownloadTask mgr, long totalSize) {
		// On the first callback for a task it records 0% and the task's state, then posts a full
		// list refresh so the new task appears.
		if (!progressMap.containsKey(mgr)) {
			progressMap.put(mgr, 0);
			statusMap.put(mgr, mgr.getState());
			handler.post(new ListRefreshRunnable(this));
		}
		int current = mgr.getDownloadSize();
		// Integer percent; for example 3,000 of 12,000 bytes gives 25. A total size of 0 throws
		// ArithmeticException.
		current = (int) (current * 100L / mgr.getTotalSize());
		int state = mgr.getState();
		// Posts an item update only when progress has risen by more than 5 points or the state has
		// changed. With a last value of 20, a current 26 posts and a current 25 does not.
		if (((Integer) progressMap.get(mgr)).intValue() + 5 < current || state != ((Integer) statusMap.get(mgr)).intValue()) {
			progressMap.put(mgr, current);
			statusMap.put(mgr, state);
			handler.post(new DownloadCompleteRunnable(this, mgr));
		}
		// States 3, 4 and 5 end tracking for the task, so any later callback for it counts as new
		// and triggers another full refresh.
		switch (state) {
			case 3:
			case 4:
			case 5:
				progressMap.remove(mgr);
				statusMap.remove(mgr);
		}
	}

	@Override
	public void onStateChanged(DownloadTask mgr, int status) {
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (viewControl != null) {
			viewControl.onPause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (viewControl != null) {
			viewControl.resume();
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		if (downloadManager == null) {
			downloadManager = DownloadManager.getInstance(this);
		}
		// Registered on every start and removed in onStop, so the two calls stay paired.
		downloadManager.addListener(this);
		
		if (viewControl != null) {
			viewControl.refresh();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		downloadManager.removeListener(this);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
        	// Each time the window gains focus, a NoOpRunnable is scheduled on the main handler
        	// 600 ms later.
        	handler.postDelayed(new NoOpRunnable(this), 600);
        }
	}

}
