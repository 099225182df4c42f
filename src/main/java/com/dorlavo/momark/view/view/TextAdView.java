package com.dorlavo.momark.view.view;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.dorlavo.momark.core.AdSession;
import com.dorlavo.momark.view.ParamsAdjuster;

/**
 * 文字广告：图标、标题、描述和角标
 */
public class TextAdView extends AdContainer {

    public TextAdView(Context context, AdSession session) {
        super(context, session);
    }

    @Override
    public void setContent(Object... values) {
        // values 0 to 3 must be Views and values[4] a ParamsAdjuster; fewer values throws.
        RelativeLayout.LayoutParams[] params = new RelativeLayout.LayoutParams[4];
        for (int i = 0; i < params.length; i++) {
            params[i] = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }
        // The fourth view starts at the right edge; applyLayout may add more rules.
        params[3].addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // 顺序: 图标, 标题, 描述, 角标
        ((ParamsAdjuster) values[4]).applyLayout(params);
        for (int i = 0; i < params.length; i++) {
            addView((View) values[i], params[i]);
        }
    }
}
