/*
 * Draws one circle from two paints, the fill and then an optional ring, at the view's centre. A
 * set radius also fixes the measured size; without one, the view takes its size from the layout
 * and the circle is fitted to it.
 */
package com.welrabex.videoderbeta.ui.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

/**
 * A filled circle with an optional ring, centred in the view. Without a set radius the circle
 * fills the smaller side.
 */
public class CircleView extends View {
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Below zero means no radius is set.
     */
    private float circleRadius = -1;

    public CircleView(Context context) {
        this(context, null);
    }

    public CircleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.BLACK);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.TRANSPARENT);
        setWillNotDraw(false);
    }

    public void setFillColor(@ColorInt int color) {
        fillPaint.setColor(color);
        invalidate();
    }

    public void setStrokeColor(@ColorInt int color) {
        strokePaint.setColor(color);
        invalidate();
    }

    public void setStrokeWidth(float width) {
        strokePaint.setStrokeWidth(width);
        invalidate();
    }

    public void setCircleRadius(float radius) {
        circleRadius = radius;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (circleRadius < 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // The stroke is centred on the circle's edge, half of it outside, so it is added once to
        // the diameter: radius 10 with stroke 3 asks for 23 px, and resolveSize still lets the
        // parent's limits win.
        int size = (int) Math.ceil(circleRadius * 2 + strokePaint.getStrokeWidth());
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = strokePaint.getStrokeWidth();
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Without a set radius, half the stroke is taken off so the ring stays inside the smaller
        // side: 48 by 48 with stroke 3 gives 24 - 1.5 = 22.5.
        float radius = circleRadius >= 0 ? circleRadius : Math.min(cx, cy) - stroke / 2f;
        if (radius <= 0) return;
        canvas.drawCircle(cx, cy, radius, fillPaint);
        // A Paint stroke width of 0 would still draw a hairline, so the ring is skipped when the
        // width is 0 or the colour is transparent.
        if (stroke > 0 && strokePaint.getColor() != Color.TRANSPARENT) canvas.drawCircle(cx, cy, radius, strokePaint);
    }
}
