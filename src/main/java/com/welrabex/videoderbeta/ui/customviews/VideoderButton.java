/*
 * Styles a text view as a single-line bold button. Each of the three constructors hands its
 * attributes to applyAttributes, which reads corner radius, accent color, caps, padding, side
 * icons and mode, falling back to resource defaults when no attributes exist. It then derives the
 * text color from the mode, installs a rounded background that darkens while pressed, and tints
 * and sizes the icons. All styling is done once, during construction.
 */
package com.welrabex.videoderbeta.ui.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.support.annotation.Nullable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.kabouzeid.appthemehelper.ThemeStore;
import com.kabouzeid.appthemehelper.util.ColorUtil;
import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.utils.VideoderUtils;
import minelio.norderia.com.internal.AppUtils;

/**
 * Single-line button with a rounded accent-colored background, a darker pressed state
 * and optional tinted left/right icons.
 */
public class VideoderButton extends AppCompatTextView{

    private int mode; // 0: text contrasts with the accent background, 1: accent-colored text
    private int cornerRadius;
    private int sidePadding;
    private int vertPadding;
    private Drawable leftDrawable;
    private Drawable rightDrawable;
    private int accentColor;
    private boolean allCaps;

    public VideoderButton(Context context) {
        super(context);
        applyAttributes(null);
    }

    public VideoderButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(attrs);
    }

    public VideoderButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAttributes(attrs);
    }

    /**
     * Must run after super so that the resources, theme and TextView setters are ready.
     */
    private void applyAttributes(@Nullable AttributeSet attrs) {
        // Ellipsizing at the end together with one max line keeps long labels on a single row
        // ending in an ellipsis.
        setEllipsize(TextUtils.TruncateAt.END);
        setMaxLines(1);

        // The array is obtained even when attrs is null, only so that it can be recycled below.
        TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.VideoderButton, 0, 0);

        if(attrs == null) {
            cornerRadius = getResources().getDimensionPixelOffset(R.dimen.videoder_button_corner_radius_default);
            allCaps = true;
            sidePadding = getResources().getDimensionPixelOffset(R.dimen.videoder_button_side_pad_default);
            vertPadding = getResources().getDimensionPixelOffset(R.dimen.videoder_button_vert_pad_default);
            leftDrawable = null;
            rightDrawable = null;
            mode = 0;
            // In edit mode, such as the layout preview, the accent comes from a color resource
            // rather than from ThemeStore.
            accentColor = isInEditMode() ? getResources().getColor(R.color.default_day_accent_color) : ThemeStore.accentColor(getContext());
        } else {
            // The styled attributes are read by position in the styleable array, each with the
            // same default as the null-attrs branch.
            cornerRadius = a.getDimensionPixelOffset(3, getResources().getDimensionPixelOffset(R.dimen.videoder_button_corner_radius_default));
            accentColor = a.getColor(2, isInEditMode() ? getResources().getColor(R.color.default_day_accent_color) : ThemeStore.accentColor(getContext()));
            allCaps = a.getBoolean(0, true);
            sidePadding = a.getDimensionPixelOffset(6, getResources().getDimensionPixelOffset(R.dimen.videoder_button_side_pad_default));
            vertPadding = a.getDimensionPixelOffset(7, getResources().getDimensionPixelOffset(R.dimen.videoder_button_vert_pad_default));
            leftDrawable = a.getDrawable(4);
            rightDrawable = a.getDrawable(5);
            mode = a.getInt(1, 0);
        }
        // Every read from the array happens above this line, because a recycled TypedArray must
        // not be used.
        a.recycle();

        int textColor;
        switch (mode) {
            case 0:
                textColor = ColorUtil.isColorLight(accentColor) ? Color.BLACK : Color.WHITE;
                break;
            case 1:
                // Mode 1 takes the theme accent (or the edit-mode color), not the accentColor
                // field that may have come from attributes.
                textColor = isInEditMode() ? getResources().getColor(R.color.default_day_accent_color) : ThemeStore.accentColor(getContext());
                break;
            // Any mode value other than 0 or 1 gives white text.
            default:
                textColor = Color.WHITE;
                break;
        }
        setAllCaps(allCaps);
        // The color is darkened three times in a row to get the pressed fill.
        int accentColorPressed = ColorUtil.darkenColor(ColorUtil.darkenColor(ColorUtil.darkenColor(accentColor)));
        // Eight radii give an x and a y radius for each of the four corners.
        RoundRectShape roundRectShape = new RoundRectShape(new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius}, null, null);
        ShapeDrawable spd = new ShapeDrawable(roundRectShape);
        spd.getPaint().setColor(accentColor);
        spd.getPaint().setStyle(Paint.Style.FILL);
        spd.getPaint().setDither(true);
        spd.getPaint().setAntiAlias(true);
        // Both fills share one RoundRectShape, so they have the same outline and differ only in
        // paint color.
        ShapeDrawable spdPressed = new ShapeDrawable(roundRectShape);
        spdPressed.getPaint().setColor(accentColorPressed);
        spdPressed.getPaint().setStyle(Paint.Style.FILL);
        spdPressed.getPaint().setDither(true);
        spdPressed.getPaint().setAntiAlias(true);
        StateListDrawable stateListDrawable = new StateListDrawable();
        // The pressed look fades out over 100 ms when the pressed state ends.
        stateListDrawable.setExitFadeDuration(100);
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, spdPressed);
        // An empty state set matches every state, and StateListDrawable uses the first match. This
        // entry must therefore come after the pressed entry, or the pressed fill would never show.
        stateListDrawable.addState(new int[]{}, spd);
        VideoderUtils.setBackgroundCompat(this, stateListDrawable);
        setPadding(sidePadding, vertPadding, sidePadding, vertPadding);

        // The icons are wrapped so that DrawableCompat tinting also works on older platform
        // versions.
        Drawable left = leftDrawable != null ? DrawableCompat.wrap(leftDrawable) : null;
        Drawable right = rightDrawable != null ? DrawableCompat.wrap(rightDrawable) : null;
        if(left != null) {
            DrawableCompat.setTint(left, textColor);
            // setCompoundDrawables uses the bounds as they are, so each icon needs explicit 9dp
            // bounds or it may not be drawn.
            left.setBounds(0, 0, AppUtils.dpToPx(9), AppUtils.dpToPx(9));
        }
        if(right != null) {
            DrawableCompat.setTint(right, textColor);
            right.setBounds(0, 0, AppUtils.dpToPx(9), AppUtils.dpToPx(9));
        }
        setCompoundDrawables(left, null, right, null);

        setCompoundDrawablePadding(AppUtils.dpToPx(10));

        setTypeface(null, Typeface.BOLD);
        setTextColor(textColor);
        // The view must be clickable to receive the pressed state that switches the background.
        setClickable(true);
    }

}
