/*
 * Holds one text view and sets its text in bindText; the view is the item view itself when that is
 * a TextView, otherwise its child with id text_view.
 */
package com.welrabex.videoderbeta.fragments.preferences.preferencefragment.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.welrabex.videoderbeta.R;

public class TextViewHolder extends RecyclerView.ViewHolder {
    // Fields
    private TextView text;


    // Constructors
    public TextViewHolder(View itemView) {
        super(itemView);
        this.text = (TextView) (itemView instanceof TextView? itemView:
                itemView.findViewById(R.id.text_view));
    }


    // Methods
    public void bindText(String text) {
        this.text.setText(text);
    }
}
