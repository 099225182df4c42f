package com.dorlavo.momark.view.indicator;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * Horizontal pager: one adapter view per page, each as wide as the pager; a swipe snaps to the
 * nearest page. The indicator follows the scroll position.
 */
public class ProgressSource extends HorizontalScrollView {

    // The indicator fades out this many milliseconds after the last move.
    private static final int FADE_OUT_MILLIS = 3000;

    private final LinearLayout pages;
    private LoadingDotsView indicator;

    public ProgressSource(Context context) {
        super(context);
        setHorizontalScrollBarEnabled(false);
        pages = new LinearLayout(context);
        addView(pages);
    }

    /**
     * New pages start at the current width, 0 before layout; onMeasure sets the real width.
     */
    public void setAdapter(Adapter adapter) {
        pages.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            pages.addView(adapter.getView(i, null, pages),
                    new LinearLayout.LayoutParams(getWidth(), LinearLayout.LayoutParams.FILL_PARENT));
        }
    }

    public void setIndicator(LoadingDotsView indicator) {
        this.indicator = indicator;
        // Replaces any fade delay the indicator had before.
        indicator.fadeOutMillis = FADE_OUT_MILLIS;
        indicator.setSource(this);
    }

    public int getPageCount() {
        return pages.getChildCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // every page is as wide as the pager
        for (int i = 0; i < pages.getChildCount(); i++) {
            // Set before super.onMeasure so this measure pass already uses the new width.
            pages.getChildAt(i).getLayoutParams().width = MeasureSpec.getSize(widthMeasureSpec);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (indicator != null) {
            indicator.setProgressBounds(l, t, oldl, oldt);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = super.onTouchEvent(ev);
        // Snaps on release or cancel; skipped while the width is 0 to avoid dividing by zero.
        if ((ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) && getWidth() > 0) {
            // Nearest page by rounding: 1.6 widths scrolled snaps to page 2, 1.4 to page 1.
            int page = Math.round((float) getScrollX() / getWidth());
            smoothScrollTo(page * getWidth(), 0);
            // The guard keeps getChildAt inside the page list.
            if (indicator != null && page < getPageCount()) {
                View current = pages.getChildAt(page);
                indicator.notifyViewChanged(current, page);
            }
        }
        return handled;
    }
}
