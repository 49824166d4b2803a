package com.welrabex.videoderbeta.fragments.home.feed.cards;

import android.view.View;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.fragments.uploader.page.viewholder.UploaderTextViewHolder;

public class TopPadViewHolder extends UploaderTextViewHolder {
    private View topPad;

    public TopPadViewHolder(View itemView) {
        super(itemView);
        this.topPad = itemView.findViewById(R.id.top_pad);
    }

    @Override
    public void bind(String text) {
        super.bind(text);
        // Shown only at positions 0 and 1, using the position this holder is being bound at.
        this.topPad.setVisibility(getLayoutPosition() <= 1 ? View.VISIBLE : View.GONE);
    }
}
