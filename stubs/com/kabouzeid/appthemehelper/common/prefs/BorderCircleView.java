/*
 * Stand-in for app-theme-helper's BorderCircleView (com.kabouzeid.appthemehelper.common.prefs);
 * the library is not served. Written from the app's calls.
 */
package com.kabouzeid.appthemehelper.common.prefs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A filled circle with a border ring, as big as the view allows.
 */
public class BorderCircleView extends View {

    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BorderCircleView(Context context) {
        this(context, null);
    }

    public BorderCircleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BorderCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        fill.setStyle(Paint.Style.FILL);
        fill.setColor(0xFF000000);
        border.setStyle(Paint.Style.STROKE);
        border.setColor(0xFF000000);
        border.setStrokeWidth(0);
        setWillNotDraw(false);
    }

    /**
     * Sets the circle's fill colour; the view itself stays without a background.
     */
    @Override
    public void setBackgroundColor(int color) {
        fill.setColor(color);
        invalidate();
    }

    public void setBorderColor(int color) {
        border.setColor(color);
        invalidate();
    }

    public void setBorderWidth(int widthPx) {
        border.setStrokeWidth(widthPx);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float cx = getPaddingLeft() + w / 2f;
        float cy = getPaddingTop() + h / 2f;
        float stroke = border.getStrokeWidth();
        float radius = Math.min(w, h) / 2f;
        canvas.drawCircle(cx, cy, radius - stroke, fill);
        if (stroke > 0) {
            canvas.drawCircle(cx, cy, radius - stroke / 2f, border);
        }
    }
}
