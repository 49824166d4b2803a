/*
 * Shows a section page as a RecyclerView of three card kinds, reading every item from the
 * SectionView passed to setSectionItems. getItemViewType returns the item's own type.
 * onCreateViewHolder builds the holder for that type with a shared ThemeSettings and the matching
 * listener. onBindViewHolder casts by the item's type again to pass in the item's data. Until
 * setSectionItems is called the count is 0, so no other method reads the null holder.
 */
package com.welrabex.videoderbeta.fragments.home.feed.view.adapter.section;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.fragments.home.feed.presenter.list.section.SectionView;
import com.welrabex.videoderbeta.fragments.home.feed.model.SectionAdapterItem;
import com.welrabex.videoderbeta.fragments.home.feed.viewholders.MediaListViewHolder;
import com.welrabex.videoderbeta.fragments.home.feed.viewholders.MediaViewHolder;
import com.welrabex.videoderbeta.fragments.home.feed.viewholders.UploaderViewHolder;
import com.welrabex.videoderbeta.utils.ThemeSettings;

/**
 * Adapter for displaying items in the section page {@link SectionView}
 */
public abstract class SectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements SectionAdapterApi {

    private ThemeSettings utils;
    private SectionView sectionItems;
    private MediaViewHolder.MediaActionListener mediaNonConstraintFactory;
    private MediaListViewHolder.ListClickListener mediaListFactory;
    private UploaderViewHolder.UploaderClickListener uploaderFactory;

    public SectionAdapter(Context context, MediaViewHolder.MediaActionListener nonConstraintMediaFactory,
                          MediaListViewHolder.ListClickListener mediaListFactory,
                          UploaderViewHolder.UploaderClickListener uploaderFactory) {
        // One ThemeSettings built from the constructor's context is shared by every holder this
        // adapter creates.
        this.utils = new ThemeSettings(context);

        this.mediaNonConstraintFactory = nonConstraintMediaFactory;
        this.mediaListFactory = mediaListFactory;
        this.uploaderFactory = uploaderFactory;
    }


    /**
     * @param sectionItems section data holder
     */
    public void setSectionItems(SectionView sectionItems) {
        // No notify method is called here, so RecyclerView sees the new items only after a refresh
        // that the caller triggers.
        this.sectionItems = sectionItems;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // Types 0, 1 and 2 map to a single media card, a media list and an uploader row; any other
        // type returns null.
        switch (viewType) {
            case 0:
                return new MediaViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_section_media_non_constraint, parent, false), utils, mediaNonConstraintFactory);

            case 1:
                return new MediaListViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_section_media_list, parent, false), utils, mediaListFactory);

            case 2:
                return new UploaderViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_section_uploader, parent, false), utils, uploaderFactory);

        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The switch reads item.getType() rather than the holder's view type. Both come from the
        // same item, so the casts match the holders built in onCreateViewHolder.
        SectionAdapterItem item = sectionItems.getItem(position);

        switch (item.getType()) {
            case 0:
                ((MediaViewHolder) holder).bind(item.getMediaItem());
                break;

            case 1:
                ((MediaListViewHolder) holder).bind(item.getMediaList().getItems());
                break;

            case 2:
                ((UploaderViewHolder) holder).bind(item.getUploader().getItems());
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        SectionAdapterItem item = sectionItems.getItem(position);
        return item.getType();
    }

    @Override
    public int getItemCount() {
        return sectionItems==null ? 0 : sectionItems.getItemCount();
    }

    @Override
    public int getViewTypeCount() {
        // This matches the three types handled in onCreateViewHolder.
        return 3;
    }

    @Override
    public int getItemCount2() {
        return 0;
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
    public int getFirstVisiblePosition() {
        return 0;
    }

    @Override
    public int getLastVisiblePosition() {
        return 0;
    }
}
