/*
 * Holds a feed item view with no binding; recycle does nothing.
 */
package com.welrabex.videoderbeta.fragments.home.feed.cards;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class PlaceholderViewHolder extends RecyclerView.ViewHolder {
    public PlaceholderViewHolder(View itemView) {
        super(itemView);
    }

    public void recycle() {

    }
}
