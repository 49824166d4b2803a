/*
 * Provides a RecyclerView holder whose container is either the item view itself, when that is a
 * FrameLayout, or its child with id container. After each inflation it passes the new layout to an
 * optional listener so the caller can bind it.
 */
package com.welrabex.videoderbeta.fragments.preferences.preferencefragment.holders;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.welrabex.videoderbeta.R;

/**
 * Holds one swappable child layout. Each inflate call replaces whatever was inflated before.
 */
public class FrameViewHolder extends RecyclerView.ViewHolder {
    // Fields
    private FrameLayout container;
    private OnInflatedListener listener;


    // Constructors
    public FrameViewHolder(View itemView, OnInflatedListener listener) {
        super(itemView);
        this.container = (FrameLayout) (itemView instanceof FrameLayout? itemView: itemView
                .findViewById(R.id.container));
        this.listener = listener;

    }


    // Methods
    public void inflate(final int layoutId) {
        container.removeAllViews();
        // Inflated with attachToRoot false and then added, so the container supplies the layout
        // params and the view is added only once.
        View inflatedView = LayoutInflater.from(container.getContext()).inflate(layoutId,
                container, false);
        container.addView(inflatedView);
        if (listener != null) listener.onInflated(layoutId, inflatedView);
    }

    public interface OnInflatedListener {
        void onInflated(int layoutId, View view);
    }
}
