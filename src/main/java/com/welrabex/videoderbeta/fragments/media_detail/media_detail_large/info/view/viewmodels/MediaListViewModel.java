/*
 * Pairs a MediaList with an expanded flag that always starts false and changes only through
 * setExpanded.
 */
package com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.info.view.viewmodels;

import minelio.norderia.com.internal.model.MediaList;

public class MediaListViewModel {
    private MediaList mediaList;
    private boolean expanded;


    public MediaListViewModel(MediaList mediaList){
        this.mediaList = mediaList;
        this.expanded = false;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public MediaList getMediaList() {
        return mediaList;
    }

    /**
     * Replacing the list leaves the expanded flag as it was.
     */
    public void setMediaList(MediaList mediaList) {
        this.mediaList = mediaList;
    }
}
