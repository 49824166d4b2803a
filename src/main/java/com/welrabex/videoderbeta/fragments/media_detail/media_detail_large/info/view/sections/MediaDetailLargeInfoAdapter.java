/*
 * Base adapter for the large media detail info list. It maps integer view types to row holders and
 * binds each row from a MediaDetailLargeAdapterItem. It keeps one listener per row kind and hands
 * each to the matching holder as that holder is created. createItemViewHolder and
 * bindItemViewHolder use the same type numbers, so a new row type needs a case in both.
 */
package com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.info.view.sections;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.ads.utils.feed.adapter.BaseFeedAdapter;
import com.welrabex.videoderbeta.fragments.home.feed.viewholders.MediaViewHolder;
import com.welrabex.videoderbeta.fragments.media_detail.MediaDetailSpacer;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.presenter.adapter.info.MediaDetailLargeInfoView;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.info.view.holders.AspectRatioViewHolder;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.info.view.holders.AutoPlayViewHolder;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.info.view.holders.DownloadLinksSectionViewHolder;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.info.view.holders.ErrorViewHolder;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.info.view.holders.MediaInfoViewHolder;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.info.view.holders.TextProgressViewHolder;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.model.MediaDetailLargeAdapterItem;
import com.welrabex.videoderbeta.mvp.view.adapter.SpacedFeedAdapter;
import com.norderia.ads.feed.holder.FeedViewHolder;

public abstract class MediaDetailLargeInfoAdapter
        extends BaseFeedAdapter<MediaDetailLargeAdapterItem, MediaDetailLargeInfoView, MediaDetailSpacer> implements SpacedFeedAdapter {

    /**
     * These listeners are stored only to be passed into holder constructors; the adapter itself
     * never calls them.
     */
    private MediaInfoViewHolder.MediaInfoActions mediaAndUploaderListener;
    private DownloadLinksSectionViewHolder.DownloadLinksSectionListener downloadLinksSectionListener;
    private ErrorViewHolder.ErrorListener errorListener;
    private AutoPlayViewHolder.AutoPlayListener autoPlayStateListener;
    private AspectRatioViewHolder.AspectRatioSource upNextListener;

    /**
     * Every listener is fixed at construction; only the view can be replaced later, through
     * setAdapter.
     */
    public MediaDetailLargeInfoAdapter(MediaDetailLargeInfoView adapterView,
                                       MediaDetailSpacer spacer,
                                       LinearLayoutManager layoutManager,
                                       MediaInfoViewHolder.MediaInfoActions mediaAndUploaderListener,
                                       DownloadLinksSectionViewHolder.DownloadLinksSectionListener downloadLinksSectionListener,
                                       ErrorViewHolder.ErrorListener errorListener,
                                       AutoPlayViewHolder.AutoPlayListener autoPlayStateListener,
                                       AspectRatioViewHolder.AspectRatioSource upNextListener,
                                       FeedViewHolder.FeedViewHolderHost feedAdLoader) {
        // The base receives the view, spacer, layout manager and feed host; feedAdLoader used in
        // createItemViewHolder is the field it inherits from there.
        super(adapterView, spacer, layoutManager, feedAdLoader);
        this.mediaAndUploaderListener = mediaAndUploaderListener;
        this.downloadLinksSectionListener = downloadLinksSectionListener;
        this.errorListener = errorListener;
        this.autoPlayStateListener = autoPlayStateListener;
        this.upNextListener = upNextListener;
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Type 1 is media and uploader info, 998 the loading text, 3 a download-links section, 4
        // the autoplay toggle, 5 an error row and 6 an up-next item. Any other type yields null.
        switch (viewType) {
            case 1:
                // Each layout is inflated with attachToRoot false because the RecyclerView
                // attaches the row itself. The holder also receives the matching listener stored
                // above.
                return new MediaInfoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_media_detail_large_media_and_uploader, parent, false), feedAdLoader, mediaAndUploaderListener);
            case 998:
                return new TextProgressViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_media_detail_large_loading, parent, false));
            case 3:
                return new DownloadLinksSectionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_media_detail_large_download_links_section, parent, false), downloadLinksSectionListener, feedAdLoader);
            case 4:
                return new AutoPlayViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_media_detail_large_autoplay_state, parent, false), feedAdLoader, autoPlayStateListener);
            case 5:
                return new ErrorViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_media_detail_large_error , parent, false), errorListener, feedAdLoader);
            case 6:
                return new AspectRatioViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_media_detail_large_up_next_media, parent, false), feedAdLoader, upNextListener);
        }
        return null;
    }

    @Override
    protected void bindItemViewHolder(RecyclerView.ViewHolder holder, MediaDetailLargeAdapterItem item, int position, int viewType) {
        // Each case casts the holder to the class created for that type and binds the part of the
        // item it needs. For example, type 3 receives item.getLinksSection() and type 5 receives
        // item.getOptionItem(). Unknown types are left unbound.
        switch (viewType) {
            case 4:
                ((AutoPlayViewHolder) holder).bind(item.getToggleItem());
                break;
            case 1:
                ((MediaInfoViewHolder) holder).bind(item.getMediaItem());
                break;
            case 3:
                ((DownloadLinksSectionViewHolder) holder).bind(item.getLinksSection());
                break;
            case 998:
                ((TextProgressViewHolder) holder).bind(item.getTypedText());
                break;
            case 5:
                ((ErrorViewHolder) holder).bind(item.getOptionItem());
                break;
            case 6:
                ((MediaViewHolder) holder).bind(item.getMediaViewModel());
                break;
        }
    }


    /**
     * Replaces the inherited adapter field with another MediaDetailLargeInfoView. Nothing is
     * refreshed here, so callers must trigger any redraw themselves.
     */
    public void setAdapter(MediaDetailLargeInfoView adapter) {
        this.adapter = adapter;
    }
}
