/*
 * Stand-in for advrecyclerview's utils.AbstractSwipeableItemViewHolder in the modified copy the app
 * uses (com.h6ah4i.android.widget.advrecyclerviewcustom); the copy is not served.
 */
package com.h6ah4i.android.widget.advrecyclerviewcustom.utils;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A row whose container view (getSwipeableContainerView()) slides sideways over what lies behind
 * it.
 */
public abstract class AbstractSwipeableItemViewHolder extends RecyclerView.ViewHolder {

    /** Slide amounts of this size or more put the container fully outside, left or right. */
    public static final float OUTSIDE = 65536f;

    private float slideAmount;

    public AbstractSwipeableItemViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * The view that slides.
     */
    public abstract View getSwipeableContainerView();

    /**
     * Slides the container: a fraction of its width (negative to the left), or -65536 / 65536 to
     * put it fully outside on that side.
     */
    public void setSwipeItemHorizontalSlideAmount(float amount) {
        slideAmount = amount;
        final View container = getSwipeableContainerView();
        if (container.getWidth() > 0) {
            container.setTranslationX(toPixels(amount, container.getWidth()));
        } else {
            container.post(new Runnable() {
                @Override
                public void run() {
                    container.setTranslationX(toPixels(slideAmount, container.getWidth()));
                }
            });
        }
    }

    private static float toPixels(float amount, int width) {
        if (Math.abs(amount) >= OUTSIDE) {
            return Math.signum(amount) * width;
        }
        return amount * width;
    }
}
