/*
 * Stand-in for advrecyclerview's utils.AbstractDraggableItemViewHolder in the modified copy the
 * app uses (com.h6ah4i.android.widget.advrecyclerviewcustom); the copy is not served.
 */
package com.h6ah4i.android.widget.advrecyclerviewcustom.utils;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A row that can be dragged; the drag manager tells it when a drag starts and ends.
 */
public abstract class AbstractDraggableItemViewHolder extends RecyclerView.ViewHolder {

    public AbstractDraggableItemViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Called by the drag manager when this row starts and stops following the finger; nothing
     * reads the state, so none is kept.
     */
    public void setDragging(boolean dragging) {
    }
}
