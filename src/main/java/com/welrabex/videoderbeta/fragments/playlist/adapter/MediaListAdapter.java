/*
 * Builds and fills the row views of a playlist screen on top of BaseFeedAdapter, which receives
 * the presenter as data source, the spacer, the layout manager and the feed host. View type 1
 * becomes a header row bound to the item's MediaList, and type 2 becomes a media row bound to its
 * MediaViewModel. Both kinds of holder share the adapter's feedAdLoader, and each gets one of the
 * two listeners kept here.
 */
package com.welrabex.videoderbeta.fragments.playlist.adapter;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.ads.utils.feed.adapter.BaseFeedAdapter;
import com.welrabex.videoderbeta.fragments.home.feed.viewholders.MediaViewHolder;
import com.welrabex.videoderbeta.fragments.playlist.model.MediaListAdapterItem;
import com.welrabex.videoderbeta.fragments.playlist.presenter.impl.PlaylistPresenter;
import com.welrabex.videoderbeta.fragments.playlist.adapter.holder.MediaListHeaderViewHolder;
import com.welrabex.videoderbeta.mvp.view.adapter.SpacedFeedAdapter;
import com.norderia.ads.feed.holder.FeedViewHolder;

public abstract class MediaListAdapter extends BaseFeedAdapter<MediaListAdapterItem, PlaylistPresenter, MediaListItemSpacer> implements SpacedFeedAdapter {

    /**
     * Handed to every media row created in createItemViewHolder; the adapter itself never calls
     * it.
     */
    private MediaViewHolder.MediaActionListener sectionListener;
    private MediaListHeaderViewHolder.HeaderActionListener headerListener;

    public MediaListAdapter(PlaylistPresenter dataSource, MediaListItemSpacer itemDecoration, LinearLayoutManager linearLayoutManager, MediaViewHolder.MediaActionListener sectionListener, MediaListHeaderViewHolder.HeaderActionListener headerListener, FeedViewHolder.FeedViewHolderHost feedViewHolderHost) {
        super(dataSource, itemDecoration, linearLayoutManager, feedViewHolderHost);
        this.sectionListener = sectionListener;
        this.headerListener = headerListener;
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // The type codes match those MediaListAdapterItem sets: 1 for a list header and 2 for a
        // media entry. For any other type this method returns null.
        switch (viewType) {
            case 1:
                return new MediaListHeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_media_list_header, parent, false), feedAdLoader, headerListener);
            case 2:
                return new MediaViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_section_media_non_constraint, parent, false), feedAdLoader, sectionListener);
        }
        return null;
    }

    @Override
    protected void bindItemViewHolder(RecyclerView.ViewHolder holder, MediaListAdapterItem feedItem, int position, int type) {
        // The casts must agree with createItemViewHolder: type 1 holders are
        // MediaListHeaderViewHolder and type 2 holders are MediaViewHolder, so a mismatched type
        // code would throw ClassCastException. Other types are left unbound here.
        switch (type) {
            case 1:
                MediaListHeaderViewHolder mediaListHeaderViewHolder = (MediaListHeaderViewHolder) holder;
                mediaListHeaderViewHolder.bind(feedItem.getMediaList());
                break;
            case 2:
                MediaViewHolder vh = (MediaViewHolder) holder;
                vh.bind(feedItem.getMediaViewModel());
                break;
        }
    }
}
