package com.welrabex.videoderbeta.fragments.navdrawer.model;

import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;

/**
 * One row of the navigation drawer. The id tells the presenter which action the row stands for;
 * the icon is -99 when the row shows an image from imageUrl instead.
 */
public class DrawerItem {
    private final int id;
    private final String title;
    @Nullable private final String subTitle;
    @Nullable private final String imageUrl;
    private final int iconRes;
    private final boolean moreVisible;
    private boolean checked;

    public DrawerItem(int id, String title, @Nullable String subTitle, @Nullable String imageUrl,
                      @DrawableRes int iconRes, boolean moreVisible, boolean checked) {
        this.id = id;
        this.title = title;
        this.subTitle = subTitle;
        this.imageUrl = imageUrl;
        this.iconRes = iconRes;
        this.moreVisible = moreVisible;
        this.checked = checked;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    @Nullable
    public String getSubTitle() {
        return subTitle;
    }

    @Nullable
    public String getImageUrl() {
        return imageUrl;
    }

    public int getIconRes() {
        return iconRes;
    }

    public boolean isMoreVisible() {
        return moreVisible;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
