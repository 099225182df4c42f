package com.dorlavo.momark.view.view;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * 广告上的控件的基类
 */
public abstract class AdsViewControl extends RelativeLayout {

    public AdsViewControl(Context context) {
        super(context);
    }

    /**
     * Each subclass sets the meaning of values.
     */
    public abstract void update(Object... values);
}
