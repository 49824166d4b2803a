/*
 * Moves the DraggableView's top-view right and bottom margins to new values, either at once or
 * over a 300 ms decelerating animation. The constructor seeds the margins from entries 0 and 1 of
 * MainView.getMinimizedPlayerMargins. Each animateMargins call cancels any running animation and
 * re-reads the current margins from the DraggableView, so an interrupted move continues from where
 * the view really is. The passed view is visible only while an animation runs, and the end and
 * cancel callbacks hide it again.
 */
package com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.view.helpers.draggable;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.welrabex.videoderbeta.base.MainView;
import com.github.pedrovgs.DraggableView;

public class TopViewMarginAnimator {
    private View view;
    private ValueAnimator animator;
    private DraggableView draggableView;
    private int marginRight;
    private int marginBottom;
    private int targetMarginRight;
    private int targetMarginBottom;

    public TopViewMarginAnimator(@NonNull MainView playerLayout, @NonNull DraggableView draggableView, @NonNull View view) {
        this.view = view;
        this.draggableView = draggableView;
        int[] margins = playerLayout.getMinimizedPlayerMargins();
        marginRight = margins[0];
        marginBottom = margins[1];
        draggableView.setTopViewMarginRight(marginRight);
        draggableView.setTopViewMarginBottom(marginBottom);
    }

    public void animateMargins(final int toMarginRight, final int toMarginBottom, boolean animate) {
        // Cancelling a running ValueAnimator fires the cancel and end callbacks, which also hide
        // the view and re-read margins.
        if (animator != null) animator.cancel();
        view.setVisibility(View.GONE);
        readMarginsFromView();

        // When the margins already equal the targets there is nothing to move, and the view stays
        // hidden.
        if (marginRight == toMarginRight && marginBottom == toMarginBottom) return;

        if (animate) {
            view.setVisibility(View.VISIBLE);

            targetMarginRight = toMarginRight;
            targetMarginBottom = toMarginBottom;

            // Only the animated fraction is used; the int values are ignored.
            animator = ValueAnimator.ofInt(0, 1);
            animator.setDuration(300);
            animator.setInterpolator(new DecelerateInterpolator(1.5f));
            animator.addUpdateListener(updateListener);
            animator.addListener(animatorListener);
            animator.start();
        } else {
            setMargins(toMarginRight, toMarginBottom);
        }
    }

    private AnimatorListenerAdapter animatorListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationCancel(Animator animation) {
            view.setVisibility(View.GONE);
            readMarginsFromView();
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            view.setVisibility(View.GONE);
            readMarginsFromView();
        }
    };

    private ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float progress = animation.getAnimatedFraction();
            // Linear in the interpolated fraction, starting from the margins read before the
            // animation. For example, going from 0 to 40 at fraction 0.5 gives 20; the int cast
            // truncates.
            int newMarginRight = (int) (marginRight + (targetMarginRight - marginRight) * progress);
            int newMarginBottom = (int) (marginBottom + progress * (targetMarginBottom - marginBottom));
            setMargins(newMarginRight, newMarginBottom);
        }
    };

    private void setMargins(int marginRight, int marginBottom) {
        draggableView.setTopViewMarginRight(marginRight);
        draggableView.setTopViewMarginBottom(marginBottom);
        // The new margins take effect only when the view is repositioned.
        draggableView.changeDragViewPosition();
    }

    private void readMarginsFromView() {
        marginRight = draggableView.getTopViewMarginRight();
        marginBottom = draggableView.getTopViewMarginBottom();
    }
}
