/*
 * Nested adapter for the link rows inside one download-links section. The rows and their count
 * come from a DownloadLinkAdapterView set through setAdapter; until one is set, the adapter
 * reports zero items. Each row's view type is the item's own type, and type 1 rows are built as
 * DownloadLinkViewHolder instances that share one click listener.
 */
package com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.info.view.sections.links;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.downloadlinks.adapter.DownloadLinkAdapterView;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.info.view.sections.links.item.DownloadLinkViewHolder;
import com.welrabex.videoderbeta.fragments.media_detail.model.DownloadLinkAdapterItem;
import com.welrabex.videoderbeta.mvp.view.adapter.FeedAdapter;

public class DownloadLinksAdapter extends RecyclerView.Adapter implements FeedAdapter {
    /**
     * Passed to every row holder; when built by the section holder, this is that section holder
     * itself.
     */
    private DownloadLinkViewHolder.DownloadLinkClickListener clickListener;
    private DownloadLinkAdapterView adapterView;

    public DownloadLinksAdapter(DownloadLinkViewHolder.DownloadLinkClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Called on each section bind, so a recycled section switches to the new link list. No change
     * notification is sent from here.
     */
    public void setAdapter(DownloadLinkAdapterView adapterView) {
        this.adapterView = adapterView;
    }

    @Override
    public int getFirstVisiblePosition() {
        return 0;
    }

    @Override
    public int getLastVisiblePosition() {
        return 0;
    }

    @Override
    public void scrollToPosition(int position) {
        // no implementation
    }

    @Override
    public View getViewAt(int position) {
        // no implementation
        return null;
    }

    @Override
    public int getItemCount2() {
        return 0;
    }

    @Override
    public int getVisibleItemCount() {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1:
                return new DownloadLinkViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_media_detail_large_download_link, parent, false), clickListener);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The item is fetched before the switch, so adapterView must be set whenever rows are
        // bound; getItemCount ensures this by returning 0 while it is null.
        DownloadLinkAdapterItem item = adapterView.getItem(position);
        switch (getItemViewType(position)) {
            case 1:
                ((DownloadLinkViewHolder) holder).bind(item.getViewModel(), getItemCount());
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        return adapterView.getItem(position).getType();
    }

    @Override
    public int getItemCount() {
        return adapterView == null ? 0 : adapterView.getCount();
    }
}
