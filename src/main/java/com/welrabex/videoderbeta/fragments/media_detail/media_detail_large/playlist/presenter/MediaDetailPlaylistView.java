/*
 * Operations the playlist screen uses on its list model, beyond AdAdapter: set the header, append
 * media or a link section, drop loading placeholders, re-sync the selection and current-item
 * flags, and read back the ad position pairs.
 */
package com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.playlist.presenter;

import android.support.v4.util.Pair;

import com.welrabex.videoderbeta.ads.utils.adapter.AdAdapter;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.info.view.viewmodels.LinkItemViewModel;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.info.view.viewmodels.PlaceholderViewModel;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.model.MediaDetailLargePlaylistAdapterItem;

import minelio.norderia.com.internal.model.MediaWithOptionsWrapper;

import java.util.List;

public interface MediaDetailPlaylistView extends AdAdapter<MediaDetailLargePlaylistAdapterItem> {
    void setHeader(PlaceholderViewModel header);

    void addMedia(List<MediaWithOptionsWrapper> media);

    void updateSelectionState();

    void removeLoadingItems();

    void updateCurrentItem();

    /**
     * The presenter's version removes loading items before appending the section.
     */
    void addSection(LinkItemViewModel errorModel);
    List<Pair<MediaDetailLargePlaylistAdapterItem, Integer>> getPlaylistPairs();
}
