/*
 * Mutable state behind an artist search header: the query, suggestions, uploader, top-tracks and
 * albums lists, and the TopTracksSource and AlbumsSource attached to it. clearListeners sets both
 * sources' observers to null; SearchAdapterItem.release calls it for the G_HEADER row. refresh
 * forwards only to the top-tracks source. Query and albums have setters but no getters here.
 */
package com.welrabex.videoderbeta.fragments.search.model;

import com.welrabex.videoderbeta.fragments.search.presenter.adapter.sources.albums.AlbumsSource;
import com.welrabex.videoderbeta.fragments.search.presenter.adapter.sources.toptracks.TopTracksSource;

import minelio.norderia.com.internal.model.MediaList;
import minelio.norderia.com.internal.model.Uploader;

import java.util.List;

public class SearchState {

    private MediaList topTracks, albums;
    private Uploader uploader;
    private String query;
    private List<String> suggestions;

    private TopTracksSource pageListener;
    private AlbumsSource filterListener;


    /**
     * Either source may never have been set, so each is null-checked before its observer is
     * cleared.
     */
    public void clearListeners() {
        if (pageListener != null)
            pageListener.setObserver(null);

        if (filterListener != null)
            filterListener.setObserver(null);
    }

    public Uploader getUploader() {
        return uploader;
    }

    public void setUploader(Uploader uploader) {
        this.uploader = uploader;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public void setAlbums(MediaList albums) {
        this.albums = albums;
    }

    public List<String> getSuggestions() {
        return suggestions;
    }

    public void setSuggestions(List<String> suggestions) {
        this.suggestions = suggestions;
    }

    public MediaList getTopTracks() {
        return topTracks;
    }

    public void setTopTracks(MediaList topTracks) {
        this.topTracks = topTracks;
    }

    public TopTracksSource getPageListener() {
        return pageListener;
    }

    public void setPageListener(TopTracksSource pageListener) {
        this.pageListener = pageListener;
    }

    public AlbumsSource getFilterListener() {
        return filterListener;
    }

    public void setFilterListener(AlbumsSource filterListener) {
        this.filterListener = filterListener;
    }

    /**
     * Only the top-tracks source is refreshed; when it is unset the call does nothing.
     */
    public void refresh() {
        if (pageListener != null)
            pageListener.refreshMediaState();
    }
}
