/*
 * Feeds a grid of search filters from a FiltersSource, with the row type taken from each
 * FilterAdapterItem: type 1 rows are section titles and type 2 rows are filter crumbs. Crumb
 * holders get the theme and the crumb listener given at construction. FilterSpanSizeLookup reads
 * the same view types to decide how many columns each row spans.
 */
package com.welrabex.videoderbeta.fragments.search.filter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.fragments.search.filter.holder.FilterCrumbViewHolder;
import com.welrabex.videoderbeta.fragments.search.filter.holder.FilterSectionViewHolder;
import com.welrabex.videoderbeta.fragments.search.model.FilterAdapterItem;
import com.welrabex.videoderbeta.fragments.search.presenter.adapter.sources.filters.FiltersSource;
import com.welrabex.videoderbeta.mvp.view.adapter.FeedAdapter;
import com.welrabex.videoderbeta.utils.ThemeSettings;

public class FilterAdapter extends RecyclerView.Adapter implements FeedAdapter {

    private ThemeSettings themeConfig;
    private FiltersSource itemList;
    private FilterCrumbViewHolder.FilterCrumbListener crumbListener;

    public FilterAdapter(ThemeSettings themeConfig, FilterCrumbViewHolder.FilterCrumbListener crumbListener) {

        this.themeConfig = themeConfig;
        this.crumbListener = crumbListener;

    }

    /**
     * Only swaps the reference; it is up to the caller to notify RecyclerView of the change.
     */
    public void setItemList(FiltersSource itemList) {
        this.itemList = itemList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Any type other than 1 or 2 returns null.
        switch (viewType) {

            // section title
            case 1:
                return new FilterSectionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_filter_dialog_section_title, parent, false));
            // filter crumb
            case 2:
                return new FilterCrumbViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_filter_dialog_crumb, parent, false), themeConfig, crumbListener);
        }

        return null;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The item is fetched once, and its type decides which field is bound: getText for titles,
        // getFilter for crumbs.
        FilterAdapterItem item = itemList.getFilter(position);
        int viewType = getItemViewType(position);

        switch (viewType) {

            case 1:
                ((FilterSectionViewHolder) holder).setTitle(item.getText());
                break;
            case 2:
                ((FilterCrumbViewHolder) holder).bind(item.getFilter());
                break;

        }

    }

    @Override
    public int getItemViewType(int position) {
        // RecyclerView only asks for positions below getItemCount, which is 0 while no source is
        // set, so itemList is non-null whenever this runs.
        return itemList.getFilter(position).getType();
    }

    @Override
    public int getItemCount() {
        // A null source counts as an empty list.
        return itemList == null ? 0 : itemList.getCount();
    }

    @Override
    public void scrollToPosition(int position) {

    }

    @Override
    public int getVisibleItemCount() {
        return 0;
    }

    @Override
    public View getViewAt(int position) {
        return null;
    }

    @Override
    public int getItemCount2() {
        return 0;
    }

    @Override
    public int getFirstVisiblePosition() {
        return 0;
    }

    @Override
    public int getLastVisiblePosition() {
        return 0;
    }

}
