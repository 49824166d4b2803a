/*
 * Callback for single-choice dialogs: supplies item labels and receives the chosen item together
 * with its position.
 */
package com.welrabex.videoderbeta.fragments.preferences.preferencefragment.choicedialog;

public interface SingleSelectListener<T> {
    void onItemSelected(T item, int selectedIndex);
    String labelOf(T item);
}
