/*
 * Defines the operations a presenter uses to drive the mini detail list: a loading row, a header
 * row, download link sections, a subtitle option, and one ad row. It extends the ad adapter
 * contract over MediaDetailMiniAdapterItem rows.
 */
package com.welrabex.videoderbeta.fragments.media_detail.media_detail_mini.adapter;

import com.welrabex.videoderbeta.ads.utils.adapter.AdAdapter;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.info.view.viewmodels.DownloadLinksSectionViewModel;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.info.view.viewmodels.DownloadLinksSectionViewModel2;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.info.view.viewmodels.LinkItemViewModel;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.info.view.viewmodels.MediaSubtitleOptionViewModel;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_mini.model.MediaDetailMiniAdapterItem;
import com.norderia.ads.fetch.core.model.ad.BaseAd;

import java.util.List;

public interface MiniDetailAdapterContract extends AdAdapter<MediaDetailMiniAdapterItem> {
    void showLoadingItem();

    void setHeaderModel(LinkItemViewModel model);

    void removeLoadingItem();

    void setDownloadLinks(List<DownloadLinksSectionViewModel> sections);

    /**
     * Changes a single link inside the section whose position is k. sectionIndex picks the link
     * group and linkIndex picks the item within it.
     */
    void updateSectionState(int k, int sectionIndex, int linkIndex, DownloadLinksSectionViewModel2 foundVM);

    MediaSubtitleOptionViewModel getSubtitleOption();

    void setSubtitleOption(MediaSubtitleOptionViewModel model);

    /**
     * Returns the selected index of the section stored under key.
     */
    int getIdForKey(int key);

    void setAdItem(BaseAd ad);
}
