/*
 * Sets a view to GONE when an animation ends. The view is held only weakly, so the listener does
 * not keep it alive.
 */
package com.welrabex.videoderbeta.ui.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * sets the given view to {@link View#GONE} when the animation ends
 */

public class HideOnAnimationEnd extends AnimatorListenerAdapter{
    /**
     * The weak reference lets the view be collected while the animation is still running; the end
     * callback then does nothing.
     */
    private WeakReference<View> viewRef;
    public HideOnAnimationEnd(View viewToHide){
        viewRef = new WeakReference<>(viewToHide);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        View v = viewRef.get();
        // The view is hidden however the animation ended, whether it finished or was cancelled.
        if (v != null) v.setVisibility(View.GONE);
    }
}
