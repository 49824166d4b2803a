/*
 * Stand-in for advrecyclerview's utils.AbstractDraggableItemViewHolder in the modified copy the
 * app uses (com.h6ah4i.android.widget.advrecyclerviewcustom, minified names); the copy is not
 * served.
 */
package com.h6ah4i.android.widget.advrecyclerviewcustom.d;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A row that can be dragged; the drag manager marks it while it is being dragged.
 */
public abstract class a_2 extends RecyclerView.ViewHolder {

    private boolean dragging;

    public a_2(View itemView) {
        super(itemView);
    }

    /**
     * Set by the drag manager while this row follows the finger.
     */
    public void setDragging(boolean dragging) {
        this.dragging = dragging;
    }

    public boolean isDragging() {
        return dragging;
    }
}
