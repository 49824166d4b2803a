/*
 * A ViewPager whose user swiping can be switched off through setSwipable; swiping stays allowed
 * until that method is called with false.
 */
package com.welrabex.videoderbeta.ui.customviews;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NonSwipeableViewPager extends ViewPager {

    private boolean swipable = true;

    public NonSwipeableViewPager(Context context) {
        super(context);
    }

    public NonSwipeableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipable(boolean swipable) {
        this.swipable = swipable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When swiping is disabled, the short-circuit skips the superclass entirely, so the pager
        // neither starts nor continues a drag.
        return this.swipable && super.onTouchEvent(ev);


    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false leaves the touches to the child pages.
        return this.swipable && super.onInterceptTouchEvent(ev);
    }

}
