/*
 * Click handler that shows a toast telling the user to uncheck keep-original before editing while
 * the given checkbox is checked, and does nothing while it is unchecked.
 */
package com.welrabex.videoderbeta.metadataeditor;

import android.view.View;
import android.widget.CheckBox;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.ui.animation.CustomToast;

public class KeepOriginalClickListener implements View.OnClickListener {
    private CheckBox checkBox;

    public KeepOriginalClickListener(CheckBox checkBox) {
        this.checkBox = checkBox;
    }

    @Override
    public void onClick(View view) {
        if (checkBox.isChecked()) {
            CustomToast.makeText(view.getContext(), R.string.uncheck_keep_original_to_edit).show();
        }
    }
}
