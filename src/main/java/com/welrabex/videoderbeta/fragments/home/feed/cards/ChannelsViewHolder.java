/*
 * Shows a horizontal strip of subscribed channels inside a feed list, with a themed view-all
 * button at the side. The constructor sets up the strip once per holder: a horizontal
 * LinearLayoutManager, a SubscriptionStripAdapter and spacing decoration. bind swaps in a new
 * SubscriptionStripModel on each reuse and links the model back to the same adapter. Clicks on the
 * view-all button go to the ChannelsListener, while channel clicks go to the listener handed to
 * the adapter.
 */
package com.welrabex.videoderbeta.fragments.home.feed.cards;

import android.graphics.drawable.GradientDrawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.kabouzeid.appthemehelper.util.EdgeGlowUtil;
import com.kabouzeid.appthemehelper.util.TintHelper;
import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.fragments.home.feed.model.AdapterItem;
import com.welrabex.videoderbeta.fragments.home.feed.subscriptions.SubscriptionStripModel;
import com.welrabex.videoderbeta.fragments.home.feed.subscriptionstrip.SubscriptionStripAdapter;
import com.welrabex.videoderbeta.fragments.home.feed.subscriptionstrip.holder.SubscriptionChannelViewHolder;
import com.welrabex.videoderbeta.ui.animation.GridSpacingDecoration;
import com.welrabex.videoderbeta.utils.ThemeSettings;
import com.welrabex.videoderbeta.utils.VideoderUtils;

import minelio.norderia.com.internal.AppUtils;

public class ChannelsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private SubscriptionStripAdapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView channelsList;
    private ChannelsListener listener;
    private ImageView viewAllChannels;
    /**
     * Top padding in pixels (3 dp), also used at the bottom when the separator is hidden.
     */
    private int verticalPadding;
    private View separator;
    /**
     * Bottom padding in pixels (16 dp), used only when the separator is shown.
     */
    private int bottomPadding;

    public ChannelsViewHolder(View root, ThemeSettings theme,
                              SubscriptionChannelViewHolder.ChannelClickListener channelClickListener,
                              ChannelsListener listener) {
        super(root);
        this.listener = listener;
        viewAllChannels = (ImageView) root.findViewById(R.id.view_all_channels);
        channelsList = (RecyclerView) root.findViewById(R.id.recycler_view);
        separator = root.findViewById(R.id.sep);

        layoutManager = new LinearLayoutManager(root.getContext(), LinearLayoutManager.HORIZONTAL, false);

        channelsList.setLayoutManager(layoutManager);
        adapter = new SubscriptionStripAdapter(theme, channelClickListener);
        channelsList.setAdapter(adapter);
        // Puts 16 dp of spacing between channels, mirrored when the layout is right-to-left.
        channelsList.addItemDecoration(new GridSpacingDecoration(VideoderUtils.isRtlLayout(root.getContext())
                , AppUtils.dpToPx(16.0F)));

        viewAllChannels.setOnClickListener(this);

        verticalPadding = AppUtils.dpToPx(3.0F);
        bottomPadding = AppUtils.dpToPx(16.0F);
        applyTheme(theme);
    }

    public void bind(SubscriptionStripModel subscriptions, @Nullable AdapterItem item) {
        adapter.setItems(subscriptions);
        // The link runs both ways: the adapter gets the items, and the model keeps a reference to
        // this holder's adapter.
        subscriptions.setAdapter(adapter);
        // A recycled holder would otherwise keep the horizontal scroll offset of the strip it
        // showed before.
        channelsList.scrollToPosition(0);

        // For an item of type 2, the separator is hidden and the padding is 3 dp top and bottom.
        // For any other type, or a null item, the separator shows and the bottom padding grows to
        // 16 dp.
        if (item != null && item.getType() == 2) {
            separator.setVisibility(View.GONE);
            itemView.setPadding(0, verticalPadding, 0, verticalPadding);
        } else {
            separator.setVisibility(View.VISIBLE);
            itemView.setPadding(0, verticalPadding, 0, bottomPadding);
        }
    }

    private void applyTheme(ThemeSettings theme) {
        EdgeGlowUtil.setEdgeGlowColor(channelsList, theme.primaryColor);
        TintHelper.setTint(viewAllChannels, theme.accentColor);

        // The fill fades along the bottom-to-top axis from an opaque color to a fully transparent
        // end. theme.isDark picks between a dark and a white set of colors.
        GradientDrawable grad = new GradientDrawable(
                GradientDrawable.Orientation.BOTTOM_TOP,
                theme.isDark ?
                        new int[]{0xff212121, 0xcc212121, 0xff212121 & 0x00ffffff}
                        : new int[]{0xffffffff, 0xccffffff, 0xffffff & 0x00ffffff});
        grad.setCornerRadius(0f);
        VideoderUtils.setBackgroundCompat(viewAllChannels, grad);

    }

    @Override
    public void onClick(View v) {
        // Checking the listener as well as the id means that with no listener the click is simply
        // dropped.
        if (v.getId() == R.id.view_all_channels && listener != null) {
            listener.onViewAllChannels();
        }
    }

    public interface ChannelsListener {
        void onViewAllChannels();
    }
}
