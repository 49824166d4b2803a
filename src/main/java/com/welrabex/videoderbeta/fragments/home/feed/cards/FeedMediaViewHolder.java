/*
 * Binds a media card through the uploader-page holder, then also reveals its top spacer when the
 * adapter item has type 10.
 */
package com.welrabex.videoderbeta.fragments.home.feed.cards;

import android.support.annotation.Nullable;
import android.view.View;

import com.welrabex.videoderbeta.fragments.home.feed.model.AdapterItem;
import com.welrabex.videoderbeta.fragments.home.feed.model.MediaViewModel;
import com.welrabex.videoderbeta.fragments.uploader.page.viewholder.UploaderMediaViewHolder;
import com.welrabex.videoderbeta.utils.ThemeSettings;

public class FeedMediaViewHolder extends UploaderMediaViewHolder {
    public FeedMediaViewHolder(View itemView, ThemeSettings theme, PageItemClickListener clickListener) {
        super(itemView, theme, clickListener);
    }

    public void bind(MediaViewModel vm, @Nullable AdapterItem item) {
        super.bind(vm);
        // This branch only ever shows the spacer. A null item or any other type leaves its
        // visibility as super.bind left it.
        if (item != null && item.getType() == 10) {
            topPad.setVisibility(View.VISIBLE);
        }
    }
}
