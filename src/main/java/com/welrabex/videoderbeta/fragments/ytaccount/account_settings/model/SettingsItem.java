/*
 * Describes one menu row by a type code, which PresenterImpl switches on when the row is clicked,
 * plus a title, subtitle and drawable icon that ItemViewHolder shows.
 */
package com.welrabex.videoderbeta.fragments.ytaccount.account_settings.model;

import android.support.annotation.DrawableRes;

public class SettingsItem {

    private final int type;

    private String title;

    private String subtitle;

    @DrawableRes
    private int icon;

    /**
     * The type cannot change after construction; title and icon are filled later through setters.
     */
    public SettingsItem(int type) {
        this.type = type;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(@DrawableRes int icon) {
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public int getType() {
        return type;
    }
}
