/*
 * Builds and shows a list dialog from a DialogConfig. Each item becomes a label through the
 * config's listener, and optional title and button texts are added only when they are not blank.
 * The selection callback is wired to the single-choice listener when one is set, otherwise to the
 * multi-choice listener.
 */
package com.welrabex.videoderbeta.fragments.preferences.preferencefragment.choicedialog;

import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import minelio.norderia.com.internal.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class ChoiceDialog<T> {

    public void show(final DialogConfig<T> config) {
        List<String> items = new ArrayList<>();

        // Labels are built in the same order as config.getItems(), so a position reported by the
        // dialog indexes both lists.
        for(T item : config.getItems()) {
            items.add(config.labelOf(item));
        }

        MaterialDialog.Builder builder = new MaterialDialog.Builder(config.getContext()).items(items);

        if(!AppUtils.StringUtils.isBlankOrInvalid(config.getTitle()))
            builder.title(config.getTitle());
        if(!AppUtils.StringUtils.isBlankOrInvalid(config.getPositiveText()))
            builder.positiveText(config.getPositiveText());
        if(!AppUtils.StringUtils.isBlankOrInvalid(config.getNegativeText()))
            builder.negativeText(config.getNegativeText());

        // A non-null single listener chooses single-choice mode; the other branch reads
        // selectedIndices and the multi listener, so a multi-choice config needs both set.
        if(config.getSingleListener() != null) {
            builder.itemsCallbackSingleChoice(config.getSelectedIndex(), new MaterialDialog.ListCallbackSingleChoice() {
                @Override
                public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                    config.getSingleListener().onItemSelected(config.getItems().get(which), which);
                    // Returning true accepts the new selection in the library's callback contract.
                    return true;
                }
            });
        }
        else {
            // The preselected positions are converted to the Integer array the library takes; a
            // null selectedIndices list throws NullPointerException here.
            builder.itemsCallbackMultiChoice(config.getSelectedIndices().toArray(new Integer[config.getSelectedIndices().size()]), new MaterialDialog.ListCallbackMultiChoice() {
                @Override
                public boolean onSelection(MaterialDialog dialog, Integer[] which, CharSequence[] text) {
                    config.getMultiListener().onSelected(which);
                    return true;
                }
            });
        }
        builder.show();
    }
}
