/*
 * Builds and fills the home feed's row views on top of a base feed adapter, which supplies the
 * item list, the ad loader and the layout manager. The constructor stores one listener per card
 * kind. createItemViewHolder gives each new holder its layout, the base's feedAdLoader and the
 * matching listener. bindItemViewHolder then casts the holder by the same view type numbers and
 * passes it the part of the AdapterItem that the card shows. Both switches must stay in step with
 * the type numbers used by FeedItemSpacer and FeedSpanSizeLookup, which space and size the same
 * rows.
 */
package com.welrabex.videoderbeta.fragments.home.feed.view.adapter;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.ads.utils.feed.adapter.BaseFeedAdapter;
import com.welrabex.videoderbeta.fragments.home.feed.presenter.list.FeedListView;
import com.welrabex.videoderbeta.fragments.home.feed.model.AdapterItem;
import com.welrabex.videoderbeta.fragments.home.feed.cards.ChannelsViewHolder;
import com.welrabex.videoderbeta.fragments.home.feed.cards.FeedMediaViewHolder;
import com.welrabex.videoderbeta.fragments.home.feed.cards.FeedSectionViewHolder;
import com.welrabex.videoderbeta.fragments.home.feed.cards.PlaceholderViewHolder;
import com.welrabex.videoderbeta.fragments.home.feed.cards.PushBannerViewHolder;
import com.welrabex.videoderbeta.fragments.home.feed.cards.SitesWidgetViewHolder;
import com.welrabex.videoderbeta.fragments.home.feed.cards.TopPadViewHolder;
import com.welrabex.videoderbeta.fragments.home.feed.subscriptionstrip.holder.SubscriptionChannelViewHolder;
import com.welrabex.videoderbeta.fragments.home.feed.viewholders.MediaListViewHolder;
import com.welrabex.videoderbeta.fragments.home.feed.viewholders.MediaViewHolder;
import com.welrabex.videoderbeta.fragments.home.feed.viewholders.UploaderViewHolder;
import com.welrabex.videoderbeta.fragments.uploader.page.viewholder.UploaderMediaViewHolder;
import com.welrabex.videoderbeta.mvp.view.adapter.SpacedFeedAdapter;
import com.norderia.ads.feed.holder.FeedViewHolder;

/**
 * Adapter responsible for displaying feed items on screen
 */
public abstract class FeedAdapter extends BaseFeedAdapter<AdapterItem, FeedListView, FeedItemSpacer> implements SpacedFeedAdapter{

    /**
     * These listeners are passed unchanged to the holders built in createItemViewHolder. Each is
     * stored once in the constructor and shared by every holder of its kind.
     */
    private SitesWidgetViewHolder.SitesListener sitesFactory;
    private UploaderMediaViewHolder.PageItemClickListener heroFactory;
    private MediaListViewHolder.ListClickListener mediaListFactory;
    private MediaViewHolder.MediaActionListener nonConstraintMediaFactory;
    private UploaderViewHolder.UploaderClickListener uploaderFactory;
    private FeedSectionViewHolder.SectionListener sectionFactory;
    private SubscriptionChannelViewHolder.ChannelClickListener channelsFactory;
    private ChannelsViewHolder.ChannelsListener channelsListener;

    /**
     * The first three arguments and the last one go to the base class. The other listeners are
     * kept here only for creating holders, so a null listener reaches the holders as null.
     */
    public FeedAdapter(FeedListView viewablePosition, FeedItemSpacer spacer,
                       LinearLayoutManager manager, SitesWidgetViewHolder.SitesListener sitesFactory,
                       UploaderMediaViewHolder.PageItemClickListener heroFactory,
                       MediaListViewHolder.ListClickListener mediaListFactory,
                       MediaViewHolder.MediaActionListener nonConstraintMediaFactory,
                       UploaderViewHolder.UploaderClickListener uploaderFactory,
                       FeedSectionViewHolder.SectionListener sectionFactory,
                       SubscriptionChannelViewHolder.ChannelClickListener channelsFactory,
                       ChannelsViewHolder.ChannelsListener channelsListener,
                       FeedViewHolder.FeedViewHolderHost feedViewHolderHost) {
        super(viewablePosition,spacer, manager, feedViewHolderHost);
        this.heroFactory = heroFactory;
        this.nonConstraintMediaFactory = nonConstraintMediaFactory;
        this.mediaListFactory = mediaListFactory;
        this.uploaderFactory = uploaderFactory;
        this.sectionFactory = sectionFactory;
        this.sitesFactory = sitesFactory;
        this.channelsFactory = channelsFactory;
        this.channelsListener = channelsListener;
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(final ViewGroup parent, int viewType) {
        // Any view type without a case below is returned as null; ad types such as 998 and 999 are
        // not built here.
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case 0:
                // Each holder inflates its layout against parent with attachToRoot false, so
                // RecyclerView can attach the view itself.
                viewHolder = new SitesWidgetViewHolder(
                        LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.item_sites_widget,parent,false),
                        sitesFactory, feedAdLoader);
                break;
            case 1:
                viewHolder = new FeedSectionViewHolder(
                        LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.item_feed_section_non_constraint,parent,false),
                        feedAdLoader, sectionFactory );
                break;
            case 2:
                viewHolder = new FeedMediaViewHolder(
                        LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.item_uploader_page_hero_media,parent,false),
                        feedAdLoader,heroFactory);
                break;
            case 3:
            // Types 3 and 6 share one list holder and layout, but FeedSpanSizeLookup gives type 3
            // a full row and type 6 a single column.
            case 6:
                viewHolder = new MediaListViewHolder(
                        LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.item_section_media_list,parent,false),
                        feedAdLoader, mediaListFactory);
                break;
            case 4:
            // Types 4 and 7 share the uploader holder and layout, while FeedItemSpacer gives type
            // 7 its own fixed padding.
            case 7:
                viewHolder = new UploaderViewHolder(
                        LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.item_section_uploader,parent,false),
                        feedAdLoader, uploaderFactory);
                break;
            case 5:
                viewHolder = new MediaViewHolder(
                        LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.item_section_media_non_constraint,parent,false),
                        feedAdLoader, nonConstraintMediaFactory);
                break;

            case 9:
                // The top message and the no-subscriptions placeholder are the only holders here
                // built without the ad loader or a listener.
                TopPadViewHolder topPadViewHolder = new TopPadViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_home_feed_message,parent,false));
                viewHolder = topPadViewHolder;
                break;

            case 10:
                // The channel strip is the one holder that gets two listeners: the per-channel
                // click listener and the strip-level ChannelsListener.
                viewHolder = new ChannelsViewHolder(
                        LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.item_home_sub_feed_channels,parent,false),
                        feedAdLoader, channelsFactory, channelsListener);
                break;

            case 11:
                viewHolder = new PushBannerViewHolder(
                        LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.item_home_feed_html_push_message,parent,false), feedAdLoader);
                break;

            case 13:
                PlaceholderViewHolder placeholderViewHolder = new PlaceholderViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_home_feed_no_subscriptions,parent,false));
                viewHolder = placeholderViewHolder;
                break;
        }
        return viewHolder;
    }


    @Override
    protected void bindItemViewHolder(RecyclerView.ViewHolder holder, AdapterItem item, int position, int viewType) {
        switch (viewType) {
            case 2:
                // A hero media card below the first row also gets the item just above it, read
                // through the base's adapter. At position 0 there is no such item, so the
                // one-argument bind is used. For example, a hero at position 4 is bound together
                // with the item at position 3.
                if (position>0) {
                    ((FeedMediaViewHolder) holder).bind(item.getMediaItem(), adapter.getItem(position - 1));
                } else {
                    ((FeedMediaViewHolder) holder).bind(item.getMediaItem());
                }
                break;
            case 5:
                ((MediaViewHolder) holder).bind(item.getAltMedia());
                break;
            case 3:
            case 6:
                ((MediaListViewHolder)holder).bind(item.getAltMediaList().getItems());
                break;
            case 4:
            case 7:
                ((UploaderViewHolder)holder).bind(item.getAltUploader().getItems());
                break;
            case 1:
                ((FeedSectionViewHolder) holder).bind(item.getHeader(),position);
                break;

            case 9:
                TopPadViewHolder
                        topPadViewHolder = (TopPadViewHolder) holder;
                topPadViewHolder.bind(item.getMessage());
                break;
            case 13:
                // The placeholder shows no item data, so binding it only calls recycle on the
                // holder.
                PlaceholderViewHolder placeholderViewHolder = (PlaceholderViewHolder) holder;
                placeholderViewHolder.recycle();
                break;

            case 10:
                // The channel strip also gets the item below it. With 5 items and the strip at
                // position 4, nextPosition is 5, which is not below getItemCount, so nextItem is
                // null.
                int nextPosition = position + 1;
                AdapterItem nextItem = nextPosition < getItemCount() ? adapter.getItem(nextPosition) : null;
                ChannelsViewHolder channelsViewHolder = (ChannelsViewHolder) holder;
                channelsViewHolder.bind(item.getPlaylist(), nextItem);
                break;
            case 0:
                SitesWidgetViewHolder sitesWidgetViewHolder = (SitesWidgetViewHolder) holder;
                sitesWidgetViewHolder.bind(item.getSections());
                break;
            case 11:
                PushBannerViewHolder pushBannerViewHolder = (PushBannerViewHolder) holder;
                pushBannerViewHolder.bind(item.getBanner());
                break;

        }
    }


}
