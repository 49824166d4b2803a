/*
 * Holds the title, subtitle and image URL for the account header row; PresenterImpl fills it from
 * the stored account's name, email and image link, and AccountViewHolder reads it when binding.
 */
package com.welrabex.videoderbeta.fragments.ytaccount.account_settings.model;

public class AccountInfo {

    private String title;
    private String imageUrl;
    private String subtitle;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }


    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }
}
