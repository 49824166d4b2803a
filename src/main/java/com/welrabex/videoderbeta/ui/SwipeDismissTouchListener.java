/*
 * Turns horizontal drags on a single view into swipe-to-dismiss. onTouch tracks each gesture from
 * a down event and moves and fades the view while the user drags. On release it decides, by drag
 * distance or by fling speed, whether to slide the view off or snap it back. A dismissed view then
 * has its height collapsed, after which SwipeCallbacks.onDismiss receives the view and its token
 * and the view's look is restored. The velocityTracker field is non-null only between a down event
 * that canSwipe allowed and the next up or cancel, and that null check is what makes every other
 * action ignore a gesture that was not allowed.
 */
package com.welrabex.videoderbeta.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class SwipeDismissTouchListener implements View.OnTouchListener{

    private View view;
    private Object token;
    private SwipeCallbacks callback;
    /**
     * A value below 2 makes onTouch read the real width on each touch until the view reports at
     * least 2 px.
     */
    private int viewWidth = 1;

    private long animationDuration;
    private int minFlingVelocity;
    private int maxFlingVelocity;
    private int touchSlop;
    private float downX;
    private float downY;
    private boolean swiping;
    private int swipeDirection;
    private VelocityTracker velocityTracker;
    /**
     * Holds the current drag distance. It is added to every incoming event's x, so the velocity
     * tracker and the view see coordinates as if the view had not been moved.
     */
    private float translationOffset;

    public SwipeDismissTouchListener(View view, Object token, SwipeCallbacks callback) {
        ViewConfiguration vc = ViewConfiguration.get(view.getContext());
        touchSlop = vc.getScaledTouchSlop();
        // The minimum fling speed is 16 times the system minimum, so a flick dismisses only when
        // it is fast and deliberate.
        minFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
        maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        // Every slide, snap-back and collapse uses the platform's short animation time.
        animationDuration = view.getContext().getResources().getInteger(
                android.R.integer.config_shortAnimTime);

        this.view = view;
        this.token = token;
        this.callback = callback;

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        try{
            // Shifts the event back by the current translation before it is used; the offset is 0
            // when no swipe is under way.
            event.offsetLocation(translationOffset, 0);

            if (viewWidth < 2) {
                viewWidth = view.getWidth();
            }

            switch (event.getActionMasked()) {
                // Records the raw start point for every gesture, but creates a tracker only when
                // the callback allows a swipe for this token. Returning false lets the view still
                // handle the press, for example as a click.
                case MotionEvent.ACTION_DOWN: {
                    downX = event.getRawX();
                    downY = event.getRawY();
                    if (callback.canSwipe(token)) {
                        velocityTracker = VelocityTracker.obtain();
                        velocityTracker.addMovement(event);
                    }
                    return false;
                }

                case MotionEvent.ACTION_CANCEL: {
                    if (velocityTracker == null) {
                        break;
                    }

                    // Snaps the view back with no listener, so a listener left from an earlier
                    // animation does not fire.
                    view.animate()
                            .translationX(0)
                            .alpha(1)
                            .setDuration(animationDuration)
                            .setListener(null);
                    velocityTracker.recycle();
                    velocityTracker = null;
                    translationOffset = 0;
                    downX = 0;
                    downY = 0;
                    swiping = false;
                    break;
                }

                case MotionEvent.ACTION_UP: {
                    if (velocityTracker == null) {
                        break;
                    }

                    float deltaX = event.getRawX() - downX;
                    velocityTracker.addMovement(event);
                    velocityTracker.computeCurrentVelocity(1000);
                    float velocityX = velocityTracker.getXVelocity();
                    float absVelocityX = Math.abs(velocityX);
                    float absVelocityY = Math.abs(velocityTracker.getYVelocity());
                    boolean dismiss = false;
                    boolean dismissRight = false;
                    // The half width uses integer division: with a width of 1080, a drag longer
                    // than 540 px dismisses the view in the drag direction, whatever the release
                    // speed.
                    if (Math.abs(deltaX) > viewWidth / 2 && swiping) {
                        dismiss = true;
                        dismissRight = deltaX > 0;
                    }
                    else if (minFlingVelocity <= absVelocityX && absVelocityX <= maxFlingVelocity
                            && absVelocityY < absVelocityX
                            && absVelocityY < absVelocityX
                            && swiping) {
                        // dismiss only if flinging in the same direction as dragging
                        dismiss = (velocityX < 0) == (deltaX < 0);
                        // Whenever dismiss is true, the velocity's sign matches the drag
                        // direction, so both of them pick the same side.
                        dismissRight = velocityTracker.getXVelocity() > 0;
                    }
                    // A dismissed view slides off by its full width while fading to 0, and only
                    // after that does its height collapse.
                    if (dismiss) {
                        // dismiss
                        view.animate()
                                .translationX(dismissRight ? viewWidth : -viewWidth)
                                .alpha(0)
                                .setDuration(animationDuration)
                                .setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        collapseAndDismiss();
                                    }
                                });
                    } else if (swiping) {
                        // cancel
                        view.animate()
                                .translationX(0)
                                .alpha(1)
                                .setDuration(animationDuration)
                                .setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        super.onAnimationEnd(animation);
                                        callback.onSwipeCancel();
                                    }
                                });
                    }
                    // Every up event that reaches this point releases the tracker and clears the
                    // gesture state, so the next down event starts fresh.
                    velocityTracker.recycle();
                    velocityTracker = null;
                    translationOffset = 0;
                    downX = 0;
                    downY = 0;
                    swiping = false;
                    break;
                }

                case MotionEvent.ACTION_MOVE: {
                    if (velocityTracker == null) {
                        break;
                    }
                    velocityTracker.addMovement(event);
                    float deltaX = event.getRawX() - downX;
                    float deltaY = event.getRawY() - downY;
                    // A swipe starts when the horizontal distance exceeds the slop and the
                    // vertical distance is under half of it. With a slop of 24 and dx 30, dy 10
                    // qualifies, but dy 16 does not, because 16 is not under 15.
                    if (Math.abs(deltaX) > touchSlop && Math.abs(deltaY) < Math.abs(deltaX) / 2) {
                        if (!swiping) {
                            // Fires once per gesture, because swiping is cleared only on up or
                            // cancel.
                            callback.onSwipeStart();
                        }

                        swiping = true;
                        // Stores the slop with the drag's sign, so the translation starts near
                        // zero at the threshold instead of jumping. For example, dx 30 to the
                        // right with a slop of 24 gives a translation of 6.
                        swipeDirection = deltaX > 0 ? touchSlop : -touchSlop;
                        if (view != null && view.getParent() != null) {
                            // Stops the parent, for example a scrolling list, from taking over the
                            // gesture once the drag has turned into a swipe.
                            view.getParent().requestDisallowInterceptTouchEvent(true);
                        }

                        // cancel the event
                        MotionEvent cancelEvent = MotionEvent.obtain(event);
                        cancelEvent.setAction(MotionEvent.ACTION_CANCEL |
                                (event.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
                        view.onTouchEvent(cancelEvent);
                        cancelEvent.recycle();
                    }

                    if (swiping) {
                        translationOffset = deltaX;
                        view.setTranslationX(deltaX - swipeDirection);
                        // Alpha is 1 - 2|dx|/width, clamped to the range 0 to 1: with a width of
                        // 1080, dx 270 gives 0.5, and any dx of 540 or more gives 0.
                        view.setAlpha(Math.max(0f, Math.min(1f,
                                1f - 2f * Math.abs(deltaX) / viewWidth)));
                        // Moves are consumed only while swiping; all other moves fall through and
                        // return false.
                        return true;
                    }
                    break;
                }
            }
        }catch (Exception e){

        }
         // Every path that does not consume a move, including a thrown exception, returns false.
         return false;
    }

    /**
     * Animates the layout height from its current value down to 1 px over the same duration,
     * reporting the new height on each frame. When it ends, it calls onDismiss and then restores
     * alpha, translation and the original height.
     */
    private void collapseAndDismiss(){
        // Collapse the item's height and then report the dismissal
        final ViewGroup.LayoutParams lp = view.getLayoutParams();
        final int originalHeight = view.getHeight();

        ValueAnimator animator = ValueAnimator.ofInt(originalHeight, 1)
                .setDuration(animationDuration);

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The callback runs before the restore, so at that moment the view is still
                // collapsed, transparent and translated.
                callback.onDismiss(view, token);

                // Reset view presentation
                view.setAlpha(1f);
                view.setTranslationX(0);
                lp.height = originalHeight;
                view.setLayoutParams(lp);
            }
        });

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                lp.height = (Integer) valueAnimator.getAnimatedValue();
                view.setLayoutParams(lp);
            }
        });

        animator.start();
    }



    /**
     * canSwipe is asked with the token on every down event. onSwipeStart fires when a drag first
     * crosses the slop, onSwipeCancel fires after the snap-back animation ends, and onDismiss
     * fires after the height collapse ends.
     */
    public interface SwipeCallbacks{
        void onSwipeStart();
        void onSwipeCancel();
        void onDismiss(View view, Object token);
        boolean canSwipe(Object token);
    }
}
