package com.dorlavo.momark.view.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dorlavo.momark.view.indicator.ImageListAdapter;
import com.dorlavo.momark.view.indicator.LoadingDotsView;
import com.dorlavo.momark.view.indicator.ProgressSource;

import java.util.List;

/**
 * 动态图片广告：可滑动的图片轮播，下面的圆点跟随滑动
 * images 是 ImageView 的列表
 */
public class CircleAdView {

    private FrameLayout layout;

    public CircleAdView(Context context, List images) {
        layout = new FrameLayout(context);
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        final ProgressSource pager = new ProgressSource(context);
        final ImageListAdapter adapter = new ImageListAdapter(context, images);
        final LoadingDotsView dots = new LoadingDotsView(context);
        layout.addView(pager, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
        FrameLayout.LayoutParams dotsParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        dotsParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        // Added after the pager, so the dots draw on top of it.
        layout.addView(dots, dotsParams);
        pager.setAdapter(adapter);
        // Also hands the pager's fade delay to the dots.
        pager.setIndicator(dots);
    }

    public View getLayout() {
        return layout;
    }
}
