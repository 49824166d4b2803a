package com.welrabex.videoderbeta.ui.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

/**
 * Progress of a download made of parallel chunks: each chunk gets a part of the bar as wide as its
 * share of the total size, filled by its own progress.
 */
public class ChunksProgressView extends SimpleProgressView {
    private long[] sizes = new long[0];
    private long[] progress = new long[0];

    public ChunksProgressView(Context context) {
        this(context, null);
    }

    public ChunksProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        heightDp = 3;
        setTrackColor(0x33000000);
        setProgressColor(0xFF000000);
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

    @Override
    protected void drawProgress(Canvas canvas) {
        long total = 0;
        for (long size : sizes) total += Math.max(0, size);
        if (total <= 0) return;
        float start = 0;
        for (int i = 0; i < sizes.length; i++) {
            float chunkWidth = getWidth() * Math.max(0, sizes[i]) / (float) total;
            long done = i < progress.length ? progress[i] : 0;
            fill(canvas, start, sizes[i] <= 0 ? 0 : chunkWidth * Math.max(0, Math.min(1, done / (float) sizes[i])));
            start += chunkWidth;
        }
    }
}
