/*
 * Declares a filter-row source that can be refilled from a FilterSection and reports to an
 * optional FeedAdapter observer; ListFiltersSource flattens groups into title and option rows.
 */
package com.welrabex.videoderbeta.fragments.search.presenter.adapter.sources.filters;

import android.support.annotation.Nullable;

import com.welrabex.videoderbeta.fragments.search.model.FilterAdapterItem;
import com.welrabex.videoderbeta.mvp.view.adapter.FeedAdapter;

import minelio.norderia.com.internal.api.yt_api.impl.search.model.filter.FilterSection;

public interface FiltersSource {

    void setObserver(@Nullable FeedAdapter observer);

    FilterAdapterItem getFilter(int position);

    int getCount();

    void setFilters(FilterSection filterSection);

}
