/*
 * Feeds a RecyclerView with site tiles from a SitesDataProvider and adds a long-press edit mode
 * for reordering and removing them. A drag start through onCheckCanStartDrag turns edit mode on
 * and tells the listener. setEditMode redraws every row, and each SiteViewHolder.bind reads the
 * shared editMode flag to choose between a wobbling icon with a remove button and a plain
 * clickable tile. A data observer registered in the constructor leaves edit mode once the model
 * reports a single site. Subclasses add view types beyond the site tile, which is the only layout
 * this class inflates.
 */
package com.welrabex.videoderbeta.fragments.browser.sites.view.adapter;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.appinit.config.SiteConfig;
import com.welrabex.videoderbeta.fragments.browser.sites.view.data.SitesDataProvider;
import com.welrabex.videoderbeta.fragments.browser.window.support.config.ConfigHolder;
import com.welrabex.videoderbeta.mvp.view.adapter.FeedAdapter;
import com.welrabex.videoderbeta.ui.customviews.CircleView;
import com.welrabex.videoderbeta.utils.VideoderUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.h6ah4i.android.widget.advrecyclerviewcustom.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerviewcustom.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerviewcustom.utils.AbstractDraggableItemViewHolder;
import com.kabouzeid.appthemehelper.ThemeStore;

/**
 * Any position that reaches this class's onBindViewHolder as a SiteViewHolder must hold a site,
 * since bind reads model.getItem(position).getSite().
 */
abstract class BaseSitesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements DraggableItemAdapter<RecyclerView.ViewHolder>,FeedAdapter {
    /**
     * Callbacks from tiles: a tap outside edit mode, a drag start that enters edit mode, and the
     * remove button shown during edit mode.
     */
    public interface SiteClickListener {
        void onSiteClicked(SiteConfig siteConfig);

        void onEditRequested();

        void onSiteRemoveRequested(SiteConfig siteConfig);
    }

    /**
     * Every bind reads this flag. A drag start sets it directly without a redraw, while
     * setEditMode also notifies all rows.
     */
    protected boolean editMode = false;
    private SiteClickListener listener;
    /**
     * Runs on every full data change, including the one fired by setEditMode itself. That nested
     * call finds editMode already false and returns, so it does not loop.
     */
    private RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            // Acts only when a model exists, it reports a single site and edit mode is on, so the
            // last remaining tile drops its remove button.
            if (model == null || !model.hasSingleSite() || !editMode)
                return;

            editMode = false;
            setEditMode(false);
        }
    };
    protected boolean isDarkTheme = false;
    protected Context context;
    protected SitesDataProvider model;

    public BaseSitesAdapter(Context context, SiteClickListener listener, SitesDataProvider model) {
        this.context = context;
        this.listener = listener;
        this.model = model;
        // The theme is read once here, so a later theme change shows only in a new adapter.
        this.isDarkTheme = ThemeStore.isDark(context);
        // Stable ids let the drag library and item animator follow tiles by model id as they move,
        // so getItemId needs a distinct id per row.
        this.setHasStableIds(true);
        registerAdapterDataObserver(dataObserver);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_browser_bookmark, parent, false);
        return new SiteViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SiteViewHolder) {
            SiteViewHolder siteViewHolder = (SiteViewHolder) holder;
            // Only site holders are bound here; other holder kinds are left to subclasses.
            siteViewHolder.bind(model.getItem(position).getSite());
        }
    }

    @Override
    public int getItemCount() {
        // Counts sites only; SitesAdapter overrides this to count every row kind.
        return model.countSites();
    }

    @Override
    public long getItemId(int position) {
        return model.getItemId(position);
    }

    @Override
    public ItemDraggableRange onGetItemDraggableRange(RecyclerView.ViewHolder viewHolder, int position) {
        // No range is given here; SitesAdapter supplies one limited to the site span.
        return null;
    }

    @Override
    public boolean onCheckCanStartDrag(RecyclerView.ViewHolder holder, int  index, int x, int y) {
        boolean handled = false;
        if (model.isSite(index)) {
            listener.onEditRequested();
            handled = true;
            editMode = true;
        }
        return handled;
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * Redraws every row so each bind adds or drops the remove button and wobble; this also
     * triggers dataObserver.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    protected class SiteViewHolder extends AbstractDraggableItemViewHolder {
        protected CircleView circleView;
        protected ImageView removeButton;
        protected TextView titleView;
        protected View iconContainer;
        protected SimpleDraweeView iconView;
        protected ObjectAnimator rotateAnimator;
        protected View root;

        SiteViewHolder(View itemView) {
            super(itemView);
            root = itemView;
            iconContainer = itemView.findViewById(R.id.icon_container);
            removeButton = (ImageView) itemView.findViewById(R.id.remove_bookmark);
            titleView = (TextView) itemView.findViewById(R.id.text);
            circleView = (CircleView) itemView.findViewById(R.id.circle_view);
            iconView = (SimpleDraweeView) itemView.findViewById(R.id.icon);
        }

        void bind(final ConfigHolder configHolder) {
            final SiteConfig site = configHolder.getConfig();
            // Holders are reused, so any wobble from a previous row is cancelled and the rotation
            // reset before rebinding.
            stopAnimation();

            titleView.setText(site.getDisplayName());
            if(site.getIconUrl() != null) {
                iconView.setImageURI(site.getIconUrl());
            } else {
                iconView.setImageURI((Uri) null);
            }

            // Dark theme uses one fixed fill. Otherwise the site's color string, parsed by
            // Color.parseColor and blended toward white with factor 0.885, fills the circle, and
            // an empty or null color leaves it transparent.
            if (isDarkTheme) {
                circleView.setFillColor(-14606047);
            }else if(!TextUtils.isEmpty(site.getPrimaryIconColor())){
                circleView.setFillColor(VideoderUtils.blendWithWhite(Color.parseColor(site.getPrimaryIconColor()),0.885f));
            } else {
                circleView.setFillColor(Color.TRANSPARENT);
            }

            removeButton.setOnClickListener(v -> onRemoveClicked(site, v));

            if (editMode) {
                removeButton.setVisibility(View.VISIBLE);
                // Neighbouring positions start at opposite angles, so adjacent tiles tilt out of
                // step: position 4 swings from -3 to 3 degrees while position 5 swings from 3 to
                // -3.
                if ((getAdapterPosition() % 2) == 0) {
                    rotateAnimator = ObjectAnimator.ofFloat(iconContainer, "rotation", -3.0f, 3.0f);
                } else {
                    rotateAnimator = ObjectAnimator.ofFloat(iconContainer, "rotation", 3.0f, -3.0f);
                }
                // With REVERSE and INFINITE repeat the icon swings back and forth every 130 ms
                // until stopAnimation cancels it.
                rotateAnimator.setRepeatMode(ValueAnimator.REVERSE);
                rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
                rotateAnimator.setDuration(130);
                rotateAnimator.start();
                // In edit mode a tap on the tile does nothing; only the remove button reacts.
                root.setOnClickListener(null);
            } else {
                removeButton.setVisibility(View.GONE);
                iconContainer.setRotation(0.0f);
                root.setOnClickListener(v -> onItemClicked(site, v));
            }
        }

        private void onRemoveClicked(SiteConfig site, View v) {
            listener.onSiteRemoveRequested(site);
        }

        private void onItemClicked(SiteConfig site, View v) {
            listener.onSiteClicked(site);
        }

        /**
         * SitesAdapter also calls this when it styles a holder as the add-sites tile.
         */
        public void stopAnimation() {
            if (rotateAnimator != null) {
                rotateAnimator.cancel();
                rotateAnimator = null;
            }
            iconContainer.setRotation(0);
        }
    }
}
