/*
 * Callback for multi-choice dialogs: supplies item labels and receives the checked positions as an
 * Integer array.
 */
package com.welrabex.videoderbeta.fragments.preferences.preferencefragment.choicedialog;

public interface MultiSelectListener<T> {
    void onSelected(Integer[] selectedIndices);
    String labelOf(T item);
}
