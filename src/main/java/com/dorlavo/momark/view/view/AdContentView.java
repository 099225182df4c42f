package com.dorlavo.momark.view.view;

import android.content.Context;
import android.widget.RelativeLayout;

import com.dorlavo.momark.core.AdSession;

/**
 * 内容的容器，放着广告展现的布局
 */
public class AdContentView extends RelativeLayout {

    private AdSession data;

    public AdContentView(Context context) {
        super(context);
    }

    /**
     * Keeps data, fills this view with layout, and returns this so calls can be chained.
     */
    public AdContentView attach(RelativeLayout parent, RelativeLayout layout, AdSession data) {
        this.data = data;
        addView(layout, new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        return this;
    }
}
