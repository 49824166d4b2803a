/*
 * Plays a looping tutorial slideshow inside a layout it adds to the given parent. Each step is
 * inflated into the inner container and faded in over the previous one, and the next step is
 * scheduled 3800 ms later. The index wraps to 0 after the last step, so slides cycle for as long
 * as container is non-null. Once a step's image is laid out, a tapper view is placed at the step's
 * fractional position and a tap animation plays on it. steps must hold at least one entry, since
 * the first step is shown from the constructor.
 */
package com.welrabex.videoderbeta.tutorial.phone;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.ui.animation.ConsumeTouchListener;
import com.welrabex.videoderbeta.utils.VideoderUtils;

import minelio.norderia.com.internal.AppUtils;

import java.util.ArrayList;

public class TutorialOverlay {

    private ArrayList<TutorialStep> steps;
    private ViewGroup container;
    /**
     * Index of the step shown next; it stays within 0 to size minus 1 because it wraps after each
     * use.
     */
    private int stepIndex = 0;

    public TutorialOverlay(ArrayList<TutorialStep> steps, ViewGroup container) {
        this.steps = steps;
        inflateInto(container);
    }

    private void inflateInto(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_phone_tutorial, parent, false);
        parent.addView(view);
        container = (ViewGroup) view.findViewById(R.id.house);
        container.setOnTouchListener(new ConsumeTouchListener());
        showNextStep();
    }

    private void showNextStep() {
        if (container == null) {
            return;
        }
        final View oldChild;
        // The current slide is remembered so it can be removed once the new one has faded in; for
        // the first step there is none.
        if (container.getChildCount() > 0) {
            oldChild = container.getChildAt(0);
        } else {
            oldChild = null;
        }
        final View view = LayoutInflater.from(container.getContext()).inflate(R.layout.layout_phone_tutorial, container, false);
        final StepViewHolder h = new StepViewHolder(view);
        final TutorialStep step = steps.get(stepIndex);
        h.bind(step);
        stepIndex++;
        if (stepIndex >= steps.size()) {
            stepIndex = 0;
        }
        container.addView(view);
        view.setAlpha(0);
        // The old slide is removed only when the 200 ms fade-in ends, so both stay stacked during
        // the cross-fade while the old text fades out in 180 ms.
        view.animate().alpha(1).setDuration(200).setListener(new RemoveOnAnimationEnd(oldChild)).start();
        if (oldChild != null) {
            oldChild.findViewById(R.id.content).animate().alpha(0).setDuration(180).setListener(null).start();
        }
        // 3400 matches the tap sequence (600 ms delay + 300 ms grow + 2500 ms pulse), and the
        // extra 400 ms covers the 300 ms fade that follows it.
        container.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (container != null) {
                    showNextStep();
                }
            }
        }, 3400 + 400);
        positionTapperWhenLaidOut(h.tapper, step.getPosition(), h.image);
    }

    private void positionTapperWhenLaidOut(final View tapper, final float[] position, final View container) {
        // Steps without a two-value position get no tapper placement or animation.
        if (position == null || position.length < 2) {
            return;
        }
        // Measured sizes are zero before layout, so placement waits for the image's first global
        // layout and then unregisters itself, running once.
        container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                setTapperOffset(tapper, position, container);
                final View backgroundView = tapper.findViewById(R.id.tapper_bg_circle);
                final View foregroundView = tapper.findViewById(R.id.tapper_main_circle);
                startTapperAnimations(backgroundView, foregroundView);
                VideoderUtils.removeGlobalLayoutListenerCompat(container, this);
            }
        });
    }

    private void setTapperOffset(View tapper, float[] position, View parent) {
        // Position values are fractions of the image size, shifted up and left by 20 dp; for a 400
        // px wide image, position 0.5 and 20 dp equal to 40 px, translationX is 400 × 0.5 − 40 =
        // 160.
        tapper.setTranslationX(parent.getMeasuredWidth() * position[0] - AppUtils.dpToPx(20));
        tapper.setTranslationY(parent.getMeasuredHeight() * position[1] - AppUtils.dpToPx(20));
    }

    /**
     * Both circles start small and invisible so the first animators grow them from nothing.
     */
    private void startTapperAnimations(View backgroundView, View foregroundView) {
        foregroundView.setScaleX(0.5f);
        foregroundView.setScaleY(0.5f);
        foregroundView.setAlpha(0f);
        backgroundView.setAlpha(0);
        backgroundView.setScaleX(0.4f);
        backgroundView.setScaleY(0.4f);

        final ObjectAnimator foregroundToScaled = ObjectAnimator.ofPropertyValuesHolder(
                foregroundView,
                PropertyValuesHolder.ofFloat("alpha", 0.5f),
                PropertyValuesHolder.ofFloat("scaleX", 1.2f),
                PropertyValuesHolder.ofFloat("scaleY", 1.2f)
        );
        foregroundToScaled.setDuration(300);
        foregroundToScaled.setStartDelay(600);
        foregroundToScaled.setInterpolator(new OvershootInterpolator());
        foregroundToScaled.start();
        final ObjectAnimator backgroundToReverseScaled = ObjectAnimator.ofPropertyValuesHolder(
                backgroundView,
                PropertyValuesHolder.ofFloat("alpha", 1f, 1f, 0f),
                PropertyValuesHolder.ofFloat("scaleX", 1.9f),
                PropertyValuesHolder.ofFloat("scaleY", 1.9f)
        );
        backgroundToReverseScaled.setDuration(400);
        backgroundToReverseScaled.setInterpolator(new DecelerateInterpolator(2f));
        final ObjectAnimator foregroundScaleAnimator = ObjectAnimator.ofPropertyValuesHolder(
                foregroundView,
                PropertyValuesHolder.ofFloat("scaleX", 1.2f, 1.45f, 1.15f),
                PropertyValuesHolder.ofFloat("scaleY", 1.2f, 1.45f, 1.15f)
        );
        foregroundScaleAnimator.setDuration(2500);
        final ObjectAnimator foregroundFadeAnimator = ObjectAnimator.ofPropertyValuesHolder(
                foregroundView,

                PropertyValuesHolder.ofFloat("alpha", 0.5f, 0.5f, 0f),
                PropertyValuesHolder.ofFloat("scaleX", 0.75f, 0.75f, 1.6f),
                PropertyValuesHolder.ofFloat("scaleY", 0.75f, 0.75f, 1.6f)
        );
        foregroundFadeAnimator.setDuration(300);
        AnimatorSet s = new AnimatorSet();
        // The foreground grows to 1.2 after its 600 ms delay while the background expands to 1.9
        // and fades; when both end, the foreground pulses from 1.2 to 1.45 to 1.15 over 2500 ms.
        s.play(foregroundToScaled).with(backgroundToReverseScaled).before(foregroundScaleAnimator);
        s.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The final fade is skipped once container is null; it restarts at 0.75 scale and
                // grows to 1.6 while fading out.
                if (container != null) {
                    foregroundFadeAnimator.start();
                }
            }
        });
        s.start();
    }

    /**
     * Looks up a slide's views once so bind can fill them from a TutorialStep.
     */
    private static class StepViewHolder {
        TextView title;
        TextView body;
        ImageView image;
        View colorView;
        ViewGroup tapper;

        public StepViewHolder(View view) {
            title = (TextView) view.findViewById(R.id.title);
            body = (TextView) view.findViewById(R.id.content);
            image = (ImageView) view.findViewById(R.id.image_view);
            colorView = view.findViewById(R.id.color_view);
            tapper = (ViewGroup) view.findViewById(R.id.tapper);
        }

        public void bind(TutorialStep step) {
            title.setText(step.getTitle());
            body.setText(step.getDescription());
            image.setImageBitmap(step.getImage());
            colorView.setBackgroundColor(step.getColor());
        }
    }

    /**
     * Removes the previous slide when the fade-in it is attached to ends; a null view, as for the
     * first slide, leaves container untouched.
     */
    private class RemoveOnAnimationEnd extends AnimatorListenerAdapter {
        private View view;

        public RemoveOnAnimationEnd(View view) {
            this.view = view;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if (view != null && container != null) {
                container.removeView(view);
            }
        }
    }
}
