/*
 * Draws a row of dots, one per page reported by the ProgressSource or three when none is set, and
 * one highlighted dot whose x position follows the progress scaled against the source's width.
 * Unless the spec is exact, measurement sizes the view to fit the dots with one radius of gap
 * between them. setSource and setProgressBounds store the width and progress and redraw; both
 * first try to start or restart an AnimationTask. When an animation ends, the view hides itself.
 */
package com.dorlavo.momark.view.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;

public class LoadingDotsView extends View implements
        Animation.AnimationListener, ProgressCallback {

    /**
     * Radius in pixels; dot centres are three radii apart, 24 px at this value.
     */
    private float dotRadius = 8.0F;
    /**
     * setProgressBounds calls getWidth on it, so setSource must be called first.
     */
    private ProgressSource source;
    Animation animation;
    int fadeOutMillis = 0;
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress = 0;
    /**
     * Divisor for progress in onDraw; while it is 0 the highlight stays on the first dot.
     */
    private int progressWidth = 0;
    private AnimationTask animTask;
    public Animation.AnimationListener listener = this;
    private boolean animating = false;

    public LoadingDotsView(Context context) {
        super(context);

        // Both constructors set the same colours.
        setupPaints(0xffffffff, 0xa9a9a9a9, 0x01, 0x00000000);
    }

    public LoadingDotsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupPaints(0xffffffff, 0xa9a9a9a9, 0x01, 0x00000000);
    }

    private int measureWidth(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            int nCount = source != null ? source.getPageCount() : 3;
            float totalDotSize = getPaddingLeft() + getPaddingRight() + (2 * dotRadius) * nCount;
            // With no source, no padding and radius 8: 16 * 3 = 48, plus 1, plus 2 * 8 gaps gives
            // 65 px.
            result = (int) (totalDotSize + 1 + (nCount - 1) * dotRadius);
            if (specMode == MeasureSpec.AT_MOST) {
                // AT_MOST caps the natural width at the offered size.
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    private void startTask() {
        // No task starts while fadeOutMillis is 0, which it is unless set from outside.
        if (fadeOutMillis > 0) {
            // A task that is still running is restarted rather than started a second time.
            if (animTask != null && animTask.running) {
                animTask.restart();
            } else {
                animTask = new AnimationTask(this);
                animTask.execute();
            }
        }
    }

    private int measureHeight(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            // With no padding and radius 8 this is 17 px.
            result = (int) (2 * dotRadius + getPaddingTop() + getPaddingBottom() + 1);
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }

        return result;
    }

    private void setupPaints(int progressColor, int fillColor, int progressShape, int fillShape) {
        switch (fillShape) {
            case 0:
                fillPaint.setStyle(Paint.Style.FILL);
                break;
            case 1:
                fillPaint.setStyle(Paint.Style.FILL);
                break;
            default:
                fillPaint.setStyle(Paint.Style.FILL);
                break;
        }
        fillPaint.setColor(fillColor);

        switch (progressShape) {
            case 0:
                progressPaint.setStyle(Paint.Style.FILL);
                break;
            case 1:
                progressPaint.setStyle(Paint.Style.FILL);
                break;
            default:
                progressPaint.setStyle(Paint.Style.FILL);
                break;
        }
        progressPaint.setColor(progressColor);
    }

    public void setProgressBounds(int min, int max, int current, int total) {
        this.setVisibility(View.VISIBLE);
        // The view is made visible and the task started before the new progress is stored; only
        // min becomes the progress.
        startTask();
        progress = min;
        progressWidth = source.getWidth();
        invalidate();
    }

    public void notifyViewChanged(View indicator, int position) {

    }

    public void setSource(ProgressSource progressSource) {
        // startTask runs before the source is stored, and getWidth is then read from the new
        // source.
        startTask();
        source = progressSource;
        progressWidth = source.getWidth();
        invalidate();
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int nCount = source != null ? source.getPageCount() : 3;

        float xDotCenter = 0;
        float yDotCenter = 0;
        float dx = 2 * dotRadius + dotRadius;

        int paddingLeft = getPaddingLeft();

        for (int i = 0; i < nCount; i++) {
            xDotCenter = paddingLeft + dotRadius + i * dx + 0;
            yDotCenter = getPaddingTop() + dotRadius;
            canvas.drawCircle(xDotCenter, yDotCenter, dotRadius, fillPaint);
        }

        // With progress 120, width 480 and radius 8: 120 * 24 / 480 = 6 px, so progress equal to
        // the width moves the highlight one full dot spacing.
        float step = progressWidth != 0 ? progress * (dotRadius * 2 + dotRadius) / progressWidth
                : 0;

        // Drawn after the row so the highlight covers the grey dot beneath it.
        xDotCenter = paddingLeft + dotRadius + step + 0;
        canvas.drawCircle(xDotCenter, getPaddingTop() + dotRadius, dotRadius, progressPaint);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
    }

    public void onAnimationEnd(Animation arg0) {
        // Hides the view once an animation that reports to this listener ends.
        this.setVisibility(View.GONE);
    }

    public void onAnimationRepeat(Animation arg0) {
    }

    public void onAnimationStart(Animation arg0) {
    }

}
