/*
 * Stand-in for advrecyclerview's draggable.RecyclerViewDragDropManager in the modified copy the app
 * uses (com.h6ah4i.android.widget.advrecyclerviewcustom); the copy is not served.
 * Built on the support library's ItemTouchHelper.
 */
package com.h6ah4i.android.widget.advrecyclerviewcustom.draggable;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.View;

import com.h6ah4i.android.widget.advrecyclerviewcustom.utils.AbstractDraggableItemViewHolder;

/**
 * Lets rows be dragged to a new place, on a long press or on touch. Every row rebinds when a drag
 * starts. Each step of the drag moves the item in the adapter's data (onMoveItem(from, to)) and in
 * the list, within the adapter's range.
 */
public class RecyclerViewDragDropManager {

    private static final int ALL_DIRECTIONS = ItemTouchHelper.UP | ItemTouchHelper.DOWN
            | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;

    private DraggableItemAdapter<RecyclerView.ViewHolder> adapter;
    private RecyclerView.Adapter listAdapter;
    private RecyclerView recyclerView;
    private ItemTouchHelper touchHelper;
    private boolean onLongPress = true;
    private boolean onTouch;
    private float downX;
    private float downY;
    private RecyclerView.ViewHolder flagsHolder;
    private int flags;

    private final RecyclerView.OnItemTouchListener downListener = new RecyclerView.SimpleOnItemTouchListener() {
        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
                downX = e.getX();
                downY = e.getY();
                flagsHolder = null;
                if (onTouch) {
                    View child = rv.findChildViewUnder(downX, downY);
                    if (child != null && touchHelper != null) {
                        RecyclerView.ViewHolder holder = rv.getChildViewHolder(child);
                        if (movementFlags(holder) != 0) {
                            touchHelper.startDrag(holder);
                        }
                    }
                }
            }
            return false;
        }
    };

    private final ItemTouchHelper.Callback callback = new ItemTouchHelper.Callback() {
        @Override
        public int getMovementFlags(RecyclerView rv, RecyclerView.ViewHolder holder) {
            return movementFlags(holder);
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return onLongPress;
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            return false;
        }

        @Override
        public boolean canDropOver(RecyclerView rv, RecyclerView.ViewHolder current, RecyclerView.ViewHolder target) {
            int from = current.getAdapterPosition();
            int to = target.getAdapterPosition();
            if (from == RecyclerView.NO_POSITION || to == RecyclerView.NO_POSITION) {
                return false;
            }
            ItemDraggableRange range = adapter.onGetItemDraggableRange(current, from);
            return range == null || range.checkInRange(to);
        }

        @Override
        public boolean onMove(RecyclerView rv, RecyclerView.ViewHolder holder, RecyclerView.ViewHolder target) {
            int from = holder.getAdapterPosition();
            int to = target.getAdapterPosition();
            adapter.onMoveItem(from, to);
            listAdapter.notifyItemMoved(from, to);
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder holder, int direction) {
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder holder, int actionState) {
            super.onSelectedChanged(holder, actionState);
            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                if (holder instanceof AbstractDraggableItemViewHolder) {
                    ((AbstractDraggableItemViewHolder) holder).setDragging(true);
                }
                // as the library does, every row rebinds when a drag starts (the adapter may have
                // changed state in onCheckCanStartDrag(holder, position, x, y))
                listAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void clearView(RecyclerView rv, RecyclerView.ViewHolder holder) {
            super.clearView(rv, holder);
            if (holder instanceof AbstractDraggableItemViewHolder) {
                ((AbstractDraggableItemViewHolder) holder).setDragging(false);
            }
            flagsHolder = null;
        }
    };

    /** The drag flags of a row, asked of the adapter once per touch. */
    private int movementFlags(RecyclerView.ViewHolder holder) {
        if (holder == flagsHolder) {
            return flags;
        }
        int position = holder.getAdapterPosition();
        flags = 0;
        if (adapter != null && position != RecyclerView.NO_POSITION) {
            View view = holder.itemView;
            boolean can = adapter.onCheckCanStartDrag(holder, position, (int) (downX - view.getLeft()), (int) (downY - view.getTop()));
            flags = can ? ItemTouchHelper.Callback.makeMovementFlags(ALL_DIRECTIONS, 0) : 0;
        }
        flagsHolder = holder;
        return flags;
    }

    /**
     * Whether a drag starts on a long press (the default).
     */
    public void setInitiateOnLongPress(boolean onLongPress) {
        this.onLongPress = onLongPress;
    }

    /**
     * Whether a drag starts as soon as a draggable row is touched.
     */
    public void setInitiateOnTouch(boolean onTouch) {
        this.onTouch = onTouch;
    }

    /**
     * The long press time in milliseconds. The support library's touch helper uses the system's
     * long press time, so the value is not kept.
     */
    public void setLongPressTimeout(int timeoutMs) {
    }

    /**
     * Takes the app's adapter, which must implement DraggableItemAdapter, and returns the adapter
     * the list gets.
     */
    @SuppressWarnings("unchecked")
    public RecyclerView.Adapter createWrappedAdapter(RecyclerView.Adapter adapter) {
        if (!(adapter instanceof DraggableItemAdapter)) {
            throw new IllegalArgumentException("adapter does not implement the draggable item adapter");
        }
        this.adapter = (DraggableItemAdapter<RecyclerView.ViewHolder>) adapter;
        this.listAdapter = adapter;
        return adapter;
    }

    /**
     * Starts handling drags on the list.
     */
    public void attachRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnItemTouchListener(downListener);
        touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(recyclerView);
    }

    /**
     * Ends a drag in progress; the row settles where it is.
     */
    public void cancelDrag() {
        if (recyclerView == null) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0, 0, 0);
        recyclerView.dispatchTouchEvent(cancel);
        cancel.recycle();
    }

    /**
     * Stops handling drags and lets go of the list and the adapter.
     */
    public void release() {
        if (recyclerView != null) {
            recyclerView.removeOnItemTouchListener(downListener);
            touchHelper.attachToRecyclerView(null);
        }
        recyclerView = null;
        touchHelper = null;
        adapter = null;
        listAdapter = null;
    }
}
