/*
 * Mutable holder for one media entry and four flags: playable, downloaded, favorite and hidden.
 * With no explicit constructor, media starts null and every flag false until its setter is called.
 */
package com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.info.view.viewmodels;

import minelio.norderia.com.internal.model.Media;

public class MediaItemViewModel {
    private Media media;
    private boolean playable;
    private boolean downloaded;
    private boolean favorite;
    private boolean hidden;

    public Media getMedia() {
        return media;
    }

    public void setMedia(Media media) {
        this.media = media;
    }

    public boolean isPlayable() {
        return playable;
    }

    public void setPlayable(boolean playable) {
        this.playable = playable;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }
}
