/*
 * Creates and binds the two item kinds of the watch history list on top of BaseFeedAdapter. View
 * type 1 is a media row wired to the media listener, and type 2 is a top options bar wired to the
 * option listener. Both holders also receive the inherited feedAdLoader. The class is abstract, so
 * a subclass must complete it; WatchHistoryPageView overrides its selection methods.
 */
package com.welrabex.videoderbeta.fragments.ytaccount.history.view.adapter;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.ads.utils.feed.adapter.BaseFeedAdapter;
import com.welrabex.videoderbeta.fragments.home.feed.viewholders.MediaViewHolder;
import com.welrabex.videoderbeta.fragments.ytaccount.history.presenter.adapter.WatchHistoryAdapterItem;
import com.welrabex.videoderbeta.fragments.ytaccount.history.presenter.adapter.WatchHistoryView;
import com.welrabex.videoderbeta.fragments.ytaccount.history.options.OptionsViewHolder;
import com.welrabex.videoderbeta.mvp.view.adapter.SpacedFeedAdapter;
import com.norderia.ads.feed.holder.FeedViewHolder;

public abstract class WatchHistoryAdapter extends BaseFeedAdapter<WatchHistoryAdapterItem,  WatchHistoryView, WatchHistorySpacer>
        implements SpacedFeedAdapter {

    /**
     * Stored for the adapter's lifetime and handed to each MediaViewHolder it creates.
     */
    private MediaViewHolder.MediaActionListener mediaListener;
    private OptionsViewHolder.OptionListener optionsListener;

    /**
     * The listeners are only stored here and are used when holders are created; the view, spacer,
     * layout manager and host go to the base class.
     */
    public WatchHistoryAdapter(WatchHistoryView adapterView, LinearLayoutManager layoutManager, WatchHistorySpacer itemSpacer, MediaViewHolder.MediaActionListener mediaListener, OptionsViewHolder.OptionListener optionsListener, FeedViewHolder.FeedViewHolderHost host) {
        super(adapterView, itemSpacer, layoutManager, host);
        this.mediaListener = mediaListener;
        this.optionsListener = optionsListener;
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than 1 or 2 yields null from this method.
        switch (viewType) {
            case 1: return new MediaViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_section_media_non_constraint, parent, false) , feedAdLoader, mediaListener);
            case 2: return new OptionsViewHolder (LayoutInflater.from(parent.getContext()).inflate(R.layout.item_any_feed_top_options_bar, parent, false), feedAdLoader, optionsListener);
            default: return null;
        }
    }

    @Override
    protected void bindItemViewHolder(RecyclerView.ViewHolder holder, WatchHistoryAdapterItem item, int position, int type) {
        // Branches on getItemViewType(position) rather than the type argument. Type 1 binds the
        // item's video, type 2 binds its options, and any other type is left unbound here.
        switch (getItemViewType(position)) {
            case 1:
                ((MediaViewHolder)holder).bind(item.getVideo());
                break;

            case 2: ((OptionsViewHolder)holder).bindOptions(item.getOptions()); break;
        }
    }
}
