/*
 * Holds the title text of one filter section header; setTitle writes the given string into it.
 */
package com.welrabex.videoderbeta.fragments.search.filter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.welrabex.videoderbeta.R;

public class FilterSectionViewHolder extends RecyclerView.ViewHolder {

    private TextView title;

    public FilterSectionViewHolder(View itemView) {
        super(itemView);
        title = (TextView) itemView.findViewById(R.id.title);
    }

    public void setTitle(String title) {
        this.title.setText(title);
    }

}
