/*
 * Shows a title and the label of the chosen option in a row, and opens a popup menu of all option
 * labels when tapped. A Subtitle option is labelled by getLabel, any other object by
 * String.valueOf. Picking an item stores its index, updates the shown label, then tells the
 * callback. The selection is a plain index and shows as empty text while it lies outside the list.
 */
package com.welrabex.videoderbeta.ui.customviews;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.PopupMenu;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import minelio.norderia.com.internal.model.Subtitle;

import java.util.ArrayList;
import java.util.List;

/**
 * A labelled choice: the title, then the chosen option. A tap opens the options in a popup and
 * reports the picked index to the callback, unless a click listener was set to handle taps.
 */
public class Select extends LinearLayout {

    public interface Callback {
        /**
         * The user picked the option at index.
         */
        void onSelected(int index);
    }

    private final TextView titleView;
    private final TextView valueView;
    private List<?> options = new ArrayList<>();
    private int currentSelection = -1;
    private Callback callback;

    public Select(Context context) {
        this(context, null);
    }

    public Select(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 12 dp in pixels, used as side padding and halved for top and bottom: at density 2 this
        // is 24 px on the sides and 12 px above and below.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        setPadding(pad, pad / 2, pad, pad / 2);
        titleView = new TextView(context);
        valueView = new TextView(context);
        valueView.setPadding(pad, 0, 0, 0);
        // The title takes all the width the value leaves, so the value sits at the end of the row.
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(valueView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // A View keeps one click listener, so a later setOnClickListener call replaces this one
        // and taps stop opening the popup.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showOptions();
            }
        });
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setOptions(List<?> options) {
        // The given list is kept as is, so later changes to it show only on the next label update;
        // null becomes an empty list.
        this.options = options == null ? new ArrayList<>() : options;
        updateValue();
    }

    public void setCurrentSelection(int index) {
        currentSelection = index;
        updateValue();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    private void updateValue() {
        boolean valid = currentSelection >= 0 && currentSelection < options.size();
        valueView.setText(valid ? labelOf(options.get(currentSelection)) : "");
    }

    private static String labelOf(Object option) {
        if (option instanceof Subtitle) return ((Subtitle) option).getLabel();
        return String.valueOf(option);
    }

    private void showOptions() {
        if (options.isEmpty()) return;
        PopupMenu menu = new PopupMenu(getContext(), valueView);
        for (int i = 0; i < options.size(); i++) {
            // Each item's id and order are its option index, which the click handler then uses as
            // the selection.
            menu.getMenu().add(0, i, i, labelOf(options.get(i)));
        }
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                setCurrentSelection(item.getItemId());
                if (callback != null) callback.onSelected(item.getItemId());
                return true;
            }
        });
        menu.show();
    }
}
