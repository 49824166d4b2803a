/*
 * Builds the view holders for an uploader page list and fills them from UploaderPageAdapterItem
 * objects, keyed by numeric view type. createItemViewHolder inflates a layout for each type and
 * hands the new holder the inherited feedAdLoader plus the listener stored for that type.
 * bindItemViewHolder then casts the holder back and passes it the part of the item that type uses.
 * The type numbers must stay in step with the switches in UploaderPageItemDecoration and
 * UploaderPageSpanSizeLookup, which size and space the same items.
 */
package com.welrabex.videoderbeta.fragments.uploader.page.adapter;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.ads.utils.feed.adapter.BaseFeedAdapter;
import com.welrabex.videoderbeta.fragments.home.feed.cards.FeedSectionViewHolder;
import com.welrabex.videoderbeta.fragments.home.feed.viewholders.MediaListViewHolder;
import com.welrabex.videoderbeta.fragments.home.feed.viewholders.MediaViewHolder;
import com.welrabex.videoderbeta.fragments.home.feed.viewholders.UploaderViewHolder;
import com.welrabex.videoderbeta.fragments.uploader.page.model.UploaderPageAdapterItem;
import com.welrabex.videoderbeta.fragments.uploader.page.presenter.adapter.UploaderPageAdapterView;
import com.welrabex.videoderbeta.fragments.uploader.page.viewholder.ChannelAboutViewHolder;
import com.welrabex.videoderbeta.fragments.uploader.page.viewholder.UploaderMediaViewHolder;
import com.welrabex.videoderbeta.fragments.uploader.page.viewholder.ChannelBannerViewHolder;
import com.welrabex.videoderbeta.fragments.uploader.page.viewholder.UploaderTextViewHolder;
import com.welrabex.videoderbeta.mvp.view.adapter.SpacedFeedAdapter;
import com.norderia.ads.feed.holder.FeedViewHolder;

public abstract class
UploaderPageAdapter
        extends BaseFeedAdapter<UploaderPageAdapterItem, UploaderPageAdapterView, UploaderPageItemDecoration>
        implements SpacedFeedAdapter {

    /**
     * Each listener is kept for the adapter's lifetime and given to every new holder of its type;
     * none is checked for null here.
     */
    private ChannelBannerViewHolder.BannerShareListener headerListener;
    private UploaderMediaViewHolder.PageItemClickListener heroListener;
    private MediaViewHolder.MediaActionListener mediaListener;
    private MediaListViewHolder.ListClickListener mediaListListener;
    private UploaderViewHolder.UploaderClickListener uploaderListener;
    private FeedSectionViewHolder.SectionListener feedListener;
    private ChannelAboutViewHolder.OnShareClickListener aboutListener;

    public UploaderPageAdapter(UploaderPageAdapterView rootAdapter,
                               LinearLayoutManager linearLayoutManager,
                               UploaderPageItemDecoration itemDecoration,
                               ChannelBannerViewHolder.BannerShareListener headerListener,
                               UploaderMediaViewHolder.PageItemClickListener heroListener,
                               MediaListViewHolder.ListClickListener mediaListener,
                               MediaViewHolder.MediaActionListener mediaListClickListener,
                               UploaderViewHolder.UploaderClickListener uploaderListener,
                               FeedSectionViewHolder.SectionListener feedListener,
                               ChannelAboutViewHolder.OnShareClickListener aboutListener,
                               FeedViewHolder.FeedViewHolderHost feedViewHolderHost) {

        // feedAdLoader, which every holder below except type 10 receives, is a field of
        // BaseFeedAdapter and is not set in this class.
        super(rootAdapter, itemDecoration, linearLayoutManager, feedViewHolderHost);

        this.headerListener = headerListener;
        this.heroListener = heroListener;
        // The assignments cross the parameter names: the MediaActionListener passed as
        // mediaListClickListener goes to mediaListener (type 4 holders), and the ListClickListener
        // passed as mediaListener goes to mediaListListener (type 5 holders). Callers must match
        // these arguments by type, not by name.
        this.mediaListener = mediaListClickListener;
        this.mediaListListener = mediaListener;
        this.uploaderListener = uploaderListener;
        this.feedListener = feedListener;
        this.aboutListener = aboutListener;
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {

        // Every layout is inflated with attachToRoot false, because the RecyclerView attaches the
        // holder's view itself.
        switch (viewType) {
            // Types 1 and 2 create the same holder from the same layout; only bindItemViewHolder
            // tells them apart.
            case 1:
                return new UploaderMediaViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_uploader_page_hero_media, parent, false), feedAdLoader, heroListener);

            case 2:
                return new UploaderMediaViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_uploader_page_hero_media, parent, false), feedAdLoader, heroListener);

            case 3:
                return new FeedSectionViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_feed_section_non_constraint, parent, false), feedAdLoader, feedListener);

            case 4:
                return new MediaViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_section_media_non_constraint, parent, false), feedAdLoader, mediaListener);

            case 5:
                return new MediaListViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_section_media_list, parent, false), feedAdLoader, mediaListListener);

            case 6:
                return new UploaderViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_section_uploader, parent, false), feedAdLoader, uploaderListener);

            case 8:
                return new ChannelAboutViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_uploader_page_about, parent, false), feedAdLoader, aboutListener);

            case 9:
                return new ChannelBannerViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_uploader_page_header, parent, false), feedAdLoader, headerListener);

            // The message row is the only holder built without an ad loader or a listener.
            case 10:
                return new UploaderTextViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_uploader_page_message, parent, false));

        }

        // Any view type not listed above, such as 7, ends up here and gets null instead of a
        // holder.
        return null;
    }


    @Override
    protected void bindItemViewHolder(RecyclerView.ViewHolder viewHolder,
                                      UploaderPageAdapterItem uploaderPageAdapterItem,
                                      int pos, int viewtype) {

        // Each cast relies on createItemViewHolder having built the matching holder class for this
        // viewtype; a type added there needs a case here too. Type 7 and unknown types fall
        // through and the holder is left unbound.
        switch (viewtype) {
            // For the same holder class, type 1 shows the item's primary media and type 2 its
            // secondary media.
            case 1:
                ((UploaderMediaViewHolder) viewHolder)
                        .bind(uploaderPageAdapterItem.getPrimaryMedia());
                break;
            case 2:
                ((UploaderMediaViewHolder) viewHolder)
                        .bind(uploaderPageAdapterItem.getSecondaryMedia());
                break;
            case 4:
                ((MediaViewHolder) viewHolder)
                        .bind(uploaderPageAdapterItem.getMedia());
                break;
            // The list and uploader rows are given the inner items of their wrapper objects, not
            // the wrappers.
            case 5:
                ((MediaListViewHolder) viewHolder)
                        .bind(uploaderPageAdapterItem.getMediaList().getItems());
                break;
            case 6:
                ((UploaderViewHolder) viewHolder)
                        .bind(uploaderPageAdapterItem.getUploaderWrapper().getItems());
                break;
            // Only the section holder also receives its adapter position.
            case 3:
                ((FeedSectionViewHolder) viewHolder)
                        .bind(uploaderPageAdapterItem.getFeedItem(), pos);
                break;
            case 8:
                ((ChannelAboutViewHolder) viewHolder)
                        .bind(uploaderPageAdapterItem.getUploaderPageInfo());
                break;
            case 9:
                ((ChannelBannerViewHolder) viewHolder)
                        .bind(uploaderPageAdapterItem.getArgs());
                break;
            case 10:
                ((UploaderTextViewHolder) viewHolder)
                        .bind(uploaderPageAdapterItem.getLabel());
                break;
        }
    }


}
