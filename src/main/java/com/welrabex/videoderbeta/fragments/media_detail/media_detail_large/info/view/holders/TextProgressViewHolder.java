/*
 * Shows a list row with a line of text and a circular progress bar. bind shows the given text, or
 * hides the text view when the text is blank or invalid. The progress bar is only looked up and is
 * never changed here.
 */
package com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.info.view.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.fragments.home.feed.model.TypedText;
import com.welrabex.videoderbeta.ui.customviews.CircularProgressBar;
import minelio.norderia.com.internal.AppUtils;

public class TextProgressViewHolder extends RecyclerView.ViewHolder {

    private TextView textView;
    private CircularProgressBar progressBar;

    public TextProgressViewHolder(View itemView) {
        super(itemView);
        textView = itemView.findViewById(R.id.text_view);
        progressBar = itemView.findViewById(R.id.progress_bar);
    }

    /**
     * The text is set even when the view is hidden, so old text from a recycled row does not
     * linger.
     */
    public void bind(TypedText typedText) {
        textView.setText(typedText.getText());
        textView.setVisibility(AppUtils.StringUtils.isBlankOrInvalid(typedText.getText()) ? View.GONE : View.VISIBLE);
    }

}
