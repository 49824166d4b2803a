/*
 * Shows a sites widget card: a row of up to five primary site icons with titles, a new-sites panel
 * with up to ten secondary icons, and dismiss, manage and view-all actions. The constructor finds
 * the fixed slot views by id and gives each icon its own oval ShapeDrawable background, which bind
 * later recolors per site. bind fills the slots from a HomeListPair, hides the unused ones and
 * attaches a SiteClickHandler to each visible icon. Every click ends in a SitesListener call.
 */
package com.welrabex.videoderbeta.fragments.home.feed.cards;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.appinit.config.SiteConfig;
import com.welrabex.videoderbeta.fragments.home.feed.model.HomeListPair;
import com.welrabex.videoderbeta.utils.ThemeSettings;
import com.welrabex.videoderbeta.utils.VideoderUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.kabouzeid.appthemehelper.util.ATHUtil;
import com.kabouzeid.appthemehelper.util.ColorUtil;
import com.kabouzeid.appthemehelper.util.TintHelper;

import minelio.norderia.com.internal.AppUtils;

import java.util.List;

public class SitesWidgetViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    /**
     * Five primary slots, index-aligned with iconTitles.
     */
    private SimpleDraweeView[] icons;
    private TextView[] iconTitles;
    /**
     * Ten secondary slots, index-aligned with newSiteTitles.
     */
    private SimpleDraweeView[] newSiteIcons;
    private TextView[] newSiteTitles;
    private View newSitesHouse;
    private TextView dismissView;
    private TextView manageView;
    private TextView newSitesTitle;

    private SitesListener listener;
    private ThemeSettings theme;
    private View topPad;
    public View viewAllView;

    public SitesWidgetViewHolder(View inflate, SitesListener listener, ThemeSettings theme) {
        super(inflate);
        this.listener = listener;
        this.theme = theme;

        int[] iconIds = new int[]{R.id.icon_1, R.id.icon_2, R.id.icon_3, R.id.icon_4, R.id.icon_5};
        int[] iconTitleIds = new int[]{R.id.tv_1, R.id.tv_2, R.id.tv_3, R.id.tv_4, R.id.tv_5};

        int[] newSitesIds = new int[]{R.id.new_site_icon_1, R.id.new_site_icon_2, R.id.new_site_icon_3, R.id.new_site_icon_4,
                R.id.new_site_icon_5, R.id.new_site_icon_6, R.id.new_site_icon_7, R.id.new_site_icon_8, R.id.new_site_icon_9,
                R.id.new_site_icon_10};
        int[] newSitesTitleIds = new int[]{R.id.new_site_tv_1, R.id.new_site_tv_2, R.id.new_site_tv_3, R.id.new_site_tv_4,
                R.id.new_site_tv_5, R.id.new_site_tv_6, R.id.new_site_tv_7, R.id.new_site_tv_8, R.id.new_site_tv_9,
                R.id.new_site_tv_10};

        // The loop indexes both arrays by iconIds.length, so each id array must list its icons and
        // titles in the same order and at the same length.
        icons = new SimpleDraweeView[iconIds.length];
        iconTitles = new TextView[iconTitleIds.length];
        for (int i = 0; i < iconIds.length; i++) {
            icons[i] = (SimpleDraweeView) inflate.findViewById(iconIds[i]);
            // Each icon gets its own ShapeDrawable, so recoloring one site's background in bind
            // leaves the others unchanged.
            OvalShape ovalShape = new OvalShape();
            ShapeDrawable oval = new ShapeDrawable(ovalShape);
            VideoderUtils.setBackgroundCompat(icons[i], oval);

            iconTitles[i] = (TextView) inflate.findViewById(iconTitleIds[i]);
        }

        newSiteIcons = new SimpleDraweeView[newSitesIds.length];
        newSiteTitles = new TextView[newSitesTitleIds.length];
        for (int i = 0; i < newSitesIds.length; i++) {
            newSiteIcons[i] = (SimpleDraweeView) inflate.findViewById(newSitesIds[i]);
            OvalShape ovalShape = new OvalShape();
            ShapeDrawable oval = new ShapeDrawable(ovalShape);
            VideoderUtils.setBackgroundCompat(newSiteIcons[i], oval);

            newSiteTitles[i] = (TextView) inflate.findViewById(newSitesTitleIds[i]);
        }

        newSitesHouse = inflate.findViewById(R.id.new_sites_house);
        dismissView = (TextView) inflate.findViewById(R.id.dismiss);
        manageView = (TextView) inflate.findViewById(R.id.manage_sites);
        newSitesTitle = (TextView) inflate.findViewById(R.id.new_sites_title);

        dismissView.setOnClickListener(this);
        manageView.setOnClickListener(this);

        viewAllView = inflate.findViewById(R.id.view_all);
        viewAllView.setOnClickListener(this);

        topPad = inflate.findViewById(R.id.top_pad);
        applyTheme();
    }

    private void applyTheme() {
        // The arrow uses the accent lightened once, and the view-all text lightens that color a
        // second time.
        int arrowColor = ColorUtil.lightenColor(theme.accentColor);
        TextView viewAllTV = (TextView) itemView.findViewById(R.id.view_all_tv);
        viewAllTV.setTextColor(ColorUtil.lightenColor(arrowColor));
        ImageView arrow = (ImageView) itemView.findViewById(R.id.view_all_arrow);
        TintHelper.setTint(arrow, arrowColor);
        OvalShape oval = new OvalShape();
        ShapeDrawable bg = new ShapeDrawable(oval);
        // A filled, anti-aliased circle in a theme-resolved divider color sits behind the arrow.
        bg.getPaint().setColor(ATHUtil.resolveColor(itemView.getContext(), R.attr.dividerBackgroundElevation3));
        bg.getPaint().setStyle(Paint.Style.FILL);
        bg.getPaint().setDither(true);
        bg.getPaint().setAntiAlias(true);
        arrow.setBackground(bg);
        dismissView.setTextColor(theme.accentColor);
        manageView.setTextColor(theme.accentColor);
        // View-all gets the platform's selectable-item background, so taps show touch feedback.
        itemView.findViewById(R.id.view_all).setBackground(ATHUtil.resolveDrawable(itemView.getContext(), android.R.attr.selectableItemBackground));
    }

    public void bind(HomeListPair widgetData) {
        // Only the card at adapter position 0 gets the top pad.
        topPad.setVisibility(this.getAdapterPosition() == 0 ? View.VISIBLE : View.GONE);
        List<SiteConfig> primarySites = widgetData.getPrimary();
        List<SiteConfig> secondarySites = widgetData.getSecondary();
        for (int i = 0; i < icons.length; ++i) {
            SimpleDraweeView icon = icons[i];
            TextView title = iconTitles[i];
            // Slots past the primary list's size are hidden and made unclickable. For example,
            // three primary sites leave slots 3 and 4 gone. The primary list must not be null,
            // because size() is called on it.
            if (i >= primarySites.size()) {
                icon.setClickable(false);
                icon.setVisibility(View.GONE);
                title.setVisibility(View.GONE);
            } else {
                final SiteConfig site = primarySites.get(i);
                icon.setVisibility(View.VISIBLE);
                icon.setClickable(true);
                title.setVisibility(View.VISIBLE);
                // A new handler on each bind captures the current site, so a recycled slot reports
                // the site it now shows.
                icon.setOnClickListener(new SiteClickHandler(site));
                title.setText(site.getSiteUrl());
                icon.setImageURI(site.getIconUrl());
                // This cast relies on the oval ShapeDrawable set in the constructor. Dark themes
                // use one fixed fill color. Light themes blend the site's color with white.
                // Color.parseColor throws IllegalArgumentException on a string it cannot parse.
                // With no color set, the fill is cleared to transparent.
                ShapeDrawable background = (ShapeDrawable) icon.getBackground();
                if (background != null) {
                    if (theme.isDark) {
                        background.getPaint().setColor(0xff212121);
                    } else {
                        if (!TextUtils.isEmpty(site.getPrimaryIconColor())) {
                            background.getPaint().setColor(VideoderUtils.blendWithWhite(Color.parseColor(site.getPrimaryIconColor()), 0.885f));
                        } else {
                            background.getPaint().setColor(Color.TRANSPARENT);
                        }
                    }
                }
            }
        }

        // The panel appears only for a non-empty secondary list. One site uses a singular string,
        // and more use a string formatted with the count.
        if (!VideoderUtils.isNullOrEmpty(secondarySites)) {
            newSitesHouse.setVisibility(View.VISIBLE);
            newSitesTitle.setText(secondarySites.size() == 1
                    ? itemView.getContext().getString(R.string.new_site_supported)
                    : itemView.getContext().getString(R.string.new_sites_supported, secondarySites.size()));

            // The column count is the screen width divided by 33 dp, truncated. toShow keeps two
            // columns spare, is capped by the list size and the ten slots, and never drops below
            // 0. For example, a width ratio of 10.9 truncates to 10 columns, so 12 secondary sites
            // give min(8, 12, 10) = 8.
            int colums = (int) (AppUtils.getScreenWidth(itemView.getContext()) / AppUtils.dpToPx(33.0F));
            int toShow = Math.max(0, Math.min(colums - 2, Math.min(secondarySites.size(), newSiteIcons.length)));
            // Every slot is reset first, so slots that were shown on an earlier bind but fall
            // beyond toShow stay hidden.
            for (int i = 0; i < newSiteIcons.length; i++) {
                newSiteIcons[i].setVisibility(View.GONE);
                newSiteTitles[i].setVisibility(View.GONE);
                newSiteIcons[i].setClickable(false);
            }
            for (int i = 0; i < toShow; i++) {
                final SiteConfig site = secondarySites.get(i);

                // A site with an age limit of 18 or more is skipped and its slot stays hidden.
                // Later sites keep their own index, so the visible icons can have gaps.
                if (site.getAgeLimit() >= 18) {
                    continue;
                }

                SimpleDraweeView icon = newSiteIcons[i];
                TextView title = newSiteTitles[i];
                icon.setVisibility(View.VISIBLE);
                title.setVisibility(View.VISIBLE);
                icon.setClickable(true);
                icon.setOnClickListener(new SiteClickHandler(site));
                title.setText(site.getSiteUrl());
                icon.setImageURI(site.getIconUrl());
                // The same recoloring as the primary row: a fixed color on dark themes, the site's
                // color blended with white on light themes, and transparent when no color is set.
                ShapeDrawable background = (ShapeDrawable) icon.getBackground();
                if (background != null) {
                    if (theme.isDark) {
                        background.getPaint().setColor(0xff212121);
                    } else {
                        if (!TextUtils.isEmpty(site.getPrimaryIconColor())) {
                            background.getPaint().setColor(VideoderUtils.blendWithWhite(Color.parseColor(site.getPrimaryIconColor()), 0.885f));
                        } else {
                            background.getPaint().setColor(Color.TRANSPARENT);
                        }
                    }
                }
            }
        } else {
            newSitesHouse.setVisibility(View.GONE);
        }
    }

    /**
     * Holds one SiteConfig so that each icon's click reports the site bound to it. With no
     * listener, the click is dropped.
     */
    private class SiteClickHandler implements View.OnClickListener {
        private SiteConfig site;

        public SiteClickHandler(SiteConfig site) {
            this.site = site;
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                listener.onSiteClick(site);
            }
        }
    }

    /**
     * Only the manage, dismiss and view-all views use this holder as their click listener. Site
     * icons use their own SiteClickHandler.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.manage_sites:
                if (listener != null) {
                    listener.onManageSites();
                }
                break;

            case R.id.dismiss:
                if (listener != null) {
                    listener.onDismiss();
                }
                break;

            case R.id.view_all:
                if (listener != null) {
                    listener.onViewAll();
                }
                break;
        }
    }

    /**
     * onSiteClick fires for any visible primary or secondary icon. The other three methods fire
     * from the action views.
     */
    public interface SitesListener {
        void onViewAll();

        void onSiteClick(SiteConfig siteConfig);

        void onDismiss();

        void onManageSites();
    }
}
