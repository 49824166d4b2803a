/*
 * Stand-in for advrecyclerview's draggable.DraggableItemAdapter (the older three-method form) in
 * the modified copy the app uses (com.h6ah4i.android.widget.advrecyclerviewcustom); the copy is
 * not served.
 */
package com.h6ah4i.android.widget.advrecyclerviewcustom.draggable;

import android.support.v7.widget.RecyclerView;

/**
 * An adapter whose rows can be dragged to another place.
 */
public interface DraggableItemAdapter<VH extends RecyclerView.ViewHolder> {

    /**
     * Whether a drag may start on the row; x and y are the touch point in the row.
     */
    boolean onCheckCanStartDrag(VH holder, int position, int x, int y);

    /**
     * Where the row may be dropped, or null for anywhere.
     */
    ItemDraggableRange onGetItemDraggableRange(VH holder, int position);

    /**
     * Moves the item at fromPosition to toPosition in the data.
     */
    void onMoveItem(int fromPosition, int toPosition);
}
