/*
 * Builds a support-library popup menu from a list of string resource ids and reports the tapped
 * entry to the listener. Each item's id and order equal its index in the list, so a click is
 * mapped back to that index and to the resource id at that index.
 */
package com.welrabex.videoderbeta.utils;

import android.content.Context;
import android.support.annotation.StringRes;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;

import java.util.ArrayList;

/**
 * A popup menu whose entries are string resources, shown in list order. A picked entry is
 * reported with its position in the list and its string resource.
 */
public class PopupMenuHelper {
    private final Context context;
    private final ArrayList<Integer> options;
    private final OnOptionSelectedListener listener;

    public PopupMenuHelper(Context context, ArrayList<Integer> options, OnOptionSelectedListener listener) {
        this.context = context;
        this.options = options;
        this.listener = listener;
    }

    public void show(View anchor) {
        PopupMenu popupMenu = new PopupMenu(context, anchor);
        for (int i = 0; i < options.size(); i++) {
            // Group 0, with id and order both set to i, so entries appear in list order and the
            // item id works as the list index used in the click handler.
            popupMenu.getMenu().add(0, i, i, options.get(i));
        }
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (listener != null) {
                    listener.onOptionSelected(item.getItemId(), options.get(item.getItemId()));
                }
                // True marks the click as handled, even when no listener is set.
                return true;
            }
        });
        popupMenu.show();
    }

    public interface OnOptionSelectedListener {
        void onOptionSelected(int position, @StringRes int stringRes);
    }
}
