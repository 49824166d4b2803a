/*
 * Moves a floating view horizontally so it follows a seek bar's current progress, and fades and
 * slides it in or out. bindViews must run first, because show, hide and updatePosition act only on
 * views and sources still reachable through their weak references. updatePosition maps progress
 * onto the seek bar track, clamps the result within the parent's width, sets translationX, and
 * reports the progress to the listener. Mirrored mode swaps the paddings, shifts by three extra
 * margins and negates the translation.
 */
package com.norderia.storyboard;

import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.norderia.storyboard.listener.PositionListener;

import java.lang.ref.WeakReference;

public class ArrowOverlay {

    /**
     * Supplies progress, maximum, track start X and track width. updatePosition combines the track
     * values directly with the view's measured width and the parent's width.
     */
    public interface ProgressSource {
        int getProgress();

        int getMax();

        float getSeekBarX();

        float getSeekBarWidth();
    }

    /**
     * 16dp converted to pixels once, at construction. It insets both ends of the track and serves
     * as the default clamp padding on each side.
     */
    private float margin = DimensionUtils.toPx(16f);
    float startPadding = margin;
    float endPadding = startPadding;
    /**
     * Weak references keep the overlay from holding views alive, so every read through get() may
     * return null and is checked.
     */
    private WeakReference<View> viewRef;
    private WeakReference<ProgressSource> sourceRef;
    private WeakReference<ImageView> imageRef;
    private boolean active;
    private boolean mirrored;
    private PositionListener listener;

    public ArrowOverlay(boolean mirrored) {
        this.mirrored = mirrored;
    }

    public void setPositionListener(PositionListener listener) {
        this.listener=listener;
    }

    /**
     * A null argument clears and drops the stored reference for that slot; a non-null one replaces
     * it.
     */
    public void bindViews(@Nullable View view, @Nullable ProgressSource progressSource, @Nullable ImageView imageView) {
        if (view != null) {
            viewRef = new WeakReference<>(view);
        } else {
            if (viewRef != null) {
                viewRef.clear();
            }
            viewRef = null;
        }

        if (progressSource != null) {
            sourceRef = new WeakReference<>(progressSource);
        } else {
            if (sourceRef != null) {
                sourceRef.clear();
            }
            sourceRef = null;
        }

        if (imageView != null) {
            imageRef = new WeakReference<>(imageView);
        } else {
            if (imageRef != null) {
                imageRef.clear();
            }
            imageRef = null;
        }
    }

    public void show() {
        active = true;
        // active is set before updatePosition because updatePosition does nothing while inactive.
        animateIn();
        updatePosition(false);
    }

    public void hide() {
        active = false;
        // Only animates alpha and offset; the view stays VISIBLE at alpha 0 afterwards.
        animateOut();
    }

    private void animateIn() {
        View view = viewRef == null ? null : viewRef.get();
        if (view != null) {
            // Starts 16dp lower and transparent, then rises and fades in over 150 ms.
            // setListener(null) drops any listener left on the view's shared animator.
            view.setTranslationY(DimensionUtils.toPx(16));
            view.setAlpha(0f);
            view.setVisibility(View.VISIBLE);
            view
                    .animate()
                    .alpha(1f)
                    .translationY(0)
                    .setDuration(150)
                    .setInterpolator(new DecelerateInterpolator(1.5f))
                    .setListener(null)
                    .start();
        }
    }

    private void animateOut() {
        View view = viewRef == null ? null : viewRef.get();
        if (view != null) {
            view
                    .animate()
                    .alpha(0f)
                    .translationY(DimensionUtils.toPx(16))
                    .setDuration(100)
                    .setInterpolator(new AccelerateInterpolator(2f))
                    .setListener(null)
                    .start();
        }
    }

    /**
     * When inactive, a true flag activates and animates the view in before positioning; a false
     * flag makes the call a no-op.
     */
    public void updatePosition(boolean allowShowInstaContent) {
        if (!active && allowShowInstaContent) {
            active = true;
            animateIn();
        }

        if (active) {
            ProgressSource progressSource = sourceRef == null ? null : sourceRef.get();
            View view = viewRef == null ? null : viewRef.get();
            if (progressSource != null && view != null) {
                ViewParent parent = view.getParent();
                if (parent != null && parent instanceof View) {
                    View parentView = (View) parent;
                    int index = progressSource.getProgress();
                    float pos = ((float) index) / progressSource.getMax();
                    float ts = progressSource.getSeekBarX() + margin;
                    float len = progressSource.getSeekBarWidth() - (margin * 2);
                    // Example: margin 48 px, track X 0, width 1000, progress 50 of 100, view width
                    // 200, not mirrored. Then ts = 48, len = 904, and shift = 48 + 452 - 100 =
                    // 400. Mirrored mode subtracts another 144 (three margins).
                    float shift = ts + (len * pos) - (view.getMeasuredWidth() / 2f) - (mirrored? (margin * 3): 0f);

                    float pl = mirrored ? endPadding : startPadding;
                    float pr = mirrored ? startPadding : endPadding;

                    float min = pl;
                    // Example: with a parent width of 1080, padding 48 and view width 200, the
                    // shift is clamped to the range 48..832, so a shift of 400 is kept unchanged.
                    float max = (parentView.getMeasuredWidth() - (view.getMeasuredWidth() + pr));
                    // clamp inside the parent, then flip direction when mirrored
                    shift = Math.min(Math.max(shift, min), max);
                    view.setTranslationX((mirrored ? -1 : 1) * shift);
                    ImageView imageView = imageRef == null ? null : imageRef.get();
                    // The listener is called only when an image view is still bound; it receives
                    // the raw progress, not the pixel shift.
                    if (imageView != null && listener != null) {
                        listener.onPositionChanged(imageView, index);
                    }
                }
            }
        }
    }
}
