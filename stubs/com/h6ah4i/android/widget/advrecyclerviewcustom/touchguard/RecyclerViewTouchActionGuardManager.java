/*
 * Stand-in for advrecyclerview's touchguard.RecyclerViewTouchActionGuardManager in the modified
 * copy the app uses (com.h6ah4i.android.widget.advrecyclerviewcustom); the copy is not served.
 */
package com.h6ah4i.android.widget.advrecyclerviewcustom.touchguard;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Swallows vertical scrolling while the list's item animations run, so rows are not scrolled
 * half-way through a removal or a slide.
 */
public class RecyclerViewTouchActionGuardManager {

    private boolean enabled;
    private boolean interceptWhileAnimating;
    private float downY;

    private final RecyclerView.OnItemTouchListener listener = new RecyclerView.SimpleOnItemTouchListener() {
        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
                downY = e.getY();
                return false;
            }
            if (!enabled || !interceptWhileAnimating || !rv.isAnimating()
                    || e.getActionMasked() != MotionEvent.ACTION_MOVE) {
                return false;
            }
            return Math.abs(e.getY() - downY) > ViewConfiguration.get(rv.getContext()).getScaledTouchSlop();
        }
    };

    /**
     * Whether vertical scrolling is held back while item animations run.
     */
    public void setInterceptVerticalScrollingWhileAnimationRunning(boolean intercept) {
        interceptWhileAnimating = intercept;
    }

    /**
     * Turns the guard on or off.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Guards this list.
     */
    public void attachRecyclerView(RecyclerView recyclerView) {
        recyclerView.addOnItemTouchListener(listener);
    }
}
