/*
 * Turns two-finger pinches into a two-state zoom switch with callbacks. A ScaleGestureDetector
 * sees every event, both in onInterceptTouchEvent and onTouchEvent. The gesture's total scale
 * factor is judged only when the pinch ends. Past a threshold it flips currentState and tells the
 * callback, but only when the state actually changes.
 */
package com.welrabex.videoderbeta.ui.customviews.pinch_zoom_view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;

/**
 * Detects a two-finger pinch over its area: spreading zooms in (state 2), pinching zooms out
 * (state 1). Single-finger touches are left to the views below and inside it.
 */
public class PinchZoomDetectView extends FrameLayout {
    public static final int STATE_ZOOMED_OUT = 1;
    public static final int STATE_ZOOMED_IN = 2;

    private final ScaleGestureDetector detector;
    private int currentState = STATE_ZOOMED_OUT;
    /**
     * Product of the scale factors of the current gesture; reset to 1 when a pinch begins.
     */
    private float scale = 1f;
    private PinchZoomCallback callback;

    public PinchZoomDetectView(Context context) {
        this(context, null);
    }

    public PinchZoomDetectView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                scale = 1f;
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Accumulates across events, e.g. factors 1.05 and then 1.08 give 1.134, which
                // counts as zoom in at the end.
                scale *= detector.getScaleFactor();
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                // Above 1.1 zooms in and below 0.9 zooms out; a result between them, or a repeat
                // of the current state, changes nothing and calls no callback.
                if (scale > 1.1f && currentState != STATE_ZOOMED_IN) {
                    currentState = STATE_ZOOMED_IN;
                    if (callback != null) callback.onZoomedIn();
                } else if (scale < 0.9f && currentState != STATE_ZOOMED_OUT) {
                    currentState = STATE_ZOOMED_OUT;
                    if (callback != null) callback.onZoomedOut();
                }
            }
        });
    }

    public int getCurrentState() {
        return currentState;
    }

    public void setCallback(PinchZoomCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        detector.onTouchEvent(ev);
        // Children keep their touches until a pinch is under way; from then on this view takes the
        // stream.
        return detector.isInProgress();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        detector.onTouchEvent(event);
        // Stays the receiver while more than one finger is down, so the detector sees the whole
        // gesture.
        return detector.isInProgress() || event.getPointerCount() > 1;
    }
}
