/*
 * Holds a browser tab's title and favicon and substitutes display defaults when they are missing:
 * a null or empty title reads as the untitled string, "about:blank" reads as the new-tab string,
 * and a missing favicon reads as one shared page icon. Favicons are padded once when they are set,
 * not each time they are read.
 */
package com.welrabex.videoderbeta.fragments.browser.tabview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.fragments.browser.utils.BrowserUtils;

public class TabInfo {
    @Nullable
    private static Bitmap defaultIcon;
    @Nullable
    private Bitmap favicon = null;
    @NonNull
    private final Context context;
    @NonNull
    private String title;

    public TabInfo(@NonNull Context context) {
        this.context = context;
        this.title = context.getString(R.string.action_new_tab);
    }

    @NonNull
    public static Bitmap loadDefaultIcon(@NonNull Context context) {
        // The decoded icon is cached in a static field, so every TabInfo shares one bitmap and
        // later calls skip decoding.
        if (TabInfo.defaultIcon == null) {
            TabInfo.defaultIcon = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.ic_icon_page);
        }
        return TabInfo.defaultIcon;
    }

    @NonNull
    public String getTitle() {
        // The substitute is written back into the field, so a title set to null (stored as "")
        // reads as the untitled string until setTitle runs again.
        if (title == null || title.isEmpty()) {
            title = context.getString(R.string.untitled);
        } else if (title.equals("about:blank")) {
            title = context.getString(R.string.action_new_tab);
        }
        return title;
    }

    public void setTitle(@Nullable String title) {
        if (title == null) {
            this.title = "";
        } else {
            this.title = title;
        }
    }

    @NonNull
    public Bitmap getFavicon() {
        return favicon == null ? loadDefaultIcon(context) : favicon;
    }

    public void setFavicon(@Nullable Bitmap favicon) {
        if (favicon == null) {
            this.favicon = null;
        } else {
            this.favicon = BrowserUtils.padBitmap(favicon);
        }
    }
}
