/*
 * Bridges a DraggableView's drag callbacks to a Host and keeps a backdrop and a bottom panel in
 * step with the drag. The constructor runs its setup only for an active host: it finds the views
 * and registers this object as the view's callback. It also adds a close listener and two layout
 * listeners, then picks the starting backdrop from the host's locked, fully-shown and minimized
 * flags. Vertical offsets flow both to the host and to BackgroundHelper.applyAlpha, and the settle
 * callbacks show or hide the bottom panel and backdrop. Most methods use the view fields, which
 * stay null unless the host was active at construction.
 */
package com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.view.helpers.draggable;

import android.app.Activity;
import android.content.res.Configuration;
import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.base.MainView;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.MediaDetailFragment;
import com.welrabex.videoderbeta.ui.animation.ConsumeTouchListener;
import com.welrabex.videoderbeta.utils.Logger;
import com.welrabex.videoderbeta.utils.VideoderUtils;
import com.github.pedrovgs.DraggableView;
import minelio.norderia.com.internal.AppUtils;

public class DraggableController extends com.github.pedrovgs.DraggableViewCallback {

    private Host host;

    private DraggableView draggableView;
    private View topView;
    private View bottomView;
    private BackgroundHelper backgroundHelper;
    private TopViewMarginAnimator topViewAnimator;
    /**
     * The smallest height change, 10 dp in pixels, that keyboardLayoutListener treats as a resize.
     */
    private int keyboardThreshold;

    public DraggableController(@NonNull View rootView, @NonNull Host host) {
        this.host = host;
        keyboardThreshold = AppUtils.dpToPx(10.0F);
        if (host.isActive()) {
            draggableView = (DraggableView) rootView.findViewById(R.id.draggable_view);
            topView = rootView.findViewById(R.id.top_view);
            bottomView = rootView.findViewById(R.id.bottom_view);
            View disableTouchView = rootView.findViewById(R.id.disable_touch_view);
            // Touches on this view are consumed; TopViewMarginAnimator makes it visible only while
            // margins animate.
            disableTouchView.setOnTouchListener(new ConsumeTouchListener());
            topViewAnimator = new TopViewMarginAnimator(host.getMainView(), draggableView, disableTouchView);
            draggableView.setImportantCallback(this);
            draggableView.setDyForSlop((int) rootView.getResources().getDimension(R.dimen.min_dy_for_drag_slop));
            draggableView.setDraggableListener(dragListener);
            backgroundHelper = new BackgroundHelper(rootView.getContext(), rootView.findViewById(R.id.super_root_view));
            // Unlocked and fully shown or minimized: the panel is hidden and the backdrop attached
            // at offset 1, so it is fully transparent. Other unlocked states get no backdrop.
            // Locked hides the panel and the backdrop.
            if (!host.isLocked()) {
                if (host.isFullyShown() || host.isMinimized()) {
                    bottomView.setVisibility(View.GONE);
                    backgroundHelper.showBackground();
                    backgroundHelper.applyAlpha(1f);
                } else {
                    backgroundHelper.hideBackground();
                }
            } else {
                bottomView.setVisibility(View.GONE);
                backgroundHelper.hideBackground();
            }
            // initialLayoutListener removes itself after the first layout; keyboardLayoutListener
            // stays until removeKeyboardListener is called.
            draggableView.getViewTreeObserver().addOnGlobalLayoutListener(initialLayoutListener);
            topView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);
            updateForConfiguration(host.getActivity().getResources().getConfiguration(), true);
        }
    }

    public void removeKeyboardListener() {
        VideoderUtils.removeGlobalLayoutListenerCompat(topView, keyboardLayoutListener);
    }

    public void applyTopViewScale(float scaleFactorX, float scaleFactorY, float offsetX) {
        draggableView.setXTopViewScaleFactor(scaleFactorX);
        draggableView.setYTopViewScaleFactor(scaleFactorY);
        draggableView.changeDragViewScale();
        // offsetX feeds only the backdrop's split start; the scale factors are set before the view
        // is rescaled.
        backgroundHelper.updateStartValue(offsetX);
    }

    public void updateForConfiguration(Configuration newConfig, boolean animate) {
        if (host.isActive()) {
            // Locked disables dragging and hides the bottom panel. The backdrop start value is
            // recomputed 120 ms later from the height measured at that time.
            draggableView.setEnabled(!host.isLocked());
            draggableView.changeDragViewScale();
            backgroundHelper.updateStartValueDelayed(host.getBackgroundOffset());
            if (host.isLocked()) {
                bottomView.setVisibility(View.GONE);
            } else {
                bottomView.setVisibility(View.VISIBLE);
                if (animate) {
                    // Runs changeDragViewScale() once more on the next loop pass. isActive is checked again because
                    // the host can go inactive before then.
                    draggableView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (host.isActive()) draggableView.changeDragViewScale();
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onVerticalPositionChanged(float v) {
        Logger.log("VerticalPositionChanged : " + v);
        if (host.isActive()) {
            // v runs from 0 (maximized) to 1 (minimized), matching isFullyExpanded and
            // isFullyCollapsed.
            host.setVerticalOffset(v);
            backgroundHelper.applyAlpha(v);
        }
    }

    @Override
    public void onHorizontalPositionChanged(float v) {
        Logger.log("HorizontalPositionChanged : " + v);
        // Not guarded by isActive, unlike the vertical callback.
        host.setHorizontalOffset(v);
    }

    @Override
    public void onCompletelyMinimized() {
        Logger.log("OnCompletelyMinimized");
        if (host.isActive()) {
            host.onMinimized();
            // At the minimized end the backdrop is removed and the drag view's alpha is reset to
            // 1.
            backgroundHelper.hideBackground();
            draggableView.setDragViewAlpha(1.0f);
        }
    }

    @Override
    public void onCompletelyMaximized() {
        Logger.log("On Completely Maximized");
        if (host.isActive()) {
            host.onMaximized();
            // The backdrop is dropped 200 ms later, and only if the offset is still exactly 0 or
            // 1; meanwhile the bottom panel fades in over the same 200 ms. setListener(null)
            // clears any listener left on the view's animator.
            topView.postDelayed(hideBackgroundRunnable, 200);
            bottomView.setVisibility(View.VISIBLE);
            bottomView.setAlpha(0);
            bottomView.animate().alpha(1).setDuration(200).setListener(null).start();
        }
    }

    @Override
    public void onChangeStart() {
        Logger.log("On Change Start");
        if (host.isActive()) {
            host.onDragStarted();
            // The panel stays hidden for the whole drag; onCompletelyMaximized brings it back.
            bottomView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDismissed() {
        Logger.log("On Dismissed");
    }

    public boolean isFullyExpanded() {
        // These are exact float comparisons, so only a settled drag reports true.
        return draggableView.getVerticalDragOffset() == 0;
    }

    public boolean isFullyCollapsed() {
        return draggableView.getVerticalDragOffset() == 1;
    }

    public void minimize() {
        if (host.isActive()) draggableView.minimize();
    }

    public void maximize() {
        if (host.isActive()) draggableView.maximize();
    }

    public void updateTopViewMargins() {
        // Entries 0 and 1 of getMinimizedPlayerMargins() are used as the right and bottom margins, as in the
        // TopViewMarginAnimator constructor.
        int[] margins = host.getMainView().getMinimizedPlayerMargins();
        // animate is true, so the touch-blocking view shows for a 300 ms transition. Margins
        // already equal to the targets return without animating.
        topViewAnimator.animateMargins(margins[0], margins[1], true);
    }

    public void setDraggingEnabled(boolean enabled) {
        if (!enabled) {
            // Cancel any drag in progress before disabling.
            MotionEvent event = MotionEvent.obtain(System.currentTimeMillis(), System.currentTimeMillis(), MotionEvent.ACTION_CANCEL, 0, 0, -1);
            // The same cancel event goes through both interception and touch handling, so neither
            // path keeps a half-finished drag.
            draggableView.onInterceptTouchEvent(event);
            draggableView.onTouchEvent(event);
        }
        draggableView.setEnabled(enabled);
    }

    public void restoreState() {
        // Back stops a preview only when the player is not fully expanded: a minimized player gets
        // the calls of a completely minimized one (no backdrop), any other the ones its offset gives.
        if (host.isActive()) {
            if (isFullyCollapsed()) onCompletelyMinimized();
            else onVerticalPositionChanged(draggableView.getVerticalDragOffset());
        }
    }

    public void refreshBackground() {
        // 0.0001 is neither 0 nor 1, so applyAlpha re-attaches a missing backdrop. It gets opacity
        // (int)(0.9999 × 255) = 254 and a split just above startValue.
        backgroundHelper.applyAlpha(0.0001f);
    }

    @Override
    public void onReleased() {
    }

    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (host != null && host.isActive() && !host.isLocked()) {
                // Measured height comes from the last measure pass and current height from the
                // last layout. For example, 1200 measured and 700 laid out differ by 500 px, which
                // is above the threshold, so the drag view is rescaled. Zero heights are skipped.
                int previousHeight = topView.getMeasuredHeight();
                int currentHeight = topView.getBottom() - topView.getTop();
                if (Math.abs(previousHeight - currentHeight) > keyboardThreshold && previousHeight > 0 && currentHeight > 0)
                    draggableView.changeDragViewScale();
            }
        }
    };

    private ViewTreeObserver.OnGlobalLayoutListener initialLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Removed first, so the body runs for the first layout only.
            VideoderUtils.removeGlobalLayoutListenerCompat(draggableView, this);
            if (host.isActive()) {
                if (!host.isLocked()) {
                    // Here the view has been measured, which the split computation divides by.
                    backgroundHelper.updateStartValue(host.getBackgroundOffset());
                    if (host.isFullyShown() || host.isMinimized()) {
                        draggableView.setAlpha(0);
                        draggableView.animate().alpha(1).setDuration(400).setListener(null).start();
                        bottomView.setVisibility(View.GONE);
                        // Both restored states start from minimized; a fully shown player is then
                        // maximized on the next loop pass.
                        draggableView.jumpToMinimized();
                        if (host.isFullyShown()) {
                            draggableView.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (host.isActive()) {
                                        // The drag helper is aborted before and cancelled after
                                        // the call, so no earlier settle or touch state carries
                                        // into the maximize.
                                        draggableView.getViewDragHelper().abort();
                                        draggableView.maximize();
                                        draggableView.getViewDragHelper().cancel();
                                    }
                                }
                            });
                        } else {
                            draggableView.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (host.isActive()) {
                                        // Replays the host callbacks of a drag from maximized to
                                        // minimized, ending at offset 1, without moving the view.
                                        host.onMaximized();
                                        host.onDragStarted();
                                        host.setVerticalOffset(1);
                                        host.onMinimized();
                                    }
                                }
                            });
                        }
                    } else if (!MediaDetailFragment.transitionsDisabled) host.onMaximized();
                    // Both flags are cleared so this restore runs once for the flags that were
                    // set.
                    host.setFullyShown(false);
                    host.setMinimized(false);
                } else {
                    host.setFullyShown(false);
                    host.setMinimized(false);
                    // When locked, there is no drag restore; the host is simply told it is
                    // maximized.
                    host.onMaximized();
                }
            }
        }
    };

    private com.github.pedrovgs.DraggableListener dragListener
            = new com.github.pedrovgs.DraggableListener() {
        @Override
        public void onMaximized() {
        }

        @Override
        public void onMinimized() {
        }

        @Override
        public void onClosedToLeft() {
            // A close to either side ends the same way.
            if (host.isActive()) host.onClosed();
        }

        @Override
        public void onClosedToRight() {
            if (host.isActive()) host.onClosed();
        }
    };

    private Runnable hideBackgroundRunnable = new Runnable() {
        @Override
        public void run() {
            if (host.isActive()) {
                try {
                    // Mid-drag offsets keep the backdrop; any exception here is ignored.
                    if (draggableView.getVerticalDragOffset() == 0 || draggableView.getVerticalDragOffset() == 1)
                        backgroundHelper.hideBackground();
                } catch (Exception ignored) {

                }
            }
        }
    };

    /**
     * What the controller needs from the screen that owns it: state flags it reads and clears,
     * offset setters, lifecycle notifications, the activity and MainView.
     */
    public interface Host {
        void setHorizontalOffset(float f);

        void setFullyShown(boolean fullyShown);

        boolean isActive();

        void setVerticalOffset(float f);

        void setMinimized(boolean minimized);

        boolean isFullyShown();

        boolean isMinimized();

        boolean isLocked();

        Activity getActivity();

        void onClosed();

        void onDragStarted();

        void onMaximized();

        void onMinimized();

        MainView getMainView();

        float getBackgroundOffset();
    }
}
