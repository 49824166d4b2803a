/*
 * Holds a single TextView row and sets its text on each bind.
 */
package com.welrabex.videoderbeta.fragments.uploader.page.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.welrabex.videoderbeta.R;

public class UploaderTextViewHolder extends RecyclerView.ViewHolder {
    private TextView titleView;

    public UploaderTextViewHolder(View itemView) {
        super(itemView);
        titleView = (TextView) itemView.findViewById(R.id.text_view);
    }

    /**
     * Replaces the text on every bind, so a recycled row never keeps an earlier value.
     */
    public void bind(String text) {
        titleView.setText(text);
    }
}
