package com.welrabex.videoderbeta.ui.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

/**
 * Progress of a download made of parallel chunks: each chunk gets a part of the bar as wide as its
 * share of the total size, filled by its own progress.
 */
public class ChunksProgressView extends View {
    private final Paint trackPaint = new Paint();
    private final Paint progressPaint = new Paint();
    private long[] sizes = new long[0];
    private long[] progress = new long[0];

    public ChunksProgressView(Context context) {
        this(context, null);
    }

    public ChunksProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(0x33000000);
        progressPaint.setColor(0xFF000000);
    }

    /**
     * @param sizes    the size of each chunk
     * @param progress the bytes done of each chunk, in the same order
     */
    public void setChunks(long[] sizes, long[] progress) {
        this.sizes = sizes == null ? new long[0] : sizes;
        this.progress = progress == null ? new long[0] : progress;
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
        int height = (int) (3 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        canvas.drawRect(0, 0, width, height, trackPaint);
        long total = 0;
        for (long size : sizes) total += Math.max(0, size);
        if (total <= 0) return;
        boolean rtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
        float start = 0;
        for (int i = 0; i < sizes.length; i++) {
            float chunkWidth = width * Math.max(0, sizes[i]) / (float) total;
            long done = i < progress.length ? progress[i] : 0;
            float filled = sizes[i] <= 0 ? 0 : chunkWidth * Math.max(0, Math.min(1, done / (float) sizes[i]));
            if (rtl) canvas.drawRect(width - start - filled, 0, width - start, height, progressPaint);
            else canvas.drawRect(start, 0, start + filled, height, progressPaint);
            start += chunkWidth;
        }
    }
}
