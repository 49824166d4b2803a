/*
 * Declares what a search presenter uses on the results list: adding the artist header and result
 * sections, reading back the header state and top-track entries, refreshing selection, placing a
 * row at the top, and showing or hiding the empty-state row.
 */
package com.welrabex.videoderbeta.fragments.search.presenter.adapter;

import com.welrabex.videoderbeta.ads.utils.adapter.AdAdapter;
import com.welrabex.videoderbeta.fragments.search.model.SearchAdapterItem;
import com.welrabex.videoderbeta.fragments.search.model.SearchState;

import minelio.norderia.com.internal.api.yt_api.impl.search.model.ArtistInfo;
import minelio.norderia.com.internal.api.yt_api.impl.search.model.RelatedArtist;
import minelio.norderia.com.internal.model.SectionItem;

import java.util.List;

public interface SearchResultsView extends AdAdapter<SearchAdapterItem> {

    void addSearchHeader(ArtistInfo artistInfo);

    void setSections(List<SectionItem> sections);

    /**
     * In SearchResultsAdapter this getter and getFilters return null when no matching item exists.
     */
    List<RelatedArtist> getTopTracks();

    void refreshMediaState();

    SearchState getFilters();

    void addItemAtTop(SearchAdapterItem searchAdapterItem);

    void addEmptyState();

    void removeEmptyState();
}
