/*
 * Strokes the left and right edges of the bounds with one width, and the top and bottom edges with
 * another, in a single color and alpha. The setters store their values and call invalidateSelf so
 * the next draw picks them up. draw creates its Paint lazily and reapplies style, color and alpha
 * on every call.
 */
package com.welrabex.videoderbeta.ui.customviews.drawables;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * Draws stroke lines along the left/right and top/bottom edges of its bounds.
 */
public class BorderDrawable extends Drawable {

    int borderColor = 0xFFFFFFFF;
    private float verticalStrokeWidth = 0f, horizontalStrokeWidth = 0f;
    private Paint paint;
    private int alpha=0xFF;

    @Override
    public void draw(Canvas canvas) {
        if (paint == null) {
            paint = new Paint();
        }

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(borderColor);
        // setColor replaces the paint's alpha with the color's own alpha, so the stored alpha has
        // to be applied after it to take effect.
        paint.setAlpha(alpha);

        // A width of zero or less skips that pair of lines entirely, and zero is the default for
        // both pairs.
        if (verticalStrokeWidth > 0) {
            paint.setStrokeWidth(verticalStrokeWidth);
            canvas.drawLine(0, 0, 0, getBounds().height(), paint);
            canvas.drawLine(getBounds().width(),0,getBounds().width(),getBounds().height(),paint);
        }

        if (horizontalStrokeWidth > 0) {
            paint.setStrokeWidth(horizontalStrokeWidth);
            canvas.drawLine(0, 0, getBounds().width(), 0, paint);
            canvas.drawLine(0,getBounds().height(),getBounds().width(),getBounds().height(),paint);
        }
    }

    public void setBorderColor(int newBorderColor){
        borderColor=newBorderColor;
        invalidateSelf();
    }

    public void setStrokeWidths(float verticalStrokeWidth, float horizontalStrokeWidth) {
        this.verticalStrokeWidth = verticalStrokeWidth;
        this.horizontalStrokeWidth = horizontalStrokeWidth;
        invalidateSelf();
    }

    @Override
    public void setAlpha(int i) {
        alpha=i;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) { /*must have or won't compile*/ }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
