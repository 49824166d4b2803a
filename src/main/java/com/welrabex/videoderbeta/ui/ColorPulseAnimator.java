/*
 * Animates the color of every non-group descendant of a container back and forth between two
 * colors resolved from theme attributes. start first calls reset, then walks the hierarchy into a
 * list of weak references, then runs an endlessly repeating float animator whose updates come back
 * to this object. Each update blends the two colors by the animated value and paints every view
 * that is still alive. stop, and every later start, cancel the running animator and empty the
 * collected list.
 */
package com.welrabex.videoderbeta.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.kabouzeid.appthemehelper.util.ATHUtil;
import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.utils.ColorEvaluator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * An {@link ValueAnimator.AnimatorUpdateListener} that pulses through two colors
 */
public class ColorPulseAnimator implements ValueAnimator.AnimatorUpdateListener {

    /**
     * Each update calls it with the animated fraction and the two resolved colors, and casts the
     * result to an int color.
     */
    private ColorEvaluator argbEvaluator = new ColorEvaluator();
    private ValueAnimator animator;
    /**
     * The references are weak, so views dropped from the screen can be collected while the pulse
     * runs; applyColor skips entries whose view is gone.
     */
    private List<WeakReference<View>> views;
    int elevation4Color;
    int elevation2Color;
    public ColorPulseAnimator(Context context){
        elevation4Color = ATHUtil.resolveColor(context, R.attr.dividerBackgroundElevation4);
        elevation2Color = ATHUtil.resolveColor(context, R.attr.dividerBackgroundElevation2);
    }

    public void start(ViewGroup container){
        // Resetting first keeps a repeated start from leaving an old animator running and from
        // adding the same views to the list again.
        reset();
        collectViews(container);
        startAnimation();
    }

    /**
     * Recurses depth-first and keeps only leaf views, so no ViewGroup is ever painted. An empty
     * container yields an empty list, and the animation then runs without painting anything.
     */
    private void collectViews(ViewGroup container){
        if (views == null) views = new ArrayList<>();

        int childCount = container.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = container.getChildAt(i);
            if (view instanceof ViewGroup){
                collectViews((ViewGroup) view);
            } else{
                views.add(new WeakReference<>(view));
            }
        }
    }

    private void startAnimation(){
        // Five keyframes give four segments in each 1500 ms cycle: a blend toward elevation2Color,
        // a hold, a blend back, and a hold on elevation4Color.
        animator = ValueAnimator.ofFloat(0f, 1f, 1f, 0f, 0f);
        animator.setDuration(1500);
        animator.addUpdateListener(this);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.start();
    }

    public void stop(){
        reset();
    }

    private void reset(){
        if (animator != null){
            animator.cancel();
        }
        animator = null;

        if (views != null){
            for (int i = 0; i < views.size(); i++) {
                // Each reference is cleared before the list itself is emptied.
                views.get(i).clear();
            }
            views.clear();
        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // A value of 0 gives elevation4Color and 1 gives elevation2Color; 0.5 gives an even blend
        // of the two.
        float fraction = (float) animation.getAnimatedValue();
        int newColor = (int) argbEvaluator.evaluate(fraction, elevation4Color, elevation2Color);
        applyColor(newColor);
    }

    private void applyColor(int color){
        if (views != null){
            for (int i = 0; i < views.size(); i++) {
                View view = views.get(i).get();
                if (view != null){
                    // CircleView instances take the color through setFillColor; every other view
                    // gets it as its background color.
                    if (view instanceof com.welrabex.videoderbeta.ui.customviews.CircleView){
                        ((com.welrabex.videoderbeta.ui.customviews.CircleView) view).setFillColor(color);
                    } else{
                        view.setBackgroundColor(color);
                    }
                }
            }
        }
    }

}
