/*
 * Shows one subscribed channel as a thumbnail, with a new-content dot in the accent color and an
 * optional end spacer. Taps are forwarded as adapter positions to a ChannelClickListener. The
 * placeholder and dot color are set once in the constructor; bind only updates the image, the
 * dot's visibility and the spacer.
 */
package com.welrabex.videoderbeta.fragments.home.feed.subscriptionstrip.holder;

import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.utils.ThemeSettings;
import com.facebook.drawee.view.SimpleDraweeView;
import com.kabouzeid.appthemehelper.util.ATHUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import minelio.norderia.com.internal.api.yt_api.impl.feeds.model.result.SubscribedChannel;

public class SubscriptionChannelViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private SimpleDraweeView thumbnail;
    private CircleImageView indicator;
    private View endPad;
    private ChannelClickListener clickListener;

    public SubscriptionChannelViewHolder(View itemView, ThemeSettings theme, ChannelClickListener clickListener) {
        super(itemView);
        this.clickListener = clickListener;

        thumbnail = itemView.findViewById(R.id.thumbnail);
        // A theme-resolved color fills the thumbnail until the image loads.
        thumbnail.getHierarchy().setPlaceholderImage(new ColorDrawable(ATHUtil.resolveColor(itemView.getContext(), R.attr.dividerBackgroundElevation2)));
        indicator = itemView.findViewById(R.id.indic);
        endPad = itemView.findViewById(R.id.end_pad);
        itemView.setOnClickListener(this);

        applyTheme(theme);
    }

    public void bind(SubscribedChannel channel, boolean lastItem) {
        thumbnail.setImageURI(channel.getChannelInfo().getThumbnailUrl());
        // The dot is shown only for channels that report new content. The end spacer is shown only
        // for the strip's last item, as decided by the adapter.
        indicator.setVisibility(channel.hasNewContent() ? View.VISIBLE : View.GONE);
        endPad.setVisibility(lastItem ? View.VISIBLE : View.GONE);
    }

    private void applyTheme(ThemeSettings theme) {
        indicator.setImageDrawable(new ColorDrawable(theme.accentColor));
    }

    @Override
    public void onClick(View v) {
        // getAdapterPosition returns -1 while the holder is detached from the data or an update is
        // pending, so such taps are dropped. Taps are also dropped when no listener was given.
        if (v.equals(itemView) && clickListener != null && getAdapterPosition() >= 0)
            clickListener.onChannelClick(getAdapterPosition());
    }

    /**
     * Receives the adapter position of the tapped channel, never a negative one.
     */
    public interface ChannelClickListener {
        void onChannelClick(int position);
    }
}
