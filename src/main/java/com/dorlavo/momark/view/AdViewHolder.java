/*
 * Wraps one ad content view. addContentView creates full-size layout params, builds an
 * AdContentView attached to the parent, the ad layout and the session, and then adds it to the
 * parent. The parent must be a RelativeLayout, because it is cast to one for the attach and
 * addView calls.
 */
package com.dorlavo.momark.view;

import android.content.Context;
import android.view.View;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import com.dorlavo.momark.core.AdSession;
import com.dorlavo.momark.view.view.AdContentView;

/**
 * 主要包含内容View，包括内容的容器和需要显示的广告内容
 * adContentView:内容的容器
 */
public class AdViewHolder {

    private AdSession adData;

    private RelativeLayout.LayoutParams layoutParams;

    private AdContentView contentView;
    
    public AdViewHolder() {
    }
    
    public AdContentView getContentView() {
        return contentView;
    }

    /**
     * @param initView 背景View，用于创建相应的宽度和高度的参数对象
     */
    public void createParams(Context context,View initView) {
        // The params fill the parent in both directions.
        layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
    }

    /**
     * 添加布局
     * 
     * @param parent 父布局
     * @param layout 相应的广告展现的布局
     */
    public void addContentView(Context context,ViewParent parent,
            RelativeLayout layout, AdSession data) {
        createParams(context,(RelativeLayout) parent);
        adData = data;
        
        // Each call replaces contentView, so getContentView returns only the most recent one.
        contentView = new AdContentView(context).attach((RelativeLayout) parent, layout, data);

        ((RelativeLayout) parent).addView(contentView, layoutParams);
    }

}
