/*
 * Declares the row-editing operations on the media-detail info list, which MediaDetailLargeAdapter
 * implements, on top of AdAdapter's operations for MediaDetailLargeAdapterItem rows.
 */
package com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.presenter.adapter.info;

import com.welrabex.videoderbeta.ads.utils.adapter.AdAdapter;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.info.view.viewmodels.DownloadLinksSectionViewModel;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.info.view.viewmodels.DownloadLinksSectionViewModel2;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.info.view.viewmodels.LinkItemViewModel;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.info.view.viewmodels.MediaItemViewModel;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.info.view.viewmodels.MediaSubtitleOptionViewModel;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.info.view.viewmodels.ToggleViewModel;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.model.MediaDetailLargeAdapterItem;

import minelio.norderia.com.internal.model.MediaWithOptionsWrapper;

import java.util.List;

public interface MediaDetailLargeInfoView extends AdAdapter<MediaDetailLargeAdapterItem> {

    /**
     * In MediaDetailLargeAdapter this returns the selected index of the links section matching
     * section, or -1 when there is none.
     */
    int getPositionOf(int section);

    /**
     * optionId is passed on as the index to the matching link view's setItem.
     */
    void setOptionOf(int section, int position, int optionId, DownloadLinksSectionViewModel2 option);

    void setSubtitleOptions(MediaSubtitleOptionViewModel option);

    void setMessageItem(LinkItemViewModel videoSection);

    void setMediaItem(MediaItemViewModel linkSection);

    void setAutoPlayToggle(ToggleViewModel item);

    void setDownloadLinks(List<DownloadLinksSectionViewModel> models);

    void updateSelectionState();

    void removeMessageItem();

    /**
     * In MediaDetailLargeAdapter this removes rows holding the message TypedText, not the loading
     * row.
     */
    void removeLoadingItem();

    void addMedia(List<MediaWithOptionsWrapper> mediaItems);

    void showLoadingItem();

    /**
     * Can return null when no links section carries subtitle options.
     */
    MediaSubtitleOptionViewModel getSubtitleOptions();

}
