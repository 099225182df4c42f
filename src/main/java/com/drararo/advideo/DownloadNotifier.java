/*
 * Turns download task events into log lines and, when showProgress is set, into status-bar
 * notifications whose id is the item's startIndex. Each event takes its item from the task's tag
 * when that is a ReportInfo, else from the item given to setCurrentItem, and is ignored when
 * neither exists. The Notification object is shared between events: the waiting state and progress
 * steps create it, and the later states update it in place. On completion, notificationId picks
 * the follow-up: 1 calls the CompletionListener, 2 opens the installer for a downloaded .apk file.
 */
package com.drararo.advideo;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.drararo.advideo.download.DownloadListener;
import com.drararo.advideo.download.DownloadManager;
import com.drararo.advideo.download.DownloadTask;

import java.io.File;

public class DownloadNotifier implements DownloadListener {
	private NotificationManager notificationManager;
	private Context context;
	private Notification notification;
	private Handler handler;
	/**
	 * Last percent shown. A new progress notification is posted only when the percent rises more
	 * than 3 above it, so starting from 0 the posts come at 4, then at 8.
	 */
	private int lastProgress;
	private DownloadManager downloadManager;
	private boolean showProgress;
	/**
	 * Set by the caller to choose the completion action in onStateChanged; the default -1 only
	 * logs.
	 */
	protected int notificationId=-1;
	protected CompletionListener listener;
    private ReportInfo currentItem;
	public DownloadNotifier(Context context,boolean showProgress) {
		this.context=context;
		this.showProgress=showProgress;
		handler=new Handler(Looper.getMainLooper());
		lastProgress=0;
		notificationManager=(NotificationManager)
			context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Reuses the existing DownloadManager and creates one from this context only when
		// getInstance() returns null.
		downloadManager=DownloadManager.getInstance();
		if(downloadManager==null){
			downloadManager=DownloadManager.getInstance(context);
		}
	}
    /**
     * Fallback item for tasks whose tag is not a ReportInfo.
     */
    protected void setCurrentItem(ReportInfo item){
    	currentItem=item;
    }
	@Override
	public void onStateChanged(DownloadTask downloadTask, int status) {
		ReportInfo item;
		Object tag=downloadTask.getTag();
		if(tag instanceof ReportInfo){
			item=(ReportInfo) tag;
		}else{
			if(currentItem!=null){
				item=currentItem;
			}else{
				return;
			}
		}
		switch (status) {
		case 1: // waiting
			Log.d("android__log","waiting for download!!!!!");
			if(showProgress){
				// A new notification is made for each waiting task. Its startIndex id lets the
				// later states replace it instead of adding another.
				notification=new Notification(
						android.R.drawable.stat_sys_download, item.tag, System.currentTimeMillis());
				Intent intent=new Intent();
				PendingIntent pendingIntent=PendingIntent.getActivity(context, 0, intent, 0);
				notification.setLatestEventInfo(context, "正在等待下载...", item.tag, pendingIntent);
				notificationManager.notify(item.startIndex, notification);
			}
			break;
		case 2: // downloading
			Log.d("android__log","downloading..........");
			if(showProgress){
				if(item!=null){
					Intent intent=new Intent();
					PendingIntent pendingIntent=PendingIntent.getActivity(context, 0, intent, 0);
					notification.setLatestEventInfo(context, "正在下载...", item.tag, pendingIntent);
					notificationManager.notify(item.startIndex, notification);
				}
			}
			break;
		case 3: // suspended
			Log.d("android__log","download suspend!!!!!");
			break;
		case 4: // completed
			if(showProgress){
				if(notification!=null){
					notification.icon=android.R.drawable.stat_sys_download_done;
					Intent intent=new Intent();
					PendingIntent pendingIntent=PendingIntent.getActivity(context, 0, intent, 0);
					notification.setLatestEventInfo(context, "下载完成", item.tag, pendingIntent);
					// FLAG_AUTO_CANCEL makes the final notification disappear when the user taps
					// it.
					notification.flags=Notification.FLAG_AUTO_CANCEL;
					notificationManager.notify(item.startIndex, notification);
				}
			}
			// This follow-up runs whether or not a notification was shown.
			switch (notificationId) {
			case 1: // video file
				if(listener!=null){
					listener.onComplete();
				}
				Log.d("android__log","video file download completed!!!!!");
				break;
			case 2: // app install file
				Log.d("android__log","app install file download completed!!!!!");
				File file=downloadTask.getFile();
				// Only a file whose name ends in .apk goes to the package installer.
				// FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a context that is not
				// an Activity.
				if(file!=null&&file.getName().endsWith(".apk")){
					Intent intent = new Intent(Intent.ACTION_VIEW);  
		            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		            context.startActivity(intent);
				}
				break;
		    default:
			    Log.d("android__log","download completed!!!!!");
			    break;
			}
			break;
		case 5: // failed
			Log.d("android__log","download failed!!!!!!!!!");
			// The task's error, when present, is only logged.
			Exception e=downloadTask.getError();
			if(e!=null){
				AdsUtil.log(e.getMessage());
			}
			if(showProgress){
				if(notification!=null){
					notification.icon=android.R.drawable.stat_notify_error;
					Intent intent=new Intent();
					PendingIntent pendingIntent=PendingIntent.getActivity(context, 0, intent, 0);
					notification.setLatestEventInfo(context, "下载失败", item.tag, pendingIntent);
					notification.flags=Notification.FLAG_AUTO_CANCEL;
					notificationManager.notify(item.startIndex, notification);
				}
			}
			break;
		}
	}
	@Override
	public void onProgress(DownloadTask downloadTask, long downloadSize) {
		ReportInfo item;
		Object tag=downloadTask.getTag();
		if(tag instanceof ReportInfo){
			item=(ReportInfo) tag;
		}else{
			if(currentItem!=null){
				item=currentItem;
			}else{
				return;
			}
		}
		// The byte count is multiplied in long before the cast, so large sizes cannot overflow
		// int: 52428800 of 104857600 bytes gives 50.
		int percent=(int)(downloadTask.getDownloadSize()*100L/downloadTask.getTotalSize());
		if(showProgress&&percent-lastProgress>3){
			lastProgress=percent;
			// Each progress step builds a new Notification under the same startIndex id, replacing
			// the one before; progress notifications carry an empty ticker.
			notification=new Notification(
					android.R.drawable.stat_sys_download,"",System.currentTimeMillis());
			Intent intent=new Intent();
			PendingIntent pendingIntent=PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			StringBuilder builder=new StringBuilder();
			builder.append(lastProgress).append("%   ").append(item.tag);
			notification.setLatestEventInfo(context, "正在下载...", builder.toString(), pendingIntent);
			notificationManager.notify(item.startIndex, notification);
		}
		
	}
	
}
