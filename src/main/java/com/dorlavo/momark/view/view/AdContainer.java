package com.dorlavo.momark.view.view;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.dorlavo.momark.core.AdSession;

/**
 * 一条广告内容的容器，由AdLayout放入
 */
public abstract class AdContainer extends RelativeLayout {

    Context context;
    AdSession session;
    private boolean active;

    /**
     * The session is kept as given, shared with whoever built it.
     */
    public AdContainer(Context context, AdSession session) {
        super(context);
        this.context = context;
        this.session = session;
    }

    /**
     * Each subclass decides what values must hold and adds those views.
     */
    public abstract void setContent(Object... values);

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * 关闭广告：隐藏放着它的AdLayout
     */
    public void close() {
        ((View) getParent()).setVisibility(View.GONE);
    }
}
