/*
 * Refreshes the activity's view control, then resumes the task's tagged ad video only when
 * downloaded size equals total size.
 */
package com.drararo.advideo;

import com.drararo.advideo.download.DownloadTask;

class DownloadCompleteRunnable implements Runnable {
    final VideoAdsListActivity activity;
    final DownloadTask task;
	DownloadCompleteRunnable(VideoAdsListActivity o,DownloadTask t) {
		activity=o;
		task=t;
	}

	@Override
	public void run() {
		activity.viewControl.refresh();
		if(task.getTotalSize()==task.getDownloadSize()){
			activity.viewControl. resumeVideo((AdInfo)task.getTag());
		}
	}

}
