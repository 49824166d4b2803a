/*
 * Holds one list row, keeping its text view and house view, and tints the row's progress bar with
 * the app theme when the holder is created.
 */
package com.welrabex.videoderbeta.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.utils.VideoderUtils;

public class ItemViewHolder extends RecyclerView.ViewHolder {
    private TextView textView;
    private View houseView;

    public ItemViewHolder(final View itemView) {
        super(itemView);

        textView = (TextView) itemView.findViewById(R.id.text_view);
        houseView = itemView.findViewById(R.id.house);
        // The progress bar is tinted once here and is not kept as a field.
        ProgressBar progressBar = (ProgressBar) itemView.findViewById(R.id.progress_bar);
        VideoderUtils.applyThemeTintToProgressBar(progressBar);
    }
}
