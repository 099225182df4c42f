package com.dorlavo.momark.view.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlavo.momark.util.FocusedTextView;
import com.dorlavo.momark.util.Logger;
import com.dorlavo.momark.util.download.DownloadManager;
import com.dorlavo.momark.util.download.DownloadTask;
import com.dorlavo.momark.util.download.ProgressView;

import java.io.File;

/**
 * 文件下载页：文件名、分段进度条和百分比，下载完成后打开文件
 */
public class DownloadAdView {

    public Context context;
    private LinearLayout layout;

    public DownloadAdView(Context context, String isDownloadFile, boolean isBack, String url) {
        this.context = context;
        layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        FocusedTextView title = new FocusedTextView(context);
        // Text after the last slash: a url ending in a slash gives an empty title, and one with no
        // slash gives the whole url.
        title.setText(url.substring(url.lastIndexOf("/") + 1));
        ProgressView progressView = new ProgressView(context);
        TextView percentText = new TextView(context);
        percentText.setText("0%");
        layout.addView(title);
        layout.addView(progressView);
        layout.addView(percentText);

        // 下载到 /sdcard/momark/
        new File("/sdcard/momark/").mkdirs();
        // Tasks are kept per url: a known url goes through moveTask with this page's views, so no
        // second task is added.
        DownloadManager manager = DownloadManager.getInstance();
        if (!manager.hasTask(url)) {
            manager.addTask(this, url, title, progressView, percentText);
        } else {
            manager.moveTask(this, url, title, progressView, percentText);
        }
        ((DownloadTask) manager.tasks.get(url)).startDownload();
    }

    public View getLayout() {
        return layout;
    }

    public void onDownloadComplete() {
        Logger.log("download complete");
    }

    public void openFile(String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Opened as an Android package whatever the file name; NEW_TASK allows a non-activity
        // context.
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}
