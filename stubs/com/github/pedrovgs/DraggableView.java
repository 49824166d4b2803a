/*
 * Stand-in for DraggablePanel's DraggableView (com.github.pedrovgs) in the modified copy the app
 * uses (extra members); the served 1.9 release does not fit the copy.
 * Written from the app's calls, over the support library's ViewDragHelper.
 */
package com.github.pedrovgs;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * A panel whose first child (the drag view) is dragged down from the top, shrinking by the X and
 * Y scale factors, to a minimized place in the bottom right corner (inset by the top view
 * margins); the second child (if any) moves with it and fades. Minimized, the drag view can be
 * swiped away sideways. The vertical offset is 0 maximized and 1 minimized.
 */
public class DraggableView extends RelativeLayout {

    private static final float DISMISS_FRACTION = 0.5f;

    private View dragView;
    private View secondView;
    private final ViewDragHelper dragHelper;
    private DraggableViewCallback importantCallback;
    private DraggableListener listener;
    private float xScaleFactor = 2f;
    private float yScaleFactor = 2f;
    private int marginRight;
    private int marginBottom;
    private boolean clickToMinimize;
    private boolean clickToMaximize;
    private int dyForSlop;
    private float verticalOffset;
    private int horizontalLeft;
    private boolean startMinimized;
    private boolean settledReported = true;
    private float downX;
    private float downY;

    public DraggableView(Context context) {
        this(context, null);
    }

    public DraggableView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DraggableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        dragHelper = ViewDragHelper.create(this, 1f, new DragCallback());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        dragView = getChildAt(0);
        secondView = getChildCount() > 1 ? getChildAt(1) : null;
    }

    public void setImportantCallback(DraggableViewCallback callback) {
        this.importantCallback = callback;
    }

    public void setDraggableListener(DraggableListener listener) {
        this.listener = listener;
    }

    public ViewDragHelper getViewDragHelper() {
        return dragHelper;
    }

    /**
     * How far the finger must move down or up before a drag starts, in pixels.
     */
    public void setDyForSlop(int dy) {
        this.dyForSlop = dy;
    }

    public void setXTopViewScaleFactor(float factor) {
        this.xScaleFactor = factor;
    }

    public void setYTopViewScaleFactor(float factor) {
        this.yScaleFactor = factor;
    }

    public void setTopViewMarginRight(int margin) {
        this.marginRight = margin;
    }

    public void setTopViewMarginBottom(int margin) {
        this.marginBottom = margin;
    }

    public int getTopViewMarginRight() {
        return marginRight;
    }

    public int getTopViewMarginBottom() {
        return marginBottom;
    }

    public void setClickToMinimizeEnabled(boolean enabled) {
        this.clickToMinimize = enabled;
    }

    public void setClickToMaximizeEnabled(boolean enabled) {
        this.clickToMaximize = enabled;
    }

    /**
     * 0 maximized, 1 minimized, between while moving.
     */
    public float getVerticalDragOffset() {
        return verticalOffset;
    }

    /**
     * Puts the drag view minimized at once, without telling the callbacks.
     */
    public void jumpToMinimized() {
        applyOffset(1f);
    }

    /**
     * Makes the panel start minimized when it is first laid out.
     */
    public void minimizeOnFirstLayout() {
        startMinimized = true;
        verticalOffset = 1f;
    }

    /**
     * Lays the drag view out again for the current offset, after a change of scale factors or size.
     */
    public void changeDragViewScale() {
        applyOffset(verticalOffset);
    }

    /**
     * Lays the drag view out again for the current offset, after a change of the margins.
     */
    public void changeDragViewPosition() {
        applyOffset(verticalOffset);
    }

    /**
     * The drag view's opacity.
     */
    public void setDragViewAlpha(float alpha) {
        if (dragView != null) {
            dragView.setAlpha(alpha);
        }
    }

    /**
     * Animates to maximized.
     */
    public void maximize() {
        smoothSlideTo(0);
    }

    /**
     * Animates to minimized.
     */
    public void minimize() {
        smoothSlideTo(1f);
    }

    /**
     * Whether it rests minimized.
     */
    public boolean isMinimized() {
        return verticalOffset == 1f && dragHelper.getViewDragState() == ViewDragHelper.STATE_IDLE;
    }

    /** The drag view's top for an offset; the range is the panel's height less the view's. */
    private int range() {
        return dragView == null ? 0 : Math.max(0, getHeight() - dragView.getHeight());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (startMinimized) {
            startMinimized = false;
            verticalOffset = 1f;
        }
        applyOffset(verticalOffset);
    }

    /** Moves, scales and fades for an offset, without telling anyone. */
    private void applyOffset(float offset) {
        verticalOffset = offset;
        if (dragView == null) {
            return;
        }
        int top = Math.round(offset * range());
        dragView.offsetTopAndBottom(top - dragView.getTop());
        if (offset < 1f) {
            horizontalLeft = 0;
        }
        dragView.offsetLeftAndRight(horizontalLeft - dragView.getLeft());
        updateViews();
    }

    private void updateViews() {
        float offset = verticalOffset;
        dragView.setPivotX(dragView.getWidth() - marginRight);
        dragView.setPivotY(dragView.getHeight() - marginBottom);
        dragView.setScaleX(1f - offset / xScaleFactor);
        dragView.setScaleY(1f - offset / yScaleFactor);
        if (secondView != null) {
            secondView.setTranslationY(dragView.getTop());
            secondView.setAlpha(1f - offset);
        }
    }

    private void smoothSlideTo(float offset) {
        if (dragView == null) {
            return;
        }
        if (range() == 0 && offset != verticalOffset) {
            // A drag view as tall as the panel does not move: it shrinks or grows in place.
            onMoveStarted();
            ValueAnimator slide = ValueAnimator.ofFloat(verticalOffset, offset);
            slide.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    verticalOffset = (float) animation.getAnimatedValue();
                    updateViews();
                    if (importantCallback != null) {
                        importantCallback.onVerticalPositionChanged(verticalOffset);
                    }
                }
            });
            slide.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    onSettled();
                }
            });
            slide.start();
            return;
        }
        if (dragHelper.smoothSlideViewTo(dragView, 0, Math.round(offset * range()))) {
            onMoveStarted();
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled() || dragView == null) {
            dragHelper.cancel();
            return false;
        }
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            dragHelper.cancel();
            return false;
        }
        if (action == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
        }
        boolean overDragView = dragHelper.isViewUnder(dragView, (int) ev.getX(), (int) ev.getY());
        // Minimized, a touch on the drag view is the panel's own where a tap maximizes it; else
        // the drag view's own views take the tap.
        return overDragView && ((verticalOffset == 1f && clickToMaximize) || dragHelper.shouldInterceptTouchEvent(ev)
                || (action == MotionEvent.ACTION_MOVE && Math.abs(ev.getY() - downY) > dyForSlop));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (!isEnabled() || dragView == null) {
            if (action == MotionEvent.ACTION_CANCEL) {
                dragHelper.cancel();
            }
            return false;
        }
        if (action == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
        }
        dragHelper.processTouchEvent(ev);
        boolean overDragView = dragHelper.isViewUnder(dragView, (int) ev.getX(), (int) ev.getY());
        if (action == MotionEvent.ACTION_UP && overDragView && isTap(ev)) {
            if (verticalOffset == 0f && clickToMinimize) {
                minimize();
            } else if (verticalOffset == 1f && clickToMaximize) {
                maximize();
            }
        }
        return overDragView || dragHelper.getViewDragState() != ViewDragHelper.STATE_IDLE;
    }

    private boolean isTap(MotionEvent ev) {
        int slop = dragHelper.getTouchSlop();
        return Math.abs(ev.getX() - downX) < slop && Math.abs(ev.getY() - downY) < slop;
    }

    private void onMoveStarted() {
        if (settledReported) {
            settledReported = false;
            if (importantCallback != null) {
                importantCallback.onChangeStart();
            }
        }
    }

    private void onSettled() {
        if (settledReported) {
            return;
        }
        settledReported = true;
        int width = getWidth();
        if (horizontalLeft <= -width || horizontalLeft >= width) {
            if (importantCallback != null) {
                importantCallback.onDismissed();
            }
            if (listener != null) {
                if (horizontalLeft < 0) {
                    listener.onClosedToLeft();
                } else {
                    listener.onClosedToRight();
                }
            }
        } else if (verticalOffset == 0f) {
            if (importantCallback != null) {
                importantCallback.onCompletelyMaximized();
            }
            if (listener != null) {
                listener.onMaximized();
            }
        } else if (verticalOffset == 1f) {
            if (importantCallback != null) {
                importantCallback.onCompletelyMinimized();
            }
            if (listener != null) {
                listener.onMinimized();
            }
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return child == dragView;
        }

        @Override
        public int getOrderedChildIndex(int index) {
            // The drag view is found first under a finger: the second view keeps its laid-out
            // place under the minimized drag view.
            return index == getChildCount() - 1 ? 0 : index + 1;
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            return range();
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return verticalOffset == 1f ? getWidth() : 0;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            if (horizontalLeft != 0) {
                return child.getTop();
            }
            return Math.max(0, Math.min(top, range()));
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            return verticalOffset == 1f ? left : 0;
        }

        @Override
        public void onViewDragStateChanged(int state) {
            if (state == ViewDragHelper.STATE_IDLE) {
                onSettled();
            } else {
                onMoveStarted();
            }
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            int range = range();
            float offset = range == 0 ? verticalOffset : top / (float) range;
            horizontalLeft = left;
            if (offset != verticalOffset) {
                verticalOffset = offset;
                updateViews();
                if (importantCallback != null) {
                    importantCallback.onVerticalPositionChanged(offset);
                }
            }
            if (dx != 0 && importantCallback != null && getWidth() > 0) {
                importantCallback.onHorizontalPositionChanged(Math.min(1f, Math.abs(left) / (float) getWidth()));
            }
            if (dx != 0) {
                dragView.setAlpha(1f - Math.min(1f, Math.abs(left) / (float) getWidth()));
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            if (importantCallback != null) {
                importantCallback.onReleased();
            }
            int width = getWidth();
            if (verticalOffset == 1f && horizontalLeft != 0) {
                int left = Math.abs(horizontalLeft) > width * DISMISS_FRACTION
                        ? (horizontalLeft < 0 ? -width : width) : 0;
                dragHelper.settleCapturedViewAt(left, releasedChild.getTop());
            } else {
                boolean down = yvel > 0 || (yvel == 0 && verticalOffset > 0.5f);
                dragHelper.settleCapturedViewAt(0, down ? range() : 0);
            }
            ViewCompat.postInvalidateOnAnimation(DraggableView.this);
        }
    }
}
