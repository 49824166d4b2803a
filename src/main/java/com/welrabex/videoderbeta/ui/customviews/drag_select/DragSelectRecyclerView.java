/*
 * Turns finger movement into range selection on a DragSelectAdapter. setDragSelectActive marks an
 * anchor row and arms the mode. While armed, dispatchTouchEvent takes every touch event instead of
 * handing it to rows or to normal scrolling. It maps the finger to an adapter position and calls
 * selectRange, which selects rows between the anchor and the finger and clears rows reached
 * earlier that now fall outside. Moving inside a band at the top or bottom edge starts a
 * main-thread loop that scrolls by a fixed step until the finger leaves the band or the drag ends.
 */
package com.welrabex.videoderbeta.ui.customviews.drag_select;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * RecyclerView that selects a range of rows while a finger drags over them after
 * {@link #setDragSelectActive(boolean, int)}. Near the top or bottom edge the list scrolls by itself.
 */
public class DragSelectRecyclerView extends RecyclerView {

    /**
     * Milliseconds between two auto-scroll steps, so the list moves about 40 times a second.
     */
    private static final int AUTO_SCROLL_DELAY = 25;

    /**
     * Main-looper handler, so autoScroller's scrollBy runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The edge band in pixels: 56 dp, e.g. 112 px at density 2. A quarter of it is the step per
     * tick, 28 px there.
     */
    private final int hotspotHeight;
    private boolean dragSelectActive;
    private int initialSelection;
    /**
     * -1 until the first drag starts; afterwards it holds the last row the finger was over, so
     * repeated moves over one row do nothing.
     */
    private int lastDraggedIndex = -1;
    /**
     * minReached and maxReached span every row touched in this drag, so rows the finger has left
     * can be cleared again.
     */
    private int minReached;
    private int maxReached;
    /**
     * Pixels per tick; 0 means stopped, a negative value scrolls up.
     */
    private int autoScrollVelocity;

    private final Runnable autoScroller = new Runnable() {
        @Override
        public void run() {
            // A zero velocity ends the loop here, because the runnable does not post itself again.
            if (autoScrollVelocity == 0) return;
            scrollBy(0, autoScrollVelocity);
            // Reposts itself, so one post keeps scrolling until the velocity drops to 0 or the
            // callback is removed.
            handler.postDelayed(this, AUTO_SCROLL_DELAY);
        }
    };

    public DragSelectRecyclerView(Context context) {
        this(context, null);
    }

    public DragSelectRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragSelectRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // 56 dp converted to pixels and truncated by the cast.
        hotspotHeight = (int) (56 * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Starts (or ends) a drag selection at the given row; the row itself is selected at once.
     */
    public void setDragSelectActive(boolean active, int initialSelection) {
        // Ending is always accepted and only stops the mode and the scroll loop; rows selected so
        // far are left as they are.
        if (!active) {
            dragSelectActive = false;
            stopAutoScroll();
            return;
        }
        DragSelectAdapter<?> adapter = getDragSelectAdapter();
        // A start while already active, without a drag adapter, or on a negative or unselectable
        // row, is ignored.
        if (dragSelectActive || adapter == null || initialSelection < 0 || !adapter.isSelectable(initialSelection)) return;
        // The adapter hears the start before the anchor row is selected.
        adapter.onSelectionStarted();
        adapter.setSelected(initialSelection, true);
        this.initialSelection = initialSelection;
        lastDraggedIndex = initialSelection;
        // The reached span starts as the single anchor row.
        minReached = initialSelection;
        maxReached = initialSelection;
        dragSelectActive = true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        DragSelectAdapter<?> adapter = getDragSelectAdapter();
        // When not armed or the list is empty, touches behave as in a plain RecyclerView.
        if (!dragSelectActive || adapter == null || adapter.getItemCount() == 0) return super.dispatchTouchEvent(e);
        int action = e.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Lifting or cancelling ends the drag. The event is consumed, so the row under the
            // finger does not also see it as a click.
            setDragSelectActive(false, -1);
            return true;
        }
        if (action == MotionEvent.ACTION_MOVE) {
            // Example with a 112 px band: y = 30 starts scrolling up at -28 px per tick. y beyond
            // height - 112 scrolls down, and anything between stops the scroll.
            if (e.getY() < hotspotHeight) startAutoScroll(-hotspotHeight / 4);
            else if (e.getY() > getHeight() - hotspotHeight) startAutoScroll(hotspotHeight / 4);
            else stopAutoScroll();
            // Only move events update the selection, so rows scrolled under a still finger are
            // picked up at the next move.
            int index = getItemPosition(e);
            // Gaps between rows give NO_POSITION and are skipped.
            if (index != NO_POSITION && index != lastDraggedIndex) {
                lastDraggedIndex = index;
                minReached = Math.min(minReached, index);
                maxReached = Math.max(maxReached, index);
                // Example, anchor 5: dragging to 8 selects 6..8. Going back to 6 keeps 6 and
                // clears 7 and 8, since the span is still 5..8. Then going to 3 selects 3 and 4
                // and clears 6.
                selectRange(adapter, Math.min(initialSelection, index), Math.max(initialSelection, index));
            }
        }
        return true;
    }

    /**
     * Selects rows from..to and clears the ones reached before that fall outside it.
     */
    private void selectRange(DragSelectAdapter<?> adapter, int from, int to) {
        // Walks the whole reached span, not only from..to, so rows outside the current range get
        // setSelected(false). Rows that did not change are told again.
        for (int i = minReached; i <= maxReached; i++) {
            // The anchor is never cleared during the drag, and unselectable rows are never
            // touched.
            if (i == initialSelection || !adapter.isSelectable(i)) continue;
            adapter.setSelected(i, i >= from && i <= to);
        }
    }

    private int getItemPosition(MotionEvent e) {
        View child = findChildViewUnder(e.getX(), e.getY());
        if (child == null) return NO_POSITION;
        ViewHolder holder = getChildViewHolder(child);
        // getAdapterPosition can itself be NO_POSITION while an adapter update is pending.
        return holder == null ? NO_POSITION : holder.getAdapterPosition();
    }

    private void startAutoScroll(int velocity) {
        // The runnable is posted only when the loop was stopped. A running loop just picks up the
        // new velocity at its next tick, so two loops never run at once.
        boolean running = autoScrollVelocity != 0;
        autoScrollVelocity = velocity;
        if (!running) handler.post(autoScroller);
    }

    private void stopAutoScroll() {
        autoScrollVelocity = 0;
        // Drops the pending step, so scrolling stops at once, not one tick later.
        handler.removeCallbacks(autoScroller);
    }

    @Nullable
    private DragSelectAdapter<?> getDragSelectAdapter() {
        Adapter adapter = getAdapter();
        // Any other adapter type yields null, which keeps the drag mode off.
        return adapter instanceof DragSelectAdapter ? (DragSelectAdapter<?>) adapter : null;
    }

    /**
     * Jumps back to the first row.
     */
    public void scrollToTop() {
        // A running fling is stopped first so it does not carry the list away from row 0.
        stopScroll();
        scrollToPosition(0);
    }

    /**
     * Ends any drag and auto scroll and drops the listeners, before the list is thrown away.
     */
    public void release() {
        // Ends the drag and scroll loop, stops flings, drops scroll listeners, then clears
        // anything still queued on the handler.
        setDragSelectActive(false, -1);
        stopScroll();
        clearOnScrollListeners();
        handler.removeCallbacksAndMessages(null);
    }
}
