/*
 * Stand-in for app-theme-helper's MaterialDialogsUtil, the helper that themes material-dialogs, in
 * the modified copy the app calls; the library is not served. Written from the app's call.
 */
package com.kabouzeid.appthemehelper.util;

import android.content.Context;
import android.content.res.ColorStateList;

import com.afollestad.materialdialogs.internal.ThemeSingleton;
import com.kabouzeid.appthemehelper.ThemeStore;

/**
 * Hands the stored theme to material-dialogs, so dialogs built later use its colours.
 */
public final class MaterialDialogsUtil {

    private MaterialDialogsUtil() {
    }

    /**
     * Sets the dialogs' background colour, night mode, text colours and the accent colour of their
     * buttons, links and widgets.
     */
    public static void updateMaterialDialogsThemeSingleton(Context context, int backgroundColor) {
        ThemeSingleton theme = ThemeSingleton.get();
        boolean lightBackground = ColorUtil.isColorLight(backgroundColor);
        int accent = ThemeStore.accentColor(context);
        ColorStateList accentList = ColorStateList.valueOf(accent);
        theme.darkTheme = ThemeStore.isDark(context);
        theme.backgroundColor = backgroundColor;
        theme.titleColor = MaterialValueHelper.getPrimaryTextColor(context, lightBackground);
        theme.contentColor = MaterialValueHelper.getSecondaryTextColor(context, lightBackground);
        theme.itemColor = theme.contentColor;
        theme.positiveColor = accentList;
        theme.neutralColor = accentList;
        theme.negativeColor = accentList;
        theme.linkColor = accentList;
        theme.widgetColor = accent;
    }
}
