/*
 * Holds one row of the uploader page list, with a Type code that tells which payload the row
 * carries. Each constructor stores a single payload and sets the matching type, so only the getter
 * for that type returns a non-null value. The TypedText and BaseAd forms hand their value to
 * AdItem instead. A list adapter can branch on getType(), read the payload from the matching
 * getter, and call release() when it drops the row.
 */
package com.welrabex.videoderbeta.fragments.uploader.page.model;

import com.welrabex.videoderbeta.ads.utils.adapter.AdItem;
import com.welrabex.videoderbeta.fragments.home.feed.presenter.list.section.SectionView;
import com.welrabex.videoderbeta.fragments.home.feed.model.MediaViewModel;
import com.welrabex.videoderbeta.fragments.home.feed.model.TypedText;

import com.norderia.ads.fetch.core.model.ad.BaseAd;

import minelio.norderia.com.internal.model.MediaListWithOptionsWrapper;
import minelio.norderia.com.internal.model.UploaderWithOptionsWrapper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class UploaderPageAdapterItem extends AdItem {
    private MediaViewModel media, primaryMedia, secondaryMedia;
    private MediaListWithOptionsWrapper mediaList;
    private UploaderWithOptionsWrapper uploaderWrapper;
    private SectionView feedItem;
    private UploaderPageInfo uploaderPageInfo;
    private UploaderPageArgs args;
    private String label;

    public UploaderPageAdapterItem(UploaderPageArgs args) {
        this.args = args;
        type = Type.HEADER;
    }

    /**
     * isPrimary picks both the field and the type. True stores the media in primaryMedia as
     * FEED_ITEM_PRIMARY, and false stores it in secondaryMedia as FEED_ITEM_SECONDARY. Read it
     * back with getPrimaryMedia or getSecondaryMedia, not getMedia.
     */
    public UploaderPageAdapterItem(MediaViewModel media, boolean isPrimary) {
        if (isPrimary) {
            this.primaryMedia = media;
            type = Type.FEED_ITEM_PRIMARY;
        } else {
            this.secondaryMedia = media;
            type = Type.FEED_ITEM_SECONDARY;
        }
    }

    /**
     * Rows built this way are the only ones whose getMedia returns non-null.
     */
    public UploaderPageAdapterItem(MediaViewModel media) {
        this.media = media;
        type = Type.ALL_TAB_ITEM;
    }

    public UploaderPageAdapterItem(MediaListWithOptionsWrapper mediaListWithOptionsWrapper) {
        this.mediaList = mediaListWithOptionsWrapper;
        type = Type.PLAYLIST_ITEM;
    }

    public UploaderPageAdapterItem(UploaderWithOptionsWrapper uploaderWrapper) {
        this.uploaderWrapper = uploaderWrapper;
        type = Type.SUGGESTED_UPLOADER_ITEM;
    }

    public UploaderPageAdapterItem(SectionView feedItem) {
        this.feedItem = feedItem;
        type = Type.FEED_ITEM;
    }

    /**
     * No type is set here. The text and the row's type are left to the AdItem constructor, and
     * getTypedText reads that inherited field.
     */
    public UploaderPageAdapterItem(TypedText text) {
        super(text);
    }

    public UploaderPageAdapterItem(UploaderPageInfo uploaderPageInfo) {
        this.uploaderPageInfo = uploaderPageInfo;
        type = Type.ABOUT;
    }

    public UploaderPageAdapterItem(String label) {
        this.label = label;
        type = Type.LABEL;
    }

    public UploaderPageAdapterItem(BaseAd ad) {
        super(ad);
    }

    /**
     * Only FEED_ITEM rows hold a SectionView, so only they detach its adapter; every other type
     * does nothing here. A FEED_ITEM row built with a null SectionView would throw here.
     */
    @Override
    public void release() {
        if (getType() == Type.FEED_ITEM) getFeedItem().setAdapter(null);
    }

    public UploaderPageArgs getArgs() {
        return args;
    }

    public MediaViewModel getPrimaryMedia() {
        return primaryMedia;
    }

    public MediaViewModel getMedia() {
        return media;
    }

    public MediaListWithOptionsWrapper getMediaList() {
        return mediaList;
    }

    public UploaderWithOptionsWrapper getUploaderWrapper() {
        return uploaderWrapper;
    }

    public SectionView getFeedItem() {
        return feedItem;
    }

    @Override
    public TypedText getTypedText() {
        return text;
    }

    public UploaderPageInfo getUploaderPageInfo() {
        return uploaderPageInfo;
    }

    public MediaViewModel getSecondaryMedia() {
        return secondaryMedia;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public BaseAd getAd() {
        return super.getAd();
    }

    /**
     * Int codes for the type field. SOURCE retention means the annotation is used only for checks
     * at compile time and is not kept in the class file. The values are distinct but not
     * consecutive, so compare against these names rather than assume an order or range.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {
        int HEADER = 9;
        int FEED_ITEM = 3;
        int FEED_ITEM_PRIMARY = 1;
        int FEED_ITEM_SECONDARY = 2;
        int ALL_TAB_ITEM = 4;
        int PLAYLIST_ITEM = 5;
        int SUGGESTED_UPLOADER_ITEM = 6;
        int ABOUT = 8;
        int LABEL = 10;
    }
}
