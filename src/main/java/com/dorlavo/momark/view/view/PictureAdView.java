package com.dorlavo.momark.view.view;

import android.content.Context;
import android.view.View;

import com.dorlavo.momark.core.AdSession;

/**
 * 图片广告
 */
public class PictureAdView extends AdContainer {

    public PictureAdView(Context context, AdSession session) {
        super(context, session);
    }

    @Override
    public void setContent(Object... values) {
        // values[0] must be a View; only it is used, filling the container.
        addView((View) values[0], new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
    }
}
