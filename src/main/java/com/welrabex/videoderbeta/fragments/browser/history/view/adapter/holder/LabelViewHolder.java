/*
 * Holds the single text view of a section label row, which bind fills with the given string each
 * time the row is bound.
 */
package com.welrabex.videoderbeta.fragments.browser.history.view.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.welrabex.videoderbeta.R;

public class LabelViewHolder extends RecyclerView.ViewHolder {

    TextView label;

    public LabelViewHolder(View view){
        super(view);

        label = view.findViewById(R.id.label_textview);
    }

    public void bind(String string){
        label.setText(string);
    }
}
