package com.dorlavo.momark.view.view;

import android.content.Context;
import android.widget.RelativeLayout;

import com.dorlavo.momark.core.AdRequestBuilder;
import com.dorlavo.momark.core.AdSession;
import com.dorlavo.momark.core.LogQueue;
import com.dorlavo.momark.http.HttpSender;
import com.dorlavo.momark.util.AdViewListener;
import com.dorlavo.momark.util.Config;
import com.dorlavo.momark.util.DensityUtil;
import com.dorlavo.momark.util.refresh.RefreshThread;
import com.dorlavo.momark.view.AdLayout;
import com.dorlavo.momark.view.AdViewHolder;

/**
 * 广告条：先初始化，再请求广告，由RefreshThread定时刷新
 * context 必须是显示广告的 Activity
 */
public class AdView extends RelativeLayout {

    private Context context;
    private AdViewListener listener;
    private ConnectFailedHandler handler;
    private AdLayout adLayout;
    private LogQueue logQueue = new LogQueue();
    //初始化得到的会话
    private AdSession initSession;

    public AdView(Context context) {
        super(context);
        this.context = context;
        handler = new ConnectFailedHandler(this);
        adLayout = new AdLayout(context, this);
        new AdViewHolder().addContentView(context, this, adLayout, initSession);
        // One refresh thread is shared; it is started only once, since a Thread cannot be started
        // twice.
        RefreshThread thread = RefreshThread.getInstance().attach(context, this);
        if (thread.getState() == Thread.State.NEW) {
            thread.start();
        }
    }

    public void setAdViewListener(AdViewListener listener) {
        this.listener = listener;
    }

    public int getAdWidth() {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public int getAdHeight() {
        // 50 dp in pixels, e.g. 100 at density 2.
        return DensityUtil.dpToPx(context, 50);
    }

    /**
     * 在刷新线程中请求广告，成功后在界面线程中显示
     */
    public AdSession sendCommand() {
        // Init runs once; until it succeeds, every call tries it again.
        if (initSession == null) {
            AdSession session = new AdSession();
            HttpSender.sendCommand(context, Config.initPage, AdRequestBuilder.buildAdRequestJson(context, session.adInfo), session, logQueue);
            // Init without an image view is handled as a failed connection.
            if (session.config.getImageView() == null) {
                handler.sendEmptyMessage(0);
                return null;
            }
            initSession = session;
        }
        final AdSession session = new AdSession();
        // Each new session reuses the display info from init.
        session.config = initSession.config;
        HttpSender.sendCommand(context, Config.adPage, AdRequestBuilder.buildAdRequestJson(context, session.adInfo), session, logQueue);
        // active stays true unless a new ad was parsed, and that case goes the failure path.
        if (session.active) {
            handler.sendEmptyMessage(0);
        } else {
            // View changes are posted to the UI thread, because this runs on the refresh thread.
            handler.post(new Runnable() {
                public void run() {
                    adLayout.refresh(session, initSession);
                    if (listener != null) {
                        listener.onAdViewSwitchedAd(AdView.this);
                    }
                }
            });
        }
        // Returned even when no new ad came; null only when init failed.
        return session;
    }

    void connectFailed() {
        if (listener != null) {
            listener.onConnectFailed(this);
        }
    }
}
