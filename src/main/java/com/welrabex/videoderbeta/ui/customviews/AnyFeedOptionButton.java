/*
 * A text view styled in code as a pill-shaped button: accent outline and text, one centred
 * upper-case line, fixed padding, clickable.
 */
package com.welrabex.videoderbeta.ui.customviews;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;

import com.kabouzeid.appthemehelper.ThemeStore;

/**
 * A rounded, outlined text button in the accent colour, used for the options above a feed.
 */
public class AnyFeedOptionButton extends AppCompatTextView {

    public AnyFeedOptionButton(Context context) {
        this(context, null);
    }

    public AnyFeedOptionButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // In the layout editor a fixed red is used instead of the theme's accent.
        int accent = isInEditMode() ? 0xFFE53935 : ThemeStore.accentColor(context);
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(16 * density);
        // The outline is one dp wide but never under 1 px: density 0.75 truncates to 0 and is
        // raised to 1, while density 2.625 gives 2 px.
        background.setStroke(Math.max(1, (int) density), accent);
        setBackgroundDrawable(background);
        setTextColor(accent);
        setGravity(Gravity.CENTER);
        setAllCaps(true);
        setMaxLines(1);
        // 12 dp at the sides and 6 dp above and below, truncated to whole pixels.
        int side = (int) (12 * density);
        int vertical = (int) (6 * density);
        setPadding(side, vertical, side, vertical);
        setClickable(true);
    }
}
