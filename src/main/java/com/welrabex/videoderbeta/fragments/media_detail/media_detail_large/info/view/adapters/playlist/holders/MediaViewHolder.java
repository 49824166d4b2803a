/*
 * Playlist variant of the feed media row. It adds a selector area that reports taps by adapter
 * position. For playlist view models, items already in the playlist get an accent dot and an
 * elevated background, and their selector stops taking taps.
 */
package com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.info.view.adapters.playlist.holders;

import android.view.View;

import com.kabouzeid.appthemehelper.util.ATHUtil;
import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.fragments.home.feed.model.MediaViewModel;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.info.view.viewmodels.MediaDetailPlaylistMediaViewModel;
import com.welrabex.videoderbeta.ui.customviews.CircleView;
import com.welrabex.videoderbeta.utils.ThemeSettings;

public class MediaViewHolder extends com.welrabex.videoderbeta.fragments.home.feed.viewholders.MediaViewHolder {
    private CircleView selectedDot;
    private View selectorView;
    /**
     * Resolved once from the theme in the constructor and reused on every bind for rows that are
     * in the playlist.
     */
    private int backgroundColor;

    public MediaViewHolder(View view, ThemeSettings themeSettings, com.welrabex.videoderbeta.fragments.home.feed.viewholders.MediaViewHolder.MediaActionListener listener) {
        super(view, themeSettings, listener);
        selectedDot = (CircleView) view.findViewById(R.id.selected_dot);
        selectorView = view.findViewById(R.id.selector);
        selectorView.setOnClickListener(this);
        applyTheme(themeSettings);
    }

    private void applyTheme(ThemeSettings themeSettings) {
        backgroundColor = ATHUtil.resolveColor(itemView.getContext(), R.attr.colorBackgroundElevation0);
        selectedDot.setFillColor(themeSettings.accentColor);
    }

    @Override
    public void bind(MediaViewModel model) {
        super.bind(model);
        // The long-click listener is set or cleared on every bind, since holders are recycled and
        // would otherwise keep the previous item's setting.
        if (model.getMedia().getInfo().isLongClickDisabled()) {
            selectorView.setOnLongClickListener(null);
        } else {
            selectorView.setOnLongClickListener(longClickListener);
        }
        if (model instanceof MediaDetailPlaylistMediaViewModel) {
            MediaDetailPlaylistMediaViewModel dashMediaViewModel = (MediaDetailPlaylistMediaViewModel) model;
            selectedDot.setVisibility(dashMediaViewModel.isInPlaylist() ? View.VISIBLE : View.GONE);
            // Colour 0 clears the background for items not in the playlist, undoing a colour a
            // recycled holder may still carry.
            itemView.setBackgroundColor(dashMediaViewModel.isInPlaylist() ? backgroundColor : 0);
            selectorView.setClickable(!dashMediaViewModel.isInPlaylist());
            // Scale is reset to 1 and the row's own click listener removed, so only the selector
            // reacts to taps and no earlier scaling stays visible.
            itemView.setScaleX(1.0f);
            itemView.setScaleY(1.0f);
            itemView.setOnClickListener(null);
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.selector:
                if (clickListener != null) {
                    // getAdapterPosition is negative (RecyclerView.NO_POSITION) while the row is
                    // being removed or not yet laid out, so such taps are dropped.
                    if (getAdapterPosition() >= 0) {
                        clickListener.onItemClick(getAdapterPosition());
                    }
                }
                break;
        }
    }

}
