/*
 * One row of the search results list, used as a tagged union. Each constructor stores a single
 * payload and sets the inherited type to the matching Type constant, so only the getter for that
 * type returns a non-null value. Ad and typed-text rows pass their payload to AdItem's constructor
 * and set no field here. The Type values do not follow declaration order: G_HEADER is 1 and HEADER
 * is 2, and no constant uses 5. release is the cleanup hook for a row, and only the G_HEADER row,
 * which carries the shared SearchState, does any work in it.
 */
package com.welrabex.videoderbeta.fragments.search.model;

import android.support.annotation.IntDef;

import com.welrabex.videoderbeta.ads.utils.adapter.AdItem;
import com.welrabex.videoderbeta.fragments.home.feed.model.MediaViewModel;
import com.welrabex.videoderbeta.fragments.home.feed.model.TypedText;
import com.norderia.ads.fetch.core.model.ad.BaseAd;

import minelio.norderia.com.internal.api.yt_api.impl.search.model.RelatedArtist;
import minelio.norderia.com.internal.model.MediaListWithOptionsWrapper;
import minelio.norderia.com.internal.model.UploaderWithOptionsWrapper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public class SearchAdapterItem extends AdItem {
    @IntDef({
            Type.G_HEADER,
            Type.U_HEADER,
            Type.VIDEO,
            Type.HEADER,
            Type.RELATED_ARTIST,
            Type.FILTER,
            Type.EMPTY,
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {
        int G_HEADER = 1;
        int U_HEADER = 3;
        int VIDEO = 4;
        int HEADER = 2;
        int RELATED_ARTIST = 6;
        int FILTER = 7;
        int EMPTY = 8;
    }

    private SearchState state;
    private MediaListWithOptionsWrapper mediaListWrapper;
    private UploaderWithOptionsWrapper uploaderWrapper;
    private MediaViewModel mediaViewModel;
    private List<RelatedArtist> items;
    private FilterGroup filterGroup;
    private EmptyItem emptyItem;

    public SearchAdapterItem(SearchState state) {
        this.state = state;
        this.type = Type.G_HEADER;
    }

    /**
     * The ad payload and its type handling go to AdItem; none of this class's fields are set.
     */
    public SearchAdapterItem(BaseAd ad) {
        super(ad);
    }

    /**
     * Like the ad constructor, this leaves all fields here null and relies on AdItem for the
     * payload.
     */
    public SearchAdapterItem(TypedText typedText) {
        super(typedText);
    }

    public SearchAdapterItem(List<RelatedArtist> items) {
        this.items = items;
        this.type = Type.RELATED_ARTIST;
    }

    public SearchAdapterItem(MediaListWithOptionsWrapper mediaListWrapper) {
        this.mediaListWrapper = mediaListWrapper;
        this.type = Type.HEADER;
    }

    public SearchAdapterItem(UploaderWithOptionsWrapper uploaderWrapper) {
        this.uploaderWrapper = uploaderWrapper;
        this.type = Type.U_HEADER;
    }

    public SearchAdapterItem(MediaViewModel mediaViewModel) {
        this.mediaViewModel = mediaViewModel;
        this.type = Type.VIDEO;
    }

    public SearchAdapterItem(FilterGroup filterGroup) {
        this.filterGroup = filterGroup;
        this.type = Type.FILTER;
    }

    public SearchAdapterItem(EmptyItem emptyItem) {
        this.emptyItem = emptyItem;
        this.type = Type.EMPTY;
    }

    public SearchState getState() {
        return state;
    }

    public MediaListWithOptionsWrapper getMediaListWrapper() {
        return mediaListWrapper;
    }

    public UploaderWithOptionsWrapper getUploaderWrapper() {
        return uploaderWrapper;
    }

    public MediaViewModel getMediaViewModel() {
        return mediaViewModel;
    }

    public List<RelatedArtist> getItems() {
        return items;
    }

    public FilterGroup getFilterGroup() {
        return filterGroup;
    }

    /**
     * Only a G_HEADER row stores a SearchState, so only that row detaches the top-tracks and
     * albums sources from their observers.
     */
    @Override
    public void release() {
        if (getType() == Type.G_HEADER)
            state.clearListeners();
    }
}
