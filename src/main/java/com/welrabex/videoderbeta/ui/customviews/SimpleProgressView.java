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
        int height = (int) (2 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        canvas.drawRect(0, 0, width, height, trackPaint);
        float fraction = max <= 0 ? 0 : Math.max(0, Math.min(1, progress / (float) max));
        if (getLayoutDirection() == LAYOUT_DIRECTION_RTL) {
            canvas.drawRect(width * (1 - fraction), 0, width, height, progressPaint);
        } else {
            canvas.drawRect(0, 0, width * fraction, height, progressPaint);
        }
    }
}
