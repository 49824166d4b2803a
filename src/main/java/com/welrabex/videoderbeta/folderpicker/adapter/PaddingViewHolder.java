/*
 * Gives a list an empty row whose inner pad view takes a height in pixels.
 */
package com.welrabex.videoderbeta.folderpicker.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.welrabex.videoderbeta.R;

/**
 * Used to add padding of a settable height to a RecyclerView.
 */

public class PaddingViewHolder extends RecyclerView.ViewHolder {

    private View paddingView;

    public PaddingViewHolder(View itemView) {
        super(itemView);
        paddingView = itemView.findViewById(R.id.pad);
    }

    /**
     * Writes the height into the existing layout params, then sets them back, so the view requests
     * a new layout and the change is measured.
     */
    public void setHeight(int px) {
        paddingView.getLayoutParams().height = px;
        paddingView.setLayoutParams(paddingView.getLayoutParams());
    }
}
