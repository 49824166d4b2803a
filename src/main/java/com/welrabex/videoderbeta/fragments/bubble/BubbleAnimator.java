/*
 * Animates the bottom margin of a DraggableView's top view from its current value to a target, and
 * subclasses get each intermediate value through onMarginChanged. animateTo cancels any running
 * animation, reads the view's current margins into marginBottom and marginRight, and then drives a
 * 0-to-1 animator whose fraction is blended between that saved start and targetMargin. The
 * listeners hide disableTouchView and re-read the margins when an animation ends or is cancelled,
 * so the saved values and the getters track what the view really shows.
 */
package com.welrabex.videoderbeta.fragments.bubble;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.base.MainView;
import com.github.pedrovgs.DraggableView;

/**
 * Animates the DraggableView's top-view bottom margin toward a target and shows disableTouchView only
 * while the animation runs.
 */
public abstract class BubbleAnimator {
    private int marginBottom;
    private int marginRight;
    private DraggableView draggableView;
    private View disableTouchView;
    private ValueAnimator marginAnimator;

    private int targetMargin;

    public BubbleAnimator(@NonNull MainView mainView, @NonNull DraggableView draggableView, @NonNull View disableTouchView) {
        this.disableTouchView = disableTouchView;
        this.draggableView = draggableView;
        this.marginRight = (int) draggableView.getResources().getDimension(R.dimen.bubble_pad);
        this.marginBottom = mainView.getBubblePad();
        // Writes the starting margin into the view so that the first saveMargins call reads back
        // the same value that was stored here.
        draggableView.setTopViewMarginBottom(marginBottom);
    }

    public void animateTo(int target, boolean animate) {
        // Under Android's ValueAnimator, cancelling fires onAnimationCancel and then
        // onAnimationEnd, so the margin reached mid-flight is saved and the new animation starts
        // from there.
        if (marginAnimator != null) {
            marginAnimator.cancel();
        }
        disableTouchView.setVisibility(View.GONE);

        saveMargins();

        // No animator is created when the saved margin already equals the target.
        if(marginBottom==target){
            return;
        }

        if (animate) {
            disableTouchView.setVisibility(View.VISIBLE);
            targetMargin = target;
            marginAnimator = ValueAnimator
                    .ofInt(0, 1);
            marginAnimator.setDuration(300L);
            marginAnimator.setInterpolator(new DecelerateInterpolator(1.5f));
            marginAnimator.addUpdateListener(updateListener);
            marginAnimator.addListener(animatorListener);
            marginAnimator.start();
        }
    }

    private AnimatorListenerAdapter animatorListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationCancel(Animator animation) {
            disableTouchView.setVisibility(View.GONE);
            saveMargins();
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            disableTouchView.setVisibility(View.GONE);
            saveMargins();
        }
    };

    private ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {


        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float fraction = animation.getAnimatedFraction();
            // marginBottom is not updated during the run, so it stays the fixed start; from 40
            // toward 120 at fraction 0.5 this gives 40 + 0.5 × 80 = 80.
            int marginValue = (int) (marginBottom + fraction * (targetMargin - marginBottom));
            applyMargin(marginValue);
        }
    };

    private void applyMargin(int marginValue) {
        draggableView.setTopViewMarginBottom(marginValue);
        draggableView.changeDragViewPosition();
        onMarginChanged(marginValue);
    }

    private void saveMargins() {
        marginRight = draggableView.getTopViewMarginRight();
        marginBottom = draggableView.getTopViewMarginBottom();
    }

    public abstract void onMarginChanged(int marginValue);

    public int getMarginBottom() {
        return marginBottom;
    }

    public int getMarginRight() {
        return marginRight;
    }
}
