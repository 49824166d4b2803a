package com.welrabex.videoderbeta.ui.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

/**
 * A flat horizontal bar: the track over the full width, the progress from the start edge.
 */
public class SimpleProgressView extends View {
    private final Paint trackPaint = new Paint();
    private final Paint progressPaint = new Paint();
    /** The bar's height when the layout leaves it open, in dp. */
    protected int heightDp = 2;
    private int max = 100;
    private int progress;

    public SimpleProgressView(Context context) {
        this(context, null);
    }

    public SimpleProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(0x33FFFFFF);
        progressPaint.setColor(0xFFFFFFFF);
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setProgressColor(@ColorInt int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    public void setTrackColor(@ColorInt int color) {
        trackPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (heightDp * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth(), getHeight(), trackPaint);
        drawProgress(canvas);
    }

    /**
     * Draws the progress over the track.
     */
    protected void drawProgress(Canvas canvas) {
        float fraction = max <= 0 ? 0 : Math.max(0, Math.min(1, progress / (float) max));
        fill(canvas, 0, getWidth() * fraction);
    }

    /**
     * Fills length pixels of the bar in the progress colour, start pixels from the start edge.
     */
    protected void fill(Canvas canvas, float start, float length) {
        if (getLayoutDirection() == LAYOUT_DIRECTION_RTL) {
            canvas.drawRect(getWidth() - start - length, 0, getWidth() - start, getHeight(), progressPaint);
        } else {
            canvas.drawRect(start, 0, start + length, getHeight(), progressPaint);
        }
    }
}
