/*
 * Ties a search EditText to an action icon. As text changes, it forwards the full query to the
 * listener and shows a voice icon for blank text and a close icon otherwise. Tapping the icon
 * clears the text, or calls onClear when the text is already empty.
 */
package com.welrabex.videoderbeta.utils;

import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.welrabex.videoderbeta.R;

public class SearchTextWatcher implements TextWatcher {
    private EditText editText;
    private ImageView actionIcon;
    private View hintView;
    private SearchListener listener;


    public SearchTextWatcher(ImageView actionIcon, @Nullable View hintView, EditText editText, SearchListener listener) {
        this.actionIcon = actionIcon;
        this.hintView = hintView;
        this.editText = editText;
        this.listener = listener;
        // clearClickListener is set by a field initializer, so it already has a value when the
        // constructor body runs.
        actionIcon.setOnClickListener(clearClickListener);
        editText.addTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // With no listener set, text changes leave the icon and hint untouched.
        if (listener != null) {
            if (hintView != null) {
                hintView.setVisibility(View.GONE);
            }
            String query = editText.getText().toString();
            listener.onQueryChanged(query);
            // Only spaces are stripped, so text made only of tabs or newlines still counts as a
            // query.
            if (query.replaceAll(" ", "").length() == 0) {
                actionIcon.setImageResource(R.drawable.ic_action_voice);
            } else {
                actionIcon.setImageResource(R.drawable.ic_action_close);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    public void setListener(SearchListener listener) {
        this.listener = listener;
    }

    public interface SearchListener {
        void onQueryChanged(String query);

        void onClear();
    }

    private View.OnClickListener clearClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (editText.getText().length() > 0) {
                // Clearing fires onTextChanged again, which reports an empty query and switches to
                // the voice icon.
                editText.setText("");
            } else {
                if (listener != null) {
                    listener.onClear();
                }
            }
        }
    };
}
