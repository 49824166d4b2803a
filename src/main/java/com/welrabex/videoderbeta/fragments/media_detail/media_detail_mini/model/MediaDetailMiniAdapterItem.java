/*
 * Wraps one row of the mini detail list. That row is either an ad or typed text, built through the
 * AdItem constructors, or a download-links section or error view model, whose type is set here.
 * The adapter reads the type to pick a holder and then calls the matching getter; release
 * refreshes the links of a links-section item.
 */
package com.welrabex.videoderbeta.fragments.media_detail.media_detail_mini.model;

import android.support.annotation.IntDef;

import com.welrabex.videoderbeta.ads.utils.adapter.AdItem;
import com.welrabex.videoderbeta.fragments.home.feed.model.TypedText;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.info.view.viewmodels.DownloadLinksSectionViewModel;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.info.view.viewmodels.LinkItemViewModel;
import com.norderia.ads.fetch.core.model.ad.BaseAd;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class MediaDetailMiniAdapterItem extends AdItem {
    public static final int TYPE_LINKS_SECTION = 2;
    public static final int TYPE_ERROR = 3;
    private DownloadLinksSectionViewModel downloadLinks;
    private LinkItemViewModel errorViewModel;


    public MediaDetailMiniAdapterItem(TypedText item) {
        super(item);
    }

    public MediaDetailMiniAdapterItem(BaseAd ad) {
        super(ad);
    }

    /**
     * Only downloadLinks is set, so getErrorViewModel returns null for this item.
     */
    public MediaDetailMiniAdapterItem(DownloadLinksSectionViewModel downloadLinks) {
        this.downloadLinks = downloadLinks;
        type = TYPE_LINKS_SECTION;
    }

    /**
     * Only errorViewModel is set, so getDownloadLinks returns null for this item.
     */
    public MediaDetailMiniAdapterItem(LinkItemViewModel errorViewModel) {
        this.errorViewModel = errorViewModel;
        type = TYPE_ERROR;
    }

    public DownloadLinksSectionViewModel getDownloadLinks() {
        return downloadLinks;
    }

    public LinkItemViewModel getErrorViewModel() {
        return errorViewModel;
    }

    @Override
    public void release() {
        switch (getType()) {
            case TYPE_LINKS_SECTION:
                downloadLinks.refreshLinks();
                break;
        }
    }

    /**
     * Lists only the two types set in this class, with source-only retention.
     */
    @IntDef({TYPE_LINKS_SECTION, TYPE_ERROR})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {
    }
}
