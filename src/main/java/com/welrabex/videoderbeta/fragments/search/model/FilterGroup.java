/*
 * Holds a FilterSection's title and its applied filter options, read once when constructed.
 * FilterViewHolder.bind uses them to draw the title and one crumb for each option.
 */
package com.welrabex.videoderbeta.fragments.search.model;

import minelio.norderia.com.internal.api.yt_api.impl.search.model.filter.FilterOption;
import minelio.norderia.com.internal.api.yt_api.impl.search.model.filter.FilterSection;

import java.util.List;

public class FilterGroup {

    private List<FilterOption> filters;
    private String title;

    public FilterGroup(FilterSection section) {
        this.title = section.getTitle();
        this.filters = section.getAppliedFilters();
    }

    public String getTitle() {
        return title;
    }

    public List<FilterOption> getFilters() {
        return filters;
    }
}
