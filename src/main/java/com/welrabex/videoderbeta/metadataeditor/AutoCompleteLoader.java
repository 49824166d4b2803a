/*
 * Loads auto-complete suggestions for one text field and sets them as its adapter; subclasses
 * supply the loading, the hand-off to the UI and the attached check. run checks attachment, calls
 * loadSuggestions, then passes the adapter setup to postToUi.
 */
package com.welrabex.videoderbeta.metadataeditor;

import android.widget.ArrayAdapter;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.ui.customviews.TextInputAutoCompleteTextView;

import java.lang.ref.WeakReference;
import java.util.List;

public abstract class AutoCompleteLoader implements Runnable {

    /**
     * Weak, so a pending loader does not keep the field and its context from being collected; the
     * field may be gone by the time the posted block runs.
     */
    private WeakReference<TextInputAutoCompleteTextView> viewRef;

    public AutoCompleteLoader(TextInputAutoCompleteTextView autoCompleteTextView) {
        viewRef = new WeakReference<>(autoCompleteTextView);
    }

    public void run() {
        if (!isViewAttached()) return;
        final List<String> suggestions = loadSuggestions();
        postToUi(new Runnable() {
            public void run() {
                TextInputAutoCompleteTextView autoCompleteTextView = viewRef.get();
                // Checked again because the view may have detached between loading and this posted
                // block. A null suggestion list leaves the current adapter in place.
                if (suggestions != null && isViewAttached() && autoCompleteTextView != null) {
                    ArrayAdapter<String> adapter = new ArrayAdapter<>(
                            autoCompleteTextView.getContext(),
                            R.layout.item_auto_complete,
                            R.id.text,
                            suggestions);
                    autoCompleteTextView.setThreshold(0);
                    autoCompleteTextView.setAdapter(adapter);
                }
            }
        });
    }

    protected abstract List<String> loadSuggestions();

    protected abstract void postToUi(Runnable callerBlock);

    protected abstract boolean isViewAttached();
}
