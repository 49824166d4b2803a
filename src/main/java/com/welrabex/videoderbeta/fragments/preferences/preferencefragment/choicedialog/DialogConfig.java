/*
 * Holds the settings for one choice dialog. Its fields are package-private and filled by
 * DialogConfigBuilder, then read through these getters by ChoiceDialog.
 */
package com.welrabex.videoderbeta.fragments.preferences.preferencefragment.choicedialog;

import android.content.Context;

import java.util.List;

public class DialogConfig<T> {
    Context context;
    String title;
    List<T> items;
    SingleSelectListener<T> singleListener;
    MultiSelectListener<T> multiListener;

    String positiveText;
    String negativeText;

    // Not all are always used
    int selectedIndex;
    List<Integer> selectedIndices;

    public Context getContext() {
        return context;
    }

    public String getTitle() {
        return title;
    }

    public List<T> getItems() {
        return items;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public String getPositiveText() {
        return positiveText;
    }

    public String getNegativeText() {
        return negativeText;
    }

    public SingleSelectListener<T> getSingleListener() {
        return singleListener;
    }

    public MultiSelectListener<T> getMultiListener() {
        return multiListener;
    }

    public List<Integer> getSelectedIndices() {
        return selectedIndices;
    }

    /**
     * Asks whichever listener is set for the label, preferring the single listener; if neither is
     * set this throws NullPointerException.
     */
    public String labelOf(T item) {
        return singleListener != null ?
                singleListener.labelOf(item)
                :
                multiListener.labelOf(item);
    }
}
