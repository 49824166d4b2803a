/*
 * Stand-in for advrecyclerview's utils.AbstractSwipeableItemViewHolder in the modified copy the app
 * uses (com.h6ah4i.android.widget.advrecyclerviewcustom, minified names); the copy is not served.
 */
package com.h6ah4i.android.widget.advrecyclerviewcustom.d;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A row whose container view (j()) slides sideways over what lies behind it.
 */
public abstract class b_2 extends RecyclerView.ViewHolder {

    /** Slide amounts of this size or more put the container fully outside, left or right. */
    public static final float OUTSIDE = 65536f;

    private float slideAmount;

    public b_2(View itemView) {
        super(itemView);
    }

    /**
     * The view that slides.
     */
    public abstract View j();

    /**
     * Slides the container: a fraction of its width (negative to the left), or -65536 / 65536 to
     * put it fully outside on that side.
     */
    public void a(float amount) {
        slideAmount = amount;
        final View container = j();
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
