/*
 * Slides a view vertically as content scrolls, between fully shown at translation 0 and fully
 * hidden at minus the hide height. onScroll moves the view by each scroll delta within that range,
 * and onStateChanged animates it to a resting position when scrolling stops. Subclasses still
 * decide isVisible() and getHideHeight().
 */
package com.welrabex.videoderbeta.utils.scroll;

import android.view.View;

import com.welrabex.videoderbeta.ui.animation.VisibilityMode;

public abstract class ViewScrollController extends com.welrabex.videoderbeta.utils.scroll.ScrollController {
    private View view;

    public ViewScrollController(View view) {
        this.view = view;
    }

    @Override
    public void onScroll(float dy) {
        if (isEnabled()) {
            try {
                if (isVisible()) {
                    float curTranslationY = view.getTranslationY();
                    // Clamps the view between -hideHeight and 0. Example: hide height 120, current
                    // -100, dy 50 gives -150, clamped to -120; a negative dy moves the view back
                    // toward 0.
                    float newTranslationY = Math.min(0, Math.max(-getHideHeight(), curTranslationY - dy));
                    view.setTranslationY(newTranslationY);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onStateChanged(VisibilityMode mode) {
        if (isEnabled()) {
            int translationY = 0;
            switch (mode) {
                case hide:
                    translationY = -getHideHeight();
                    break;
                case auto:
                    // Hide the view completely if it is already more than half hidden.
                    if (view.getTranslationY() < -getHideHeight() * 0.5) {
                        translationY = -getHideHeight();
                    }
                    break;
                case show:
                    break;
            }
            // Skips the 200 ms animation when the view is already at the target.
            if (view.getTranslationY() != translationY) {
                view.animate().translationY(translationY).setDuration(200).start();
            }
        }
    }
}
