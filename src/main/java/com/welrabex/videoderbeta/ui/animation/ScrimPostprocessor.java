/*
 * Darkens one horizontal side of a bitmap in place with a black gradient, as an image pipeline
 * postprocessor. The rtl flag picks whether the left or the right band is covered, and it also
 * picks the cache key.
 */
package com.welrabex.videoderbeta.ui.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.support.annotation.Nullable;

/**
 * a quick post processor for scrimming a Bitmap
 */

public class ScrimPostprocessor extends com.facebook.imagepipeline.request.BasePostprocessor {
    /**
     * Set from the constructor arguments; process draws with its own fixed colours.
     */
    int gradientColorStart, gradientColorEnd;
    boolean rtl;
    public ScrimPostprocessor(int start, int end, boolean rtl){
        gradientColorStart = start;
        gradientColorEnd = end;
        this.rtl = rtl;
    }

    @Override
    public void process(Bitmap bitmap) {
        int x = bitmap.getWidth();
        int y = bitmap.getHeight();
        Canvas mCanvas = new Canvas(bitmap);
        Paint mPaint = new Paint();
        // This divides the width at 1/1.8 of the way across, so the band covers the remaining
        // width. For a width of 180, startX is 100 and the band is 80 px wide.
        float startX = x / 1.8f;
        mCanvas.drawBitmap(bitmap, 0, 0, null);

        // In RTL, the band sits on the left. It goes from 0xb7-alpha black at the left edge to
        // 0xaa-alpha black at its inner end.
        if (rtl) {
            mPaint.setShader(new LinearGradient(0, 0, x - startX, 0, 0xb7000000, 0xaa000000,
                    Shader.TileMode.CLAMP));
            mCanvas.drawRect(0, 0, x - startX, y, mPaint);
        } else {
            // Otherwise, the gradient runs from the right edge back toward startX, so the darker
            // end is at the right edge.
            mPaint.setShader(new LinearGradient(x, 0, startX, 0, 0xb7000000, 0xaa000000,
                    Shader.TileMode.CLAMP));
            mCanvas.drawRect(startX, 0, x, y, mPaint);
        }
    }

    @Nullable
    @Override
    public com.facebook.cache.common.CacheKey getPostprocessorCacheKey() {
        // Only the direction is in the key; the stored colours are not part of it.
        return new com.facebook.cache.common.SimpleCacheKey(rtl ? "scrimmed_for_media_list_rtl" : "scrimmed_for_media_list");
    }
}
