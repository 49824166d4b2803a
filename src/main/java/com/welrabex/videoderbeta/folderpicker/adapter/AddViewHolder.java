/*
 * Row holder for the folder list's add entry. On creation it colors its text and icon views with
 * the theme accent color; once bound, a tap anywhere on the row goes to the listener's
 * onRootClicked.
 */
package com.welrabex.videoderbeta.folderpicker.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.folderpicker.FolderListAdapter.FolderListListener;
import com.kabouzeid.appthemehelper.ThemeStore;

public class AddViewHolder extends RecyclerView.ViewHolder {

    private FolderListListener callback;

    public AddViewHolder(View itemView) {
        super(itemView);

        tintTexts();
    }

    private void tintTexts() {
        int color = ThemeStore.accentColor(itemView.getContext());
        ((TextView)itemView.findViewById(R.id.add_text)).setTextColor(color);
        ((TextView)itemView.findViewById(R.id.add_icon)).setTextColor(color);

    }

    /**
     * bind must run before the first tap, because the click listener reads callback and would
     * throw a NullPointerException while it is still null.
     */
    public void bind(FolderListListener clickCallback) {
        callback = clickCallback;

        itemView.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            callback.onRootClicked();
        }
    };
}
