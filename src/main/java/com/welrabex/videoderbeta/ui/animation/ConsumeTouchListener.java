package com.welrabex.videoderbeta.ui.animation;

import android.view.MotionEvent;
import android.view.View;

/**
 * listener for consuming touch events so views do not reach events
 */

public class ConsumeTouchListener implements View.OnTouchListener{
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Returning true consumes every touch event.
        return true;
    }
}
