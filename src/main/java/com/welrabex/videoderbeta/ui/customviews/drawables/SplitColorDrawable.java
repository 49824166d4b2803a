/*
 * Fills the bounds with two rectangles at a shared alpha: the top one in topColor down to
 * splitRatio of the height, and the rest in bottomColor. draw creates the Paint lazily and then
 * calls drawTop and drawBottom, which recolor the same Paint in turn.
 */
package com.welrabex.videoderbeta.ui.customviews.drawables;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * Fills its bounds with a top color and a bottom color, split at a given ratio of the height.
 */
public class SplitColorDrawable extends Drawable {

    private int topColor = 0xFF000000, bottomColor = 0xFFFFFFFF;
    /**
     * The ratio is used as given, with no clamping. For a height of 400 and a top of 0, a ratio of
     * 0.25 puts the split at y = 100.
     */
    private float splitRatio = 0.5f;
    private int alpha = 255;
    private Paint paint;

    @Override
    public void draw(Canvas canvas) {
        if (paint == null) {
            paint = new Paint();
        }
        drawTop(canvas);
        drawBottom(canvas);
    }

    public void setSplitRatio(float newSplitRatio) {
        splitRatio = newSplitRatio;
        invalidateSelf();
    }

    private void drawTop(Canvas canvas) {
        // At exactly 0 the top rectangle would be empty, so it is skipped; drawBottom skips its
        // rectangle the same way at exactly 1.
        if(splitRatio==0f){
            return;
        }
        paint.setColor(topColor);
        paint.setAlpha(alpha);
        canvas.drawRect(getBounds().left, getBounds().top, getBounds().right, getBounds().top + getBounds().height() * splitRatio, paint);
    }

    private void drawBottom(Canvas canvas){
        if(splitRatio==1f){
            return;
        }
        paint.setColor(bottomColor);
        paint.setAlpha(alpha);
        // The bottom rectangle starts at the same y where the top one ends, so the two meet
        // without a gap or overlap.
        canvas.drawRect(getBounds().left,getBounds().top+getBounds().height()*splitRatio,getBounds().right,getBounds().bottom,paint);
    }

    public void setTopColor(int newTopColor) {
        this.topColor = newTopColor;
        invalidateSelf();
    }

    public void setBottomColor(int newBottomColor) {
        this.bottomColor = newBottomColor;
        invalidateSelf();
    }

    @Override
    public void setAlpha(int newAlpha) {
        alpha = newAlpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        /*must have or won't compile*/
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
