/*
 * Stand-in for app-theme-helper's TintHelper in the modified copy the app calls; the library is
 * not served.
 */
package com.kabouzeid.appthemehelper.util;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.CompoundButtonCompat;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Switch;

import com.kabouzeid.appthemehelper.ThemeStore;

/**
 * Tints views in a colour: icons, check boxes, radio buttons, switches, seek bars, progress bars
 * and text fields.
 */
public final class TintHelper {

    private static final int[] CHECKED = {android.R.attr.state_checked};
    private static final int[] FOCUSED = {android.R.attr.state_focused};
    private static final int[] OTHER = {};

    private TintHelper() {
    }

    /**
     * Removes a tint set before (an icon's colour filter, a background tint).
     */
    public static void clearTint(View view) {
        if (view instanceof ImageView) {
            ((ImageView) view).clearColorFilter();
        } else {
            ViewCompat.setBackgroundTintList(view, null);
        }
    }

    /**
     * Tints an icon in the colour; other views as in setTint(view, color, dark) for the stored
     * mode.
     */
    public static void setTint(View view, int color) {
        if (view instanceof ImageView) {
            ((ImageView) view).setColorFilter(color, PorterDuff.Mode.SRC_IN);
        } else if (view != null) {
            setTint(view, color, ThemeStore.isDark(view.getContext()));
        }
    }

    /**
     * Tints the view in the colour; unchecked or unfocused states get a grey that reads on a dark
     * or a light background.
     */
    public static void setTint(View view, int color, boolean dark) {
        if (view == null) {
            return;
        }
        int off = dark ? 0xB3FFFFFF : 0x8A000000;
        if (view instanceof SwitchCompat || view instanceof Switch) {
            ColorStateList thumb = states(CHECKED, color, dark ? 0xFFBDBDBD : 0xFFFAFAFA);
            ColorStateList track = states(CHECKED, ColorUtil.withAlpha(color, 0.5f), dark ? 0x4DFFFFFF : 0x42000000);
            if (view instanceof SwitchCompat) {
                SwitchCompat s = (SwitchCompat) view;
                s.setThumbDrawable(tint(s.getThumbDrawable(), thumb));
                s.setTrackDrawable(tint(s.getTrackDrawable(), track));
            } else {
                Switch s = (Switch) view;
                s.setThumbDrawable(tint(s.getThumbDrawable(), thumb));
                s.setTrackDrawable(tint(s.getTrackDrawable(), track));
            }
        } else if (view instanceof CompoundButton) {
            CompoundButtonCompat.setButtonTintList((CompoundButton) view, states(CHECKED, color, off));
        } else if (view instanceof SeekBar && Build.VERSION.SDK_INT >= 21) {
            SeekBar bar = (SeekBar) view;
            bar.setThumbTintList(ColorStateList.valueOf(color));
            bar.setProgressTintList(ColorStateList.valueOf(color));
            bar.setProgressBackgroundTintList(ColorStateList.valueOf(off));
        } else if (view instanceof ProgressBar && Build.VERSION.SDK_INT >= 21) {
            ProgressBar bar = (ProgressBar) view;
            bar.setProgressTintList(ColorStateList.valueOf(color));
            bar.setIndeterminateTintList(ColorStateList.valueOf(color));
        } else if (view instanceof EditText) {
            ViewCompat.setBackgroundTintList(view, states(FOCUSED, color, dark ? 0x80FFFFFF : 0x61000000));
            ((EditText) view).setHighlightColor(ColorUtil.withAlpha(color, 0.4f));
        } else if (view instanceof ImageView) {
            ((ImageView) view).setColorFilter(color, PorterDuff.Mode.SRC_IN);
        } else {
            ViewCompat.setBackgroundTintList(view, ColorStateList.valueOf(color));
        }
    }

    private static ColorStateList states(int[] state, int on, int off) {
        return new ColorStateList(new int[][]{state, OTHER}, new int[]{on, off});
    }

    private static Drawable tint(Drawable drawable, ColorStateList tint) {
        if (drawable == null) {
            return null;
        }
        drawable = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTintList(drawable, tint);
        return drawable;
    }
}
