/*
 * Extends the site grid with the other row kinds a SitesDataProvider mixes in: a header, padding,
 * a request-site row, feed ads and an add-sites tile, each picked by the integer type the provider
 * reports for a position. onCreateViewHolder and onBindViewHolder branch on that type. Site tiles
 * (type 1) and the add-sites tile (type 5) both use the base SiteViewHolder. Dragging is limited
 * to the span the provider reports for sites, and moves are passed to the provider.
 */
package com.welrabex.videoderbeta.fragments.browser.sites.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.folderpicker.adapter.PaddingViewHolder;
import com.welrabex.videoderbeta.fragments.browser.sites.view.data.SitesDataProvider;
import com.welrabex.videoderbeta.utils.VideoderUtils;
import com.norderia.ads.feed.holder.FeedViewHolder;
import com.norderia.ads.fetch.core.model.ad.BaseAd;
import com.h6ah4i.android.widget.advrecyclerviewcustom.draggable.ItemDraggableRange;
import com.kabouzeid.appthemehelper.ThemeStore;
import com.kabouzeid.appthemehelper.util.ATHUtil;
import com.kabouzeid.appthemehelper.util.TintHelper;
import minelio.norderia.com.internal.AppUtils;

public class SitesAdapter extends BaseSitesAdapter {
    /**
     * Adds the add-sites tap to the base callbacks; one object serves as both listeners.
     */
    public interface SitesHeaderListener extends SiteClickListener {
        void onAddSitesClicked();
    }

    private int accentColor;
    private int tertiaryTextColor;
    private SitesHeaderListener headerListener;
    private FeedViewHolder.FeedViewHolderHost adListener;


    public SitesAdapter(Context context, SitesHeaderListener listener, FeedViewHolder.FeedViewHolderHost adListener, SitesDataProvider model) {
        super(context, listener, model);
        this.headerListener = listener;
        // Both colors are resolved once from the theme at construction.
        this.tertiaryTextColor = ATHUtil.resolveColor(context, android.R.attr.textColorTertiary);
        this.accentColor = ThemeStore.accentColor(context);
        this.adListener = adListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Types 1 and 5, and any type not listed here, fall through to the base bookmark tile
        // holder.
        if (viewType == 2) {
            View view = LayoutInflater.from(context).inflate(R.layout.pad, parent, false);
            return new PaddingViewHolder(view);
        } else if (viewType == 0) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_sites_header, parent, false);
            return new HeaderViewHolder(view);
        } else if (viewType == 3) {
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.item_browser_index_request_site, parent, false);
            return new RequestSiteViewHolder(view);
        }else if(viewType == 4){
            return VideoderUtils.createFeedViewHolder(parent,adListener);
        }
        else {
            return super.onCreateViewHolder(parent, viewType);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Types come straight from the provider, for example 1 for a site and 4 for an ad, as
        // SiteItem sets them.
        return model.getItemType(position);
    }

    @Override
    public int getItemCount() {
        // Counts every row kind, unlike the base class, which counts only sites.
        return model.getItemCount();
    }

    @Override
    public long getItemId(int position) {
        return model.getItemId(position);
    }

    @Override
    public ItemDraggableRange onGetItemDraggableRange(RecyclerView.ViewHolder viewHolder, int position) {
        // When sites exist, drags stay within the provider's site span, so a tile cannot be
        // dropped among header, padding or ad rows; with no sites no range is returned.
        if(model.countSites() > 0) {
            return new ItemDraggableRange(model.findSitesStart(),model.findSitesEnd());
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Restores the plain site look, with tertiary title color and an unrotated, untinted icon,
        // before the base bind fills in the site data.
        if (holder.getItemViewType() == 1) {
            ((SiteViewHolder) holder).titleView.setTextColor(tertiaryTextColor);
            ((SiteViewHolder) holder).iconView.setRotation(0.0f);
            TintHelper.clearTint(((SiteViewHolder) holder).iconView);
            super.onBindViewHolder(holder, position);
        } else if (holder.getItemViewType() == 5) {
            SiteViewHolder siteViewHolder = (SiteViewHolder) holder;
            // The add-sites tile reuses the site holder: a fixed fill in dark theme or the theme's
            // elevation color otherwise, an accent title, the close icon turned 45 degrees, no
            // remove button and no wobble.
            siteViewHolder.circleView.setFillColor(isDarkTheme?-14606047:ATHUtil.resolveColor(context,R.attr.colorBackgroundElevation1));
            siteViewHolder.titleView.setText(context.getString(R.string.add_sites));
            siteViewHolder.titleView.setTextColor(accentColor);
            siteViewHolder.removeButton.setVisibility(View.GONE);
            siteViewHolder.iconView.setImageResource(R.drawable.ic_action_close);
            siteViewHolder.iconView.setRotation(45.0f);
            siteViewHolder.stopAnimation();
            TintHelper.setTint(siteViewHolder.iconView,ATHUtil.resolveColor(context,android.R.attr.textColorPrimary));
            // The tap goes to onAddSitesClicked on every bind, so this tile ignores edit mode.
            holder.itemView.setOnClickListener(this::onAddSitesClicked);
        } else if (holder.getItemViewType() == 2) {
            ((PaddingViewHolder) holder).setHeight(AppUtils.dpToPx(20.0F));
        } else if (holder.getItemViewType() == 0) {
            ((HeaderViewHolder) holder).reset();
        } else if (holder.getItemViewType() == 3) {
            ((RequestSiteViewHolder) holder).reset();
        } else if (holder.getItemViewType() == 4) {
            // An ad row with no ad loaded stays in its position but is set GONE.
            BaseAd ad = model.getItem(position).getAd();
            if(ad != null) {
                holder.itemView.setVisibility(View.VISIBLE);
                ((FeedViewHolder)holder).bind(ad);
            }else{
                holder.itemView.setVisibility(View.GONE);
            }
        }
    }

    private void onAddSitesClicked(View v) {
        headerListener.onAddSitesClicked();
    }

    /**
     * The header view is inflated hidden and is never made visible by this code.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder {

        HeaderViewHolder(View view) {
            super(view);
            view.setVisibility(View.GONE);
        }

        void reset() {

        }
    }

    private class RequestSiteViewHolder extends RecyclerView.ViewHolder {
        RequestSiteViewHolder(View view) {
            super(view);
            TextView textView = (TextView) view.findViewById(R.id.request_site_support);
            textView.setTextColor(accentColor);
        }

        void reset() {

        }
    }

    @Override
    public void onMoveItem(int dragIndex, int dropIndex) {
        // A drop at its own index is ignored; otherwise the provider reorders its data.
        if(dragIndex == dropIndex)
            return;
        model.moveItem(dragIndex,dropIndex);
    }

    @Override
    public void scrollToPosition(int position) {

    }

    @Override
    public int getFirstVisiblePosition() {
        return 0;
    }

    @Override
    public int getLastVisiblePosition() {
        return 0;
    }

    @Override
    public View getViewAt(int i) {
        return null;
    }

    @Override
    public int getVisibleItemCount() {
        return 0;
    }

    @Override
    public int getItemCount2() {
        return 0;
    }
}
