/*
 * Fades one view in or out when run. The view is held through a WeakReference, so run does nothing
 * once the view has been collected, and nothing after cancel. Fading in shows the view at alpha 0
 * and animates it to 1; fading out animates it from 1 to 0 and lets HideOnAnimationEnd act when
 * the animation ends. Any exception while animating is swallowed.
 */
package com.welrabex.videoderbeta.metadataeditor;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.welrabex.videoderbeta.ui.animation.HideOnAnimationEnd;

import java.lang.ref.WeakReference;

public class ViewFader implements Runnable {
    private WeakReference<View> viewRef;
    private boolean cancelled = false;

    private boolean fadeIn = false;
    /**
     * Animation length in milliseconds; setDuration only affects a run that starts afterwards.
     */
    private long duration = 300L;

    public ViewFader(View view, boolean show) {
        this.fadeIn = show;
        this.viewRef = new WeakReference<>(view);
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void cancel() {
        this.cancelled = true;
    }

    @Override
    public void run() {
        if (!cancelled) {
            View view = viewRef.get();
            if (view != null) {
                try {
                    if (fadeIn) {
                        // An already visible view is left alone, so a repeated fade-in does not
                        // restart from alpha 0.
                        if (view.getVisibility() != View.VISIBLE) {
                            view.setVisibility(View.VISIBLE);
                            view.setAlpha(0);

                            // setListener(null) drops a HideOnAnimationEnd listener left by an
                            // earlier fade-out, which would otherwise act when this fade-in ends.
                            view.animate().alpha(1).setDuration(duration)
                                    .setInterpolator(new AccelerateInterpolator(2))
                                    .setListener(null)
                                    .start();
                        }
                    }

                    if (!fadeIn) {
                        // Only GONE is skipped, so an INVISIBLE view still runs the fade-out.
                        if (view.getVisibility() != View.GONE) {
                            view.setAlpha(1);

                            view.animate().alpha(0).setDuration(duration)
                                    .setInterpolator(new DecelerateInterpolator(2))
                                    .setListener(new HideOnAnimationEnd(view))
                                    .start();
                        }
                    }
                } catch (Exception e) {

                }
            }
        }

    }
}
