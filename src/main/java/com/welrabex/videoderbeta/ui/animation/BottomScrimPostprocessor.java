/*
 * Darkens the lower half of a bitmap in place with a vertical black gradient, as an image pipeline
 * postprocessor. The bitmap is drawn on directly, and every instance reports the same cache key.
 */
package com.welrabex.videoderbeta.ui.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

import javax.annotation.Nullable;

/**
 * Bitmap Postprocessor for scrimming the bottom half of content
 */

public class BottomScrimPostprocessor extends com.facebook.imagepipeline.request.BasePostprocessor {
    @Override
    public void process(Bitmap bitmap) {
        int x = bitmap.getWidth();
        int y = bitmap.getHeight();
        Canvas mCanvas = new Canvas(bitmap);
        Paint mPaint = new Paint();
        // The cast rounds the half down, so the band starts at or below the middle. For a height
        // of 101, y / 2f is 50.5, which becomes 50, so startY is 51 and the band covers the last
        // 50 rows.
        float startY = y - (int) (y / 2f);
        // The gradient runs from fully transparent black at startY to 0xb7-alpha black at the
        // bottom edge. CLAMP holds the end colours outside that span.
        mPaint.setShader(new LinearGradient(0, startY, 0, y, 0x00000000 , 0xb7000000,
                Shader.TileMode.CLAMP));
        mCanvas.drawRect(0, startY, x, y, mPaint);
    }

    @Nullable
    @Override
    public com.facebook.cache.common.CacheKey getPostprocessorCacheKey() {
        // The key is a fixed string, so the pipeline treats the output as depending only on the
        // source image.
        return new com.facebook.cache.common.SimpleCacheKey("scrimmed_for_duration");
    }
}
