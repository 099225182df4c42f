package com.dorlavo.momark.view.view;

import android.content.Context;
import android.view.View;

import com.dorlavo.momark.core.AdSession;
import com.dorlavo.momark.model.AdConfig;

/**
 * gif广告，点击时报告点击
 */
public class GifAdView extends AdContainer implements View.OnClickListener {

    AdConfig adInfo;

    public GifAdView(Context context, AdSession session) {
        super(context, session);
        this.adInfo = session.adInfo;
        setOnClickListener(this);
    }

    @Override
    public void setContent(Object... values) {
        // values[0] must be a View; it fills the container.
        addView((View) values[0], new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
    }

    public void onClick(View v) {
        // On a new thread, since network access is not allowed on the UI thread.
        new Thread(new ClickReportTask(this)).start();
    }
}
