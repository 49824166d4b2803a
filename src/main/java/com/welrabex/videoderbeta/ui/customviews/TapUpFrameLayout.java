/*
 * Reports a single tap anywhere over its children to a ResultCallback, passing null as the result.
 * The gesture detector sees every event in onInterceptTouchEvent. On a single tap's UP it returns
 * true, so the layout takes that UP and the children get ACTION_CANCEL instead.
 */
package com.welrabex.videoderbeta.ui.customviews;

import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.welrabex.videoderbeta.base.ResultCallback;

public class TapUpFrameLayout extends FrameLayout {
    ResultCallback eventCallback;
    public TapUpFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initGestureDetector();
    }

    public TapUpFrameLayout(Context context) {
        super(context);
        initGestureDetector();
    }

    public TapUpFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGestureDetector();
    }

    private GestureDetectorCompat gestureDetector;

    private void initGestureDetector() {
        gestureDetector = new GestureDetectorCompat(getContext(), new TapUpListener());
    }

    public void setEventCallback(ResultCallback eventCallback) {
        this.eventCallback = eventCallback;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returns whatever the detector reports as handled, which with this listener is the
        // single-tap UP.
        return gestureDetector.onTouchEvent(ev);
    }


    class TapUpListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (eventCallback != null) {
                // A null result only signals that a tap happened.
                eventCallback.onResult(null);
            }
            return true;
        }
    }
}
