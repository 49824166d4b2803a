package com.welrabex.videoderbeta.ui.customviews.drag_select;

import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;

/**
 * Adapter for a {@link DragSelectRecyclerView}. The list keeps no selection of its own: every change
 * made while dragging goes to {@link #setSelected(int, boolean)}, and the owner keeps the state.
 */
public abstract class DragSelectAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /**
     * Tags the row view with its holder, so the list finds the position under the finger.
     */
    @CallSuper
    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        holder.itemView.setTag(holder);
    }

    /**
     * Called once when a drag selection starts, before its first row is selected.
     */
    public void onSelectionStarted() {
    }

    /**
     * Called for each row the drag selects or leaves.
     */
    public void setSelected(int position, boolean selected) {
    }

    /**
     * Rows answering false are skipped by a drag.
     */
    public boolean isSelectable(int position) {
        return true;
    }
}
