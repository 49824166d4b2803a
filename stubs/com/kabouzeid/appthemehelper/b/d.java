/*
 * Stand-in for the helper of the modified app-theme-helper copy that themes material-dialogs
 * (com.kabouzeid.appthemehelper.b.d); the library is not served. Written from the app's call.
 */
package com.kabouzeid.appthemehelper.b;

import android.content.Context;
import android.content.res.ColorStateList;

import com.afollestad.materialdialogs.internal.ThemeSingleton;
import com.kabouzeid.appthemehelper.util.ColorUtil;
import com.kabouzeid.appthemehelper.util.MaterialValueHelper;

/**
 * Hands the stored theme to material-dialogs, so dialogs built later use its colours.
 */
public final class d {

    private d() {
    }

    /**
     * Sets the dialogs' background colour, night mode, text colours and the accent colour of their
     * buttons, links and widgets.
     */
    public static void a(Context context, int backgroundColor) {
        ThemeSingleton theme = ThemeSingleton.get();
        boolean lightBackground = ColorUtil.isColorLight(backgroundColor);
        int accent = com.kabouzeid.appthemehelper.ThemeStore.accentColor(context);
        ColorStateList accentList = ColorStateList.valueOf(accent);
        theme.darkTheme = com.kabouzeid.appthemehelper.ThemeStore.isDark(context);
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
