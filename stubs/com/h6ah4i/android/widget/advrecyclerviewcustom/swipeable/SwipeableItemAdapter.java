/*
 * Stand-in for advrecyclerview's swipeable.SwipeableItemAdapter (the older three-method form) in
 * the modified copy the app uses (com.h6ah4i.android.widget.advrecyclerviewcustom); the copy is
 * not served.
 */
package com.h6ah4i.android.widget.advrecyclerviewcustom.swipeable;

import android.support.v7.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerviewcustom.swipeable.action.SwipeResultAction;

/**
 * An adapter whose rows can be swiped sideways; see RecyclerViewSwipeManager for the constants.
 */
public interface SwipeableItemAdapter<VH extends RecyclerView.ViewHolder> {

    /**
     * Which ways the row may be swiped (RecyclerViewSwipeManager.REACTION_* flags); x and y are the
     * touch point in the row.
     */
    int onGetSwipeReactionType(VH holder, int position, int x, int y);

    /**
     * The row is being swiped: show what lies behind it for the direction
     * (RecyclerViewSwipeManager.BACKGROUND_*).
     */
    void onSetSwipeBackground(VH holder, int position, int type);

    /**
     * The swipe ended with a result (RecyclerViewSwipeManager.RESULT_*): the action to take, or
     * null for none.
     */
    SwipeResultAction onSwipeItem(VH holder, int position, int result);
}
