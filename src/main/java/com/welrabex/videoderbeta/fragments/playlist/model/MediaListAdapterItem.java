/*
 * Wraps one row of the playlist list: a header MediaList (type 1), a media entry (type 2), or,
 * through AdItem, an ad or a typed text. Only the field matching the type is set, so the other
 * getter returns null.
 */
package com.welrabex.videoderbeta.fragments.playlist.model;

import com.welrabex.videoderbeta.ads.utils.adapter.AdItem;
import com.welrabex.videoderbeta.fragments.home.feed.model.MediaViewModel;
import com.welrabex.videoderbeta.fragments.home.feed.model.TypedText;
import com.norderia.ads.fetch.core.model.ad.BaseAd;

import minelio.norderia.com.internal.model.MediaList;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class MediaListAdapterItem extends AdItem {

    private MediaList mediaList;
    private MediaViewModel mediaViewModel;

    public MediaListAdapterItem(MediaList mediaList) {
        this.mediaList = mediaList;
        // type is inherited from AdItem; the adapter, spacer and span lookup all switch on these
        // same codes.
        type = 1;
    }

    public MediaListAdapterItem(MediaViewModel mediaViewModel) {
        this.mediaViewModel = mediaViewModel;
        type = 2;
    }

    public MediaListAdapterItem(BaseAd ad) {
        super(ad);
    }

    public MediaListAdapterItem(TypedText textModel) {
        super(textModel);
    }

    public MediaList getMediaList() {
        return mediaList;
    }

    public MediaViewModel getMediaViewModel() {
        return mediaViewModel;
    }

    /**
     * Holds nothing to free, so releasing does nothing.
     */
    @Override
    public void release() {

    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {
    }
}
