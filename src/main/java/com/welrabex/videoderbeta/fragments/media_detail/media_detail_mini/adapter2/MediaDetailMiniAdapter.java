/*
 * Feeds the mini media-detail list by turning MediaDetailMiniAdapterItem entries into rows. It
 * builds on BaseFeedAdapter, which receives the model, spacer, layout manager and feed host.
 * createItemViewHolder picks a holder and layout by view type for the download-links section, the
 * error row and the loading row. The first two also get the shared feedAdLoader and the listeners
 * captured at construction. bindItemViewHolder switches on the same view types, so each case there
 * must match a holder built here. Selection is switched off: isSelectable always returns false and
 * the selection callbacks do nothing.
 */
package com.welrabex.videoderbeta.fragments.media_detail.media_detail_mini.adapter2;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.ads.utils.feed.adapter.BaseFeedAdapter;
import com.welrabex.videoderbeta.fragments.media_detail.MediaDetailSpacer;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.info.view.holders.DownloadLinksSectionViewHolder;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.info.view.holders.ErrorViewHolder;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.info.view.holders.TextProgressViewHolder;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_mini.adapter.MiniDetailAdapterContract;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_mini.model.MediaDetailMiniAdapterItem;
import com.welrabex.videoderbeta.mvp.view.adapter.SpacedFeedAdapter;
import com.norderia.ads.feed.holder.FeedViewHolder;

import minelio.norderia.com.internal.AppUtils;

public class MediaDetailMiniAdapter extends BaseFeedAdapter<MediaDetailMiniAdapterItem, MiniDetailAdapterContract, MediaDetailSpacer>
        implements SpacedFeedAdapter {
    /**
     * Listener passed to every download-links section holder this adapter creates.
     */
    private DownloadLinksSectionViewHolder.DownloadLinksSectionListener downloadLinksListener;
    /**
     * Listener passed to every error holder this adapter creates.
     */
    private ErrorViewHolder.ErrorListener errorListener;

    public MediaDetailMiniAdapter(MiniDetailAdapterContract model,
                                  LinearLayoutManager lm,
                                  MediaDetailSpacer spacer,
                                  DownloadLinksSectionViewHolder.DownloadLinksSectionListener downloadLinksListener,
                                  ErrorViewHolder.ErrorListener errorListener,
                                  FeedViewHolder.FeedViewHolderHost host) {
        super(model, spacer, lm, host);
        this.downloadLinksListener = downloadLinksListener;
        this.errorListener = errorListener;
    }

    /**
     * Any view type not listed here makes this method return null.
     */
    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case MediaDetailMiniAdapterItem.TYPE_LINKS_SECTION:
                holder = new DownloadLinksSectionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_media_detail_large_download_links_section, parent, false), downloadLinksListener, feedAdLoader);
                break;
            case MediaDetailMiniAdapterItem.TYPE_ERROR:
                holder = new ErrorViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_media_detail_large_error, parent, false), errorListener, feedAdLoader);
                break;
            // loading row
            case 998:
                // The loading row gets no listener and no ad loader; it only shows progress text.
                holder = new TextProgressViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_media_detail_mini_loading, parent, false));
                break;
        }

        return holder;
    }

    @Override
    protected void bindItemViewHolder(RecyclerView.ViewHolder holder, MediaDetailMiniAdapterItem item, int position, int listIndex) {
        switch (getItemViewType(position)) {
            case MediaDetailMiniAdapterItem.TYPE_LINKS_SECTION:
                ((DownloadLinksSectionViewHolder) holder).bind(item.getDownloadLinks());
                break;
            case MediaDetailMiniAdapterItem.TYPE_ERROR:
                ((ErrorViewHolder) holder).bind(item.getErrorViewModel());
                // Error rows get a minimum height of 160 dp, converted to pixels, so they can
                // still grow with their content.
                holder.itemView.setMinimumHeight(AppUtils.dpToPx(160));
                break;
            case 998:
                ((TextProgressViewHolder) holder).bind(item.getTypedText());
                // The loading row gets a fixed height of 160 dp instead. setLayoutParams is called
                // with the same object so that the changed height is applied.
                holder.itemView.getLayoutParams().height = AppUtils.dpToPx(160);
                holder.itemView.setLayoutParams(holder.itemView.getLayoutParams());
                break;
        }
    }

    /**
     * Left empty because isSelectable reports no position as selectable.
     */
    @Override
    public void setSelected(int position, boolean isLoading) {

    }


    @Override
    public boolean isSelectable(int position) {
        return false;
    }

    @Override
    public void onSelectionStarted() {

    }

}
