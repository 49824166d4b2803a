/*
 * Paints a single colour over a whole bitmap in place, as an image pipeline postprocessor, and
 * keys the cached result by that colour.
 */
package com.welrabex.videoderbeta.ui.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import javax.annotation.Nullable;

/**
 * for color overlaying a bitmap
 */

public class ColorOverlayPostprocessor extends com.facebook.imagepipeline.request.BasePostprocessor {
    /**
     * An ARGB colour int, so its alpha sets how much of the image still shows through the overlay.
     */
    int color;
    public ColorOverlayPostprocessor(int color){
        this.color = color;
    }

    @Override
    public void process(Bitmap bitmap) {
        int x = bitmap.getWidth();
        int y = bitmap.getHeight();
        Canvas mCanvas = new Canvas(bitmap);
        Paint mPaint = new Paint();
        mCanvas.drawBitmap(bitmap, 0, 0, null);
        mPaint.setColor(color);
        // The rectangle spans the full bitmap, so every pixel is blended with the colour.
        mCanvas.drawRect(0, 0, x, y, mPaint);
    }

    @Nullable
    @Override
    public com.facebook.cache.common.CacheKey getPostprocessorCacheKey() {
        // The colour goes into the key, so each colour is cached on its own; for example, an
        // opaque black of -16777216 gives "overlay-16777216".
        return new com.facebook.cache.common.SimpleCacheKey("overlay" + color);
    }
}
