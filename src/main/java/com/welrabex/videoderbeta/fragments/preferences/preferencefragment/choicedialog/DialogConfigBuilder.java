/*
 * Fills a caller-supplied DialogConfig in place. One constructor sets it up for single choice and
 * the other for multiple choice, and the setters add optional title and button texts, returning
 * the builder for chaining.
 */
package com.welrabex.videoderbeta.fragments.preferences.preferencefragment.choicedialog;

import android.content.Context;
import android.support.annotation.NonNull;

import java.util.List;

public class DialogConfigBuilder<T> {

    /**
     * This is the caller's own config object, so every change made here is visible to whoever
     * later passes it to ChoiceDialog.
     */
    private DialogConfig<T> config;

    /**
     * Setting singleListener is what makes ChoiceDialog use single-choice mode.
     */
    public DialogConfigBuilder(@NonNull DialogConfig<T> config, @NonNull Context context, @NonNull List<T> items, int selectedIndex, @NonNull SingleSelectListener<T> listener) {
        this.config = config;
        this.config.context = context;
        this.config.items = items;
        this.config.selectedIndex = selectedIndex;
        this.config.singleListener = listener;
    }

    /**
     * singleListener is left untouched, so ChoiceDialog shows multiple choice only while the
     * config's single listener is still null.
     */
    public DialogConfigBuilder(@NonNull DialogConfig<T> config, @NonNull Context context, @NonNull List<T> items, List<Integer> selectedIndices, @NonNull MultiSelectListener<T> listener) {
        this.config = config;
        this.config.context = context;
        this.config.items = items;
        this.config.selectedIndices = selectedIndices;
        this.config.multiListener = listener;
    }

    public DialogConfigBuilder setTitle(String title) {
        config.title = title;
        return this;
    }

    public DialogConfigBuilder setPositiveText(String positive) {
        config.positiveText = positive;
        return this;
    }

    public DialogConfigBuilder setNegativeText(String negative) {
        config.negativeText = negative;
        return this;
    }
}
