/*
 * Turns playlist items supplied by a MediaDetailPlaylistView into RecyclerView rows, while the
 * base feed adapter handles spacing, layout and the host. The base class asks createItemViewHolder
 * for a holder by view type, then calls bindItemViewHolder with that same type and the item.
 * Error, header and media rows get the listeners given to the constructor; the loading row gets
 * only text. The item list stays with the view object in the inherited adapter field, which
 * setPresenter can swap and getItem reads through.
 */
package com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.info.view.adapters.playlist;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.info.view.holders.TextProgressViewHolder;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.model.MediaDetailLargePlaylistAdapterItem;
import com.welrabex.videoderbeta.mvp.view.adapter.SpacedFeedAdapter;

public abstract class PlaylistAdapter extends com.welrabex.videoderbeta.ads.utils.feed.adapter.BaseFeedAdapter<MediaDetailLargePlaylistAdapterItem, com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.playlist.presenter.MediaDetailPlaylistView, com.welrabex.videoderbeta.fragments.media_detail.MediaDetailSpacer> implements SpacedFeedAdapter {
    /**
     * These three listeners are kept only to be handed to holders built in createItemViewHolder:
     * feedAdapter to media rows, errorListener to error rows and headerListener to the header row.
     */
    private com.welrabex.videoderbeta.fragments.home.feed.viewholders.MediaViewHolder.MediaActionListener feedAdapter;
    private com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.info.view.holders.ErrorViewHolder.ErrorListener errorListener;
    private com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.info.view.adapters.playlist.holders.ActionsViewHolder.ActionListener headerListener;

    public PlaylistAdapter(com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.playlist.presenter.MediaDetailPlaylistView adapter, LinearLayoutManager layoutManager,
                           com.welrabex.videoderbeta.fragments.media_detail.MediaDetailSpacer mediaDetailSpacer,
                           com.welrabex.videoderbeta.fragments.home.feed.viewholders.MediaViewHolder.MediaActionListener feedAdapter, com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.info.view.holders.ErrorViewHolder.ErrorListener errorListener, com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.info.view.adapters.playlist.holders.ActionsViewHolder.ActionListener headerListener, com.norderia.ads.feed.holder.FeedViewHolder.FeedViewHolderHost feedViewHolderHost) {
        // The presenter view, spacer, layout manager and host go to the base class; the listeners
        // are stored here because only this subclass builds the holders that need them.
        super(adapter, mediaDetailSpacer, layoutManager, feedViewHolderHost);
        this.feedAdapter = feedAdapter;
        this.errorListener = errorListener;
        this.headerListener = headerListener;
    }

    // view types: 1 error, 2 playlist header, 3 playlist media, 998 loading
    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int typeView) {
        // A view type outside the four cases matches no branch, so holder stays null and null is
        // returned as is.
        RecyclerView.ViewHolder holder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Each row is inflated with attachToRoot false, because RecyclerView attaches the item
        // view itself.
        switch (typeView) {
            case 998:
                holder = new TextProgressViewHolder(inflater.inflate(R.layout.item_media_detail_large_loading, parent, false));
                break;
            case 1:
                holder = new com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.info.view.holders.ErrorViewHolder(inflater.inflate(R.layout.item_media_detail_large_error, parent, false), errorListener, feedAdLoader);
                break;
            case 2:
                holder = new com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.info.view.adapters.playlist.holders.ActionsViewHolder(inflater.inflate(R.layout.item_media_detail_playlist_header, parent, false), headerListener, feedAdLoader);
                break;
            case 3:
                holder = new com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.info.view.adapters.playlist.holders.MediaViewHolder(inflater.inflate(R.layout.item_media_detail_playlist_media, parent, false), feedAdLoader, feedAdapter);
                break;
        }
        return holder;
    }

    @Override
    protected void bindItemViewHolder(RecyclerView.ViewHolder holder, MediaDetailLargePlaylistAdapterItem item, int position, int viewType) {
        // Type 2 has no case: the header holder shows fixed download and share buttons and takes
        // no per-item data, so binding it does nothing.
        switch (viewType) {
            case 1:
                ((com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.info.view.holders.ErrorViewHolder) holder).bind(item.getOptionItem());
                break;
            case 998:
                ((TextProgressViewHolder) holder).bind(item.getTypedText());
                break;
            case 3:
                ((com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.info.view.adapters.playlist.holders.MediaViewHolder) holder).bind(item.getPlaylistMedia());
                break;
        }
    }

    /**
     * Only replaces the source that getItem and the base class read from; nothing is notified, so
     * rows already shown are not redrawn by this call.
     */
    public void setPresenter(com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.playlist.presenter.MediaDetailPlaylistView adapter) {
        this.adapter = adapter;
    }

    /**
     * Positions are those of the current source's list, read at call time.
     */
    public MediaDetailLargePlaylistAdapterItem getItem(int position) {
        return adapter.getItem(position);
    }
}
