/*
 * Wraps one row of the playlist list, tagged with a Type from its own set. The three view-model
 * constructors each store one payload and set PLAYLIST_ITEM, OPTION_ITEM or PLACEHOLDER_ITEM,
 * leaving the other fields null; the TypedText and BaseAd constructors pass their argument to
 * AdItem instead. Rows are told apart by getType before the matching getter is read.
 */
package com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.model;

import android.support.annotation.IntDef;

import com.welrabex.videoderbeta.ads.utils.adapter.AdItem;
import com.welrabex.videoderbeta.fragments.home.feed.model.TypedText;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.info.view.viewmodels.LinkItemViewModel;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.info.view.viewmodels.MediaDetailPlaylistMediaViewModel;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.info.view.viewmodels.PlaceholderViewModel;

import com.norderia.ads.fetch.core.model.ad.BaseAd;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class MediaDetailLargePlaylistAdapterItem extends AdItem {
    private LinkItemViewModel optionItem;
    private MediaDetailPlaylistMediaViewModel playlistMedia;
    private PlaceholderViewModel placeholderItem;

    public MediaDetailLargePlaylistAdapterItem(MediaDetailPlaylistMediaViewModel playlistMedia) {
        this.playlistMedia = playlistMedia;
        type = Type.PLAYLIST_ITEM;
    }

    public MediaDetailLargePlaylistAdapterItem(LinkItemViewModel optionItem) {
        this.optionItem = optionItem;
        this.type = Type.OPTION_ITEM;
    }

    public MediaDetailLargePlaylistAdapterItem(PlaceholderViewModel placeholderItem) {
        this.placeholderItem = placeholderItem;
        this.type = Type.PLACEHOLDER_ITEM;
    }

    public MediaDetailLargePlaylistAdapterItem(TypedText typedText) {
        super(typedText);
    }

    public MediaDetailLargePlaylistAdapterItem(BaseAd baseAd) {
        super(baseAd);
    }

    public MediaDetailPlaylistMediaViewModel getPlaylistMedia() {
        return playlistMedia;
    }

    public LinkItemViewModel getOptionItem() {
        return optionItem;
    }

    /**
     * No item type here has anything to release, unlike the links section of the detail list item.
     */
    @Override
    public void release() {

    }

    @IntDef({Type.OPTION_ITEM,
            Type.PLAYLIST_ITEM,
            Type.PLACEHOLDER_ITEM})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {
        // Numbering differs from MediaDetailLargeAdapterItem.Type: OPTION_ITEM is 1 here but 5
        // there, and 3 means a playlist item here but a links section there, so values from the
        // two sets cannot be mixed.
        int OPTION_ITEM = 1;
        int PLAYLIST_ITEM = 3;
        int PLACEHOLDER_ITEM = 2;
    }
}
