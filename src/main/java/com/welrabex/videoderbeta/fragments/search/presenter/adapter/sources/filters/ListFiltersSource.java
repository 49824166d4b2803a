/*
 * Flattens a FilterSection into one list of rows served by position, where each group contributes
 * a title row followed by one row per option. setFilters replaces the whole list and tells the
 * observer, if one is set, that all data changed, so the same instance can be reused for each new
 * section.
 */
package com.welrabex.videoderbeta.fragments.search.presenter.adapter.sources.filters;

import android.support.annotation.Nullable;

import com.welrabex.videoderbeta.fragments.search.model.FilterAdapterItem;
import com.welrabex.videoderbeta.mvp.view.adapter.FeedAdapter;
import com.welrabex.videoderbeta.utils.VideoderUtils;

import minelio.norderia.com.internal.api.yt_api.impl.search.model.filter.FilterGroup;
import minelio.norderia.com.internal.api.yt_api.impl.search.model.filter.FilterOption;
import minelio.norderia.com.internal.api.yt_api.impl.search.model.filter.FilterSection;

import java.util.ArrayList;
import java.util.List;

public class ListFiltersSource implements FiltersSource {

    private List<FilterAdapterItem> filters = new ArrayList<>();
    private @Nullable
    FeedAdapter observer;

    @Override
    public FilterAdapterItem getFilter(int position) {
        return filters.get(position);
    }

    @Override
    public int getCount() {
        return filters.size();
    }

    @Override
    public void setObserver(@Nullable FeedAdapter observer) {
        this.observer = observer;
        // Attaching triggers a full refresh; passing null detaches, and setFilters then stops
        // notifying.
        if(this.observer != null) this.observer.notifyDataSetChanged();
    }

    @Override
    public void setFilters(FilterSection filterSection){
        // filterSection must be non-null because its groups are read first; the old rows are
        // cleared even when no groups arrive, which leaves an empty source.
        List<FilterGroup> filterGroups = filterSection.getFilters();
        filters.clear();
        if(!VideoderUtils.isNullOrEmpty(filterGroups)) {
            for(FilterGroup filterGroup : filterGroups){
                // Groups with null or empty options are skipped entirely, title included; e.g.
                // groups A with 2 options, B with none and C with 1 give 5 rows: A, its 2 options,
                // C, its option.
                if(VideoderUtils.isNullOrEmpty(filterGroup.getFilterOptions()))
                    continue;
                filters.add(new FilterAdapterItem(filterGroup.getTitle()));
                for(FilterOption filterOption : filterGroup.getFilterOptions())
                    filters.add(new FilterAdapterItem(filterOption));
            }
        }
        if(observer != null)
            observer.notifyDataSetChanged();

    }
}
