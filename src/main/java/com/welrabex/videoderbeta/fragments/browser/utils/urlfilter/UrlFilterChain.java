/*
 * Composes filters into one, where filter feeds each filter the previous one's output in the order
 * they were added.
 */
package com.welrabex.videoderbeta.fragments.browser.utils.urlfilter;

import java.util.ArrayList;
import java.util.List;

public class UrlFilterChain extends UrlFilter {

    private List<UrlFilter> filters = new ArrayList<>();

    public void addFilters(UrlFilter... filters){
        for (UrlFilter filter : filters){
            this.filters.add(filter);
        }
    }

    @Override
    public String filter(String url) {
        // With no filters the input comes back unchanged; a filter added twice runs twice.
        for (UrlFilter filter : filters){
            url = filter.filter(url);
        }
        return url;
    }
}
