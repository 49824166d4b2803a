package com.welrabex.videoderbeta.ui.customviews;

import android.content.Context;
import android.graphics.Rect;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.util.AttributeSet;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

/**
 * AutoCompleteTextView that takes its hint from a parent TextInputLayout
 * and shows suggestions shortly after gaining focus.
 **/
public class TextInputAutoCompleteTextView extends AppCompatAutoCompleteTextView {
    public TextInputAutoCompleteTextView(Context context) {
        super(context);
    }

    public TextInputAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextInputAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {

        InputConnection inputConnection = super.onCreateInputConnection(outAttrs);
        if (inputConnection != null && outAttrs.hintText == null) {
            // If we don't have a hint and our parent is a TextInputLayout, use its hint for the
            // EditorInfo. This allows us to display a hint in 'extract mode'.

            ViewParent parent = getParent();
            if (parent instanceof TextInputLayout) {
                outAttrs.hintText = ((TextInputLayout) parent).getHint();
            }


        }

        return inputConnection;

    }

    // Runs the filter shortly after gaining focus so suggestions show without typing.
    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);

        // Nothing is posted without an adapter, because there would be nothing to filter.
        if (focused && getAdapter()!=null) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Focus may have moved on during the 800 ms delay. If it has, the filter
                        // is skipped.
                        if (isFocused()) {
                            performFiltering(getText(), 0);
                        }
                    } catch (Exception e) {
                        // Any exception thrown by the delayed filter is printed and dropped, so it
                        // does not propagate from the posted task.
                        e.printStackTrace();
                    }
                }
            }, 800);
        }
    }

    /**
     * Always true, so filtering runs even with empty text. Suggestions can then appear before
     * anything is typed.
     */
    @Override
    public boolean enoughToFilter() {
        return true;
    }
}
