/*
 * Wraps one row of the large media detail list, tagged by the type field inherited from AdItem.
 * Each view-model constructor stores its payload in one field and sets the matching Type value,
 * leaving the other payload fields null, so callers read only the getter that fits getType. The
 * TypedText and BaseAd constructors hand their argument to AdItem and set none of these fields.
 * release does work only for a links section, clearing the adapter of every link in it.
 */
package com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.model;

import android.support.annotation.IntDef;

import com.welrabex.videoderbeta.ads.utils.adapter.AdItem;
import com.welrabex.videoderbeta.fragments.home.feed.model.MediaViewModel;
import com.welrabex.videoderbeta.fragments.home.feed.model.TypedText;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.info.view.viewmodels.DownloadLinksSectionViewModel;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.info.view.viewmodels.LinkItemViewModel;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.info.view.viewmodels.MediaItemViewModel;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.info.view.viewmodels.ToggleViewModel;

import com.norderia.ads.fetch.core.model.ad.BaseAd;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class MediaDetailLargeAdapterItem extends AdItem {
    private MediaItemViewModel mediaItem;
    private ToggleViewModel toggleItem;
    private DownloadLinksSectionViewModel linksSection;
    private LinkItemViewModel optionItem;
    private MediaViewModel mediaViewModel;

    public MediaDetailLargeAdapterItem(MediaItemViewModel mediaItem){
        this.mediaItem = mediaItem;
        type = Type.MEDIA_ITEM_NAME;
    }

    public MediaDetailLargeAdapterItem(DownloadLinksSectionViewModel linksSection){
        this.linksSection = linksSection;
        type = Type.LINKS_SECTION;
    }

    public MediaDetailLargeAdapterItem(ToggleViewModel toggleItem){
        this.toggleItem = toggleItem;
        type = Type.TOGGLE;
    }

    public MediaDetailLargeAdapterItem(LinkItemViewModel optionItem){
        this.optionItem = optionItem;
        type = Type.OPTION_ITEM;
    }

    public MediaDetailLargeAdapterItem(MediaViewModel mediaViewModel){
        this.mediaViewModel = mediaViewModel;
        type = Type.EXTERNAL_MEDIA;
    }

    public MediaDetailLargeAdapterItem(TypedText typedText){
        super(typedText);
    }

    public MediaDetailLargeAdapterItem(BaseAd baseAd){
        super(baseAd);
    }

    public MediaItemViewModel getMediaItem() {
        return mediaItem;
    }

    public DownloadLinksSectionViewModel getLinksSection() {
        return linksSection;
    }

    public ToggleViewModel getToggleItem() {
        return toggleItem;
    }

    public LinkItemViewModel getOptionItem() {
        return optionItem;
    }

    public MediaViewModel getMediaViewModel() {
        return mediaViewModel;
    }

    @Override
    public void release() {
        // Toggle and option items match no case and release nothing.
        switch (getType()) {
            case Type.MEDIA_ITEM_NAME:
                break;
            case Type.EXTERNAL_MEDIA:
                break;
            // 998 is not one of the Type constants; like the media and external media cases it
            // releases nothing.
            case 998:
                break;
            case Type.LINKS_SECTION:
                // linksSection is set by the same constructor that assigns LINKS_SECTION, and
                // refreshLinks skips a null or empty link list.
                linksSection.refreshLinks();
                break;
        }
    }

    @IntDef({MediaDetailLargeAdapterItem.Type.MEDIA_ITEM_NAME,
            MediaDetailLargeAdapterItem.Type.LINKS_SECTION,
            MediaDetailLargeAdapterItem.Type.TOGGLE,
            MediaDetailLargeAdapterItem.Type.OPTION_ITEM,
            MediaDetailLargeAdapterItem.Type.EXTERNAL_MEDIA})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type{
        // Values 1 and 3 to 6; these are separate from the playlist item's Type numbers, where
        // OPTION_ITEM is 1 rather than 5.
        int MEDIA_ITEM_NAME = 1;
        int LINKS_SECTION = 3;
        int TOGGLE = 4;
        int OPTION_ITEM = 5;
        int EXTERNAL_MEDIA = 6;
    }
}
