/*
 * Stand-in for app-theme-helper's ATH (window and tab colouring) in the modified copy the app
 * calls; the library is not served.
 */
package com.kabouzeid.appthemehelper;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.kabouzeid.appthemehelper.util.ColorUtil;
import com.kabouzeid.appthemehelper.util.MaterialValueHelper;

/**
 * Applies colours to the status bar and to tab strips.
 */
public final class ATH {

    private ATH() {
    }

    /**
     * Colours the window's status bar; on a light colour the status icons turn dark (API 23+).
     */
    public static void setStatusbarColor(Window window, int color) {
        if (window == null || Build.VERSION.SDK_INT < 21) {
            return;
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        lightStatusIcons(window, color);
    }

    /**
     * Colours a view that stands in for the status bar, and sets the icon contrast for it.
     */
    public static void setStatusbarColor(Window window, View statusBar, int color) {
        statusBar.setBackgroundColor(color);
        if (window != null && Build.VERSION.SDK_INT >= 21) {
            lightStatusIcons(window, color);
        }
    }

    /**
     * Tints the tab icons and the touch ripple of a tab strip for its background colour: dark on a
     * light background, light on a dark one; unselected tabs are dimmed.
     */
    public static void setTabColorsAuto(Context context, TabLayout tabLayout, int backgroundColor) {
        boolean light = ColorUtil.isColorLight(backgroundColor);
        int selected = MaterialValueHelper.getPrimaryTextColor(context, light);
        int unselected = ColorUtil.adjustAlpha(selected, 0.6f);
        tabLayout.setTabIconTint(new ColorStateList(
                new int[][]{{android.R.attr.state_selected}, {}}, new int[]{selected, unselected}));
        tabLayout.setTabRippleColor(ColorStateList.valueOf(light ? 0x1F000000 : 0x33FFFFFF));
    }

    private static void lightStatusIcons(Window window, int color) {
        if (Build.VERSION.SDK_INT < 23) {
            return;
        }
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (ColorUtil.isColorLight(color) && android.graphics.Color.alpha(color) > 0) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }
}
