/*
 * A platform ProgressBar created with the default progress bar style and made indeterminate, so it
 * animates without a value.
 */
package com.welrabex.videoderbeta.ui.customviews;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A round spinner that turns until it is hidden.
 */
public class CircularProgressBar extends ProgressBar {

    public CircularProgressBar(Context context) {
        this(context, null);
    }

    public CircularProgressBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyle);
        // In indeterminate mode, progress values set later are ignored.
        setIndeterminate(true);
    }
}
