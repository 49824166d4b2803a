package com.welrabex.videoderbeta.ui.animation;

import android.animation.ArgbEvaluator;
import android.app.Activity;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;
import android.view.View;

import com.kabouzeid.appthemehelper.ATH;

import java.lang.ref.WeakReference;

/**
 * animation class for changing color of statusbar(Android 5+)
 * also can show or hide the status bar view
 */

public class StatusBarColorAnimator {

    private int startColor, endColor;
    private ArgbEvaluator evaluator;
    /**
     * True after setFinalColor and false after applyColor. setProgress is ignored while false
     * unless forced.
     */
    private boolean animating;
    private WeakReference<View> viewRef;
    /**
     * Last applied progress, kept so setStartColor can re-apply the blend at the same point.
     */
    private float progress = 0f;

    /**
     *
     * @param statusBar the status bar {@link View} to hold as a {@link java.lang.ref.WeakReference}
     * @param color the initial {@link ColorInt}
     */
    public StatusBarColorAnimator(@NonNull View statusBar, @ColorInt int color){
        startColor = color;
        endColor = color;
        animating = false;
        evaluator = new ArgbEvaluator();
        viewRef = new WeakReference<>(statusBar);
    }

    /**
     * set the final {@link ColorInt} for when animating from an initial state to a final state
     * @param finalColor {@link ColorInt}
     */
    public void setFinalColor(@ColorInt int finalColor){
        endColor = finalColor;
        animating = true;
    }

    /**
     * immediately apply a {@link ColorInt}
     * @param applyStart if true, applies the start color, otherwise the final color
     */
    public void applyColor(boolean applyStart){
        animating = false;
        applyStatusBarColor(applyStart ? startColor : endColor);
    }

    /**
     * set current animation progress
     * @param animationProgress float(0-1)
     */
    public void setProgress(@FloatRange float animationProgress){
        setProgress(false, animationProgress);
    }

    /**
     * set current animation progress
     * @param force if true, ignores {@link #animating} and still forces the animation
     * @param animationProgress float(0-1)
     */
    public void setProgress(boolean force, @FloatRange float animationProgress){
        if (animating || force) {
            // ArgbEvaluator gives startColor at 0 and endColor at 1, blending each channel in
            // between.
            int p = (int) evaluator.evaluate(animationProgress, startColor, endColor);
            applyStatusBarColor(p);
            progress = animationProgress;
        }
    }

    /**
     * @param color set start {@link ColorInt}; when not animating it is applied immediately
     *              and sets both {@link #startColor} and {@link #endColor}
     */
    public void setStartColor(@ColorInt int color){
        if (!animating){
            applyStatusBarColor(color);
            startColor = color;
            endColor = color;
        }else {
            startColor = color;
            setProgress(false, progress);
        }

    }

    /**
     * below Android 5 based device does nothing
     * apply a {@link ColorInt}
     * @param color {@link ColorInt}
     */
    private void applyStatusBarColor(@ColorInt int color){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            // Becomes a no-op once the view has been collected. The view's context must be an
            // Activity, or the cast throws.
            View statusBar = viewRef.get();
            if (statusBar != null)
                ATH.setStatusbarColor(((Activity) statusBar.getContext()).getWindow(), statusBar, color);
        }
    }

    /**
     * applies a state to the activity window
     * @param i -99 passes 0 to the window and shows the status bar view,
     *          any other value is passed on and hides the view
     */
    public void setStatusBarState(int i){
        View statusBar = viewRef.get();
        if (statusBar != null) {
            if (i == -99) {
                ATH.setStatusbarColor(((Activity) statusBar.getContext()).getWindow(), 0);
                statusBar.setVisibility(View.VISIBLE);
            }
            else {
                ATH.setStatusbarColor(((Activity) statusBar.getContext()).getWindow(), i);
                statusBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * While disabled, {@link #setProgress(float)} changes nothing; enabling lets it blend from the
     * start to the final colour again.
     */
    public void setEnabled(boolean enabled){
        animating = enabled;
    }

    /**
     * Shows or hides the status bar view.
     */
    public void setVisible(boolean visible){
        View statusBar = viewRef.get();
        if (statusBar != null) statusBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setAlpha(@FloatRange float alpha){
        View statusBar = viewRef.get();
        if (statusBar != null) statusBar.setAlpha(alpha);
    }
}
