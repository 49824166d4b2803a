/*
 * Draws a track filled up to a round thumb and lets touches pick a whole value between min and
 * max. A touch down starts a drag: the parent may not intercept, the thumb grows and takes the
 * pressed colour, and each move maps x to the nearest value. While dragging, the popup sits over
 * the thumb with the transformer's text. Lifting or cancelling ends the drag and closes the popup.
 * Every value change, from code or touch, goes through the private setProgress, which clamps it
 * and notifies the listener only on a real change.
 */
package com.welrabex.videoderbeta.ui.customviews.discrete_seek_bar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

/**
 * A seek bar over whole values from min to max. While the thumb is dragged a popup above it shows
 * the value, formatted by the {@link NumericTransformer}.
 */
public class DiscreteSeekBar extends View {

    /**
     * Receives value changes and the start and end of a drag.
     */
    public interface OnProgressChangeListener {
        void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser);

        void onStartTrackingTouch(DiscreteSeekBar seekBar);

        void onStopTrackingTouch(DiscreteSeekBar seekBar);
    }

    /**
     * Turns the value into the number, or the text, shown in the popup.
     */
    public abstract static class NumericTransformer {
        public abstract int transform(int value);

        public String transformToString(int value) {
            return String.valueOf(value);
        }

        public boolean useStringTransform() {
            return false;
        }
    }

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint scrubberPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private final PopupIndicator popupIndicator;
    private int min = 0;
    private int max = 100;
    private int value = 0;
    private int thumbPressedColor;
    private boolean indicatorPopupEnabled = true;
    private boolean dragging;
    private OnProgressChangeListener listener;
    private NumericTransformer transformer = new NumericTransformer() {
        @Override
        public int transform(int value) {
            return value;
        }
    };

    public DiscreteSeekBar(Context context) {
        this(context, null);
    }

    public DiscreteSeekBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        trackPaint.setStrokeWidth(2 * density);
        trackPaint.setColor(0xff9e9e9e);
        scrubberPaint.setStrokeWidth(4 * density);
        scrubberPaint.setColor(0xff009688);
        thumbPaint.setColor(0xff009688);
        thumbPressedColor = 0xff009688;
        popupIndicator = new PopupIndicator(context);
        popupIndicator.setColor(thumbPressedColor);
        setFocusable(true);
    }

    public void setMin(int min) {
        this.min = min;
        // Keeping min no greater than max, then re-clamping, may move the value and report it with
        // fromUser false: setMin(30) while the value is 10 moves it to 30.
        if (max < min) max = min;
        setProgress(value);
    }

    public void setMax(int max) {
        this.max = max;
        if (min > max) min = max;
        setProgress(value);
    }

    public int getMax() {
        return max;
    }

    public int getProgress() {
        return value;
    }

    public void setProgress(int progress) {
        setProgress(progress, false);
    }

    private void setProgress(int progress, boolean fromUser) {
        int clamped = Math.max(min, Math.min(max, progress));
        // A repeat of the current value from code only redraws. A touch landing on the same value
        // goes on so the popup still moves, but the listener is not called.
        if (clamped == value && !fromUser) {
            invalidate();
            return;
        }
        boolean changed = clamped != value;
        value = clamped;
        if (changed && listener != null) listener.onProgressChanged(this, value, fromUser);
        if (dragging) updatePopup();
        invalidate();
    }

    public void setOnProgressChangeListener(@Nullable OnProgressChangeListener listener) {
        this.listener = listener;
    }

    public void setNumericTransformer(@Nullable NumericTransformer transformer) {
        // Null is ignored, so the previous transformer stays.
        if (transformer != null) this.transformer = transformer;
    }

    public void setIndicatorPopupEnabled(boolean enabled) {
        indicatorPopupEnabled = enabled;
        if (!enabled) popupIndicator.dismiss();
    }

    public PopupIndicator getPopupIndicator() {
        return popupIndicator;
    }

    public void setTrackColor(@ColorInt int color) {
        trackPaint.setColor(color);
        invalidate();
    }

    public void setScrubberColor(@ColorInt int color) {
        scrubberPaint.setColor(color);
        invalidate();
    }

    /**
     * Colour of the thumb, and of the thumb and popup while dragging.
     */
    public void setThumbColor(@ColorInt int thumbColor, @ColorInt int indicatorColor) {
        thumbPaint.setColor(thumbColor);
        thumbPressedColor = indicatorColor;
        popupIndicator.setColor(indicatorColor);
        invalidate();
    }

    /**
     * The screen turned: a popup placed for the old size is taken down.
     */
    public void onOrientationChanged(int orientation) {
        popupIndicator.dismiss();
    }

    private float thumbRadius() {
        // The thumb grows from 6 to 8 dp while dragged; the track keeps 8 dp clear at each end so
        // the larger thumb still fits.
        return (dragging ? 8 : 6) * density;
    }

    private float trackStart() {
        return getPaddingLeft() + 8 * density;
    }

    private float trackEnd() {
        return getWidth() - getPaddingRight() - 8 * density;
    }

    private float thumbX() {
        // Example: at density 2, 400 px wide with no padding, the track runs from 16 to 384. With
        // min 0, max 100 and value 25, the thumb sits at 16 + 368 × 0.25 = 108. When min equals
        // max it stays at the start.
        float fraction = max == min ? 0 : (value - min) / (float) (max - min);
        return trackStart() + (trackEnd() - trackStart()) * fraction;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Defaults to 160 dp by 32 dp plus vertical padding; resolveSize lets an exact or at-most
        // size from the layout win.
        int height = (int) (32 * density) + getPaddingTop() + getPaddingBottom();
        int width = (int) (160 * density);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float x = thumbX();
        canvas.drawLine(trackStart(), cy, trackEnd(), cy, trackPaint);
        canvas.drawLine(trackStart(), cy, x, cy, scrubberPaint);
        // The pressed colour is swapped in for this one circle and the paint's own colour put
        // back, so the normal thumb colour stays in the paint.
        int color = thumbPaint.getColor();
        if (dragging) thumbPaint.setColor(thumbPressedColor);
        canvas.drawCircle(x, cy, thumbRadius(), thumbPaint);
        thumbPaint.setColor(color);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                ViewParent parent = getParent();
                // Stops a scrolling parent from taking over the gesture while the thumb is
                // dragged.
                if (parent != null) parent.requestDisallowInterceptTouchEvent(true);
                // Set before the first value update so that update already shows the popup and the
                // larger pressed thumb. The listener hears the start before any value change.
                dragging = true;
                if (listener != null) listener.onStartTrackingTouch(this);
                setProgress(valueAt(event.getX()), true);
                updatePopup();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging) setProgress(valueAt(event.getX()), true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    popupIndicator.dismiss();
                    if (listener != null) listener.onStopTrackingTouch(this);
                    invalidate();
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    private int valueAt(float x) {
        float width = trackEnd() - trackStart();
        float fraction = width <= 0 ? 0 : (x - trackStart()) / width;
        fraction = Math.max(0, Math.min(1, fraction));
        // The inverse of thumbX, rounded to the nearest value. With the track above, x = 200 gives
        // (200 - 16) / 368 = 0.5, so 50. Touches past either end clamp to min or max.
        return min + Math.round(fraction * (max - min));
    }

    private void updatePopup() {
        if (!indicatorPopupEnabled) return;
        // The string form is used only when the transformer asks for it; otherwise the transformed
        // number is printed.
        String text = transformer.useStringTransform() ? transformer.transformToString(value)
                : String.valueOf(transformer.transform(value));
        popupIndicator.show(this, text, (int) thumbX());
    }

    @Override
    protected void onDetachedFromWindow() {
        // The popup is its own window, so it is closed here rather than left showing after the bar
        // leaves the window.
        popupIndicator.dismiss();
        super.onDetachedFromWindow();
    }
}
