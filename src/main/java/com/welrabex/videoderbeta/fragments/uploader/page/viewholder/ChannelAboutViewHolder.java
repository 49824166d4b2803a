/*
 * Binds the channel "about" row of a list: avatar, follower line, subscribe button, description
 * with linkified URLs, three title/value stat pairs and a column of tappable external links. The
 * constructor looks up every view once and applies theme colours. bind then refills them from
 * UploaderPageInfo each time the holder is reused, so it resets text and visibility on every call
 * and clears the links container before adding rows. Share taps go to OnShareClickListener. Link
 * taps go through LinkClickListener, which acts only when the view's context is a MainView.
 */
package com.welrabex.videoderbeta.fragments.uploader.page.viewholder;

import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.base.MainView;
import com.welrabex.videoderbeta.fragments.uploader.page.model.UploaderPageInfo;
import com.welrabex.videoderbeta.ui.animation.UrlLinkMovementMethod;
import com.welrabex.videoderbeta.ui.customviews.subscribe.YTSubscribeButton;
import com.welrabex.videoderbeta.utils.ThemeSettings;
import com.welrabex.videoderbeta.utils.VideoderUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.kabouzeid.appthemehelper.util.ATHUtil;
import com.kabouzeid.appthemehelper.util.ColorUtil;
import com.kabouzeid.appthemehelper.util.TintHelper;

import minelio.norderia.com.internal.AppUtils;
import minelio.norderia.com.internal.api.yt_api.impl.channel_details.model.ChannelAbout;
import minelio.norderia.com.internal.api.yt_api.impl.channel_details.model.tab.ChannelAboutLink;
import minelio.norderia.com.internal.api.yt_api.impl.subscribe.model.SubscribeArgument;
import minelio.norderia.com.internal.libs.text.StringUtils;
import minelio.norderia.com.internal.model.StringKeyValue;
import minelio.norderia.com.internal.model.Uploader;

import java.text.NumberFormat;
import java.util.List;

public class ChannelAboutViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private SimpleDraweeView thumbnail;
    /**
     * Follower line under the avatar; distinct from subsCount, which is the value half of the
     * subscribers stat pair.
     */
    private TextView subscribersCount;
    private TextView description;

    private TextView subsTitle;
    private TextView subsCount;
    private TextView viewsTitle;
    private TextView viewsCount;
    private TextView joinedTitle;
    private TextView joinedValue;
    /**
     * Container for the external-link rows; addLinks empties and rebuilds it on every bind.
     */
    private LinearLayout linksHouse;
    private OnShareClickListener shareListener;

    private YTSubscribeButton subscribeButton;
    private ThemeSettings colors;
    private View separator;

    /**
     * Created once per holder and used only when the uploader has no preformatted follower string.
     */
    private NumberFormat numberFormat;

    public ChannelAboutViewHolder(View itemView, ThemeSettings colors, OnShareClickListener shareListener) {
        super(itemView);
        this.shareListener = shareListener;
        this.colors = colors;

        // Uses the default locale, so 1234567 prints as "1,234,567" under a US English locale.
        numberFormat = NumberFormat.getInstance();
        thumbnail = (SimpleDraweeView) itemView.findViewById(R.id.thumbnail);
        // Shown as a flat colour while the avatar image is still loading or if it has no URL.
        thumbnail.getHierarchy().setPlaceholderImage(new ColorDrawable(ATHUtil.resolveColor(itemView.getContext(), R.attr.colorBackgroundElevation2)));
        subscribersCount = (TextView) itemView.findViewById(R.id.subscribers_count);
        description = (TextView) itemView.findViewById(R.id.description);

        subsTitle = (TextView) itemView.findViewById(R.id.subs_title);
        subsCount = (TextView) itemView.findViewById(R.id.subs_count);
        viewsTitle = (TextView) itemView.findViewById(R.id.views_title);
        viewsCount = (TextView) itemView.findViewById(R.id.views_count);
        joinedTitle = (TextView) itemView.findViewById(R.id.joined_title);
        joinedValue = (TextView) itemView.findViewById(R.id.joined_value);
        linksHouse = (LinearLayout) itemView.findViewById(R.id.links_house);
        subscribeButton = (YTSubscribeButton) itemView.findViewById(R.id.subscribe_button);
        separator = itemView.findViewById(R.id.sep_a);

        // Only the share view is routed to this holder's onClick, which dispatches on the view id.
        itemView.findViewById(R.id.share).setOnClickListener(this);

        applyTheme(colors);
    }

    private void applyTheme(ThemeSettings colors) {
        subsTitle.setTextColor(colors.accentColor);
        viewsTitle.setTextColor(colors.accentColor);
        joinedTitle.setTextColor(colors.accentColor);
        ((TextView) itemView.findViewById(R.id.links_title)).setTextColor(colors.accentColor);

        // isColorLight is true for a light elevated surface, which then gets the dark grey tint; a
        // dark surface gets the near-white one, keeping the share icon visible in both themes.
        boolean elevatedItemDark = ColorUtil.isColorLight(ATHUtil.resolveColor(itemView.getContext(), R.attr.dividerBackgroundElevation2));
        int color = elevatedItemDark ? 0xFF515151 : 0xFFFBFBFB;

        TintHelper.setTint((ImageView) itemView.findViewById(R.id.share), color);
        description.setLinkTextColor(colors.accentColor);
    }

    public void bind(UploaderPageInfo uploaderPageInfo) {
        ChannelAbout about = uploaderPageInfo.getChannelAbout();
        Uploader uploader = uploaderPageInfo.getUploader();

        thumbnail.setImageURI(uploader.getThumbnailMediumResUrl());

        SubscribeArgument subscribeArgument = new SubscribeArgument();
        subscribeArgument.setData(uploader.getSubscribeData());
        subscribeArgument.setChannelName(uploader.getTitle());
        subscribeArgument.setChannelUrl(uploader.getWebPageUrl());
        // The button receives both the numeric count and the preformatted string, plus the channel
        // data, name and URL packed into the argument above.
        subscribeButton.setSubscription(uploader.isFollowed(), uploader.getFollowersCount(), uploader.getFollowersCountString(), subscribeArgument);

        // A preformatted server string wins; otherwise the count is locale-formatted and followed
        // by the subscribers resource text, e.g. 1500 with a blank string gives "1,500 " plus that
        // text.
        subscribersCount.setText(AppUtils.StringUtils.isBlankOrInvalid(uploader.getFollowersCountString()) ?
                numberFormat.format(uploader.getFollowersCount()) + " "
                        + itemView.getContext().getString(R.string.subscribers) : uploader.getFollowersCountString());
        // Reads the button's visibility after setSubscription has run. The line is hidden when the
        // button is visible, or when the count is 0 and no string exists, so no "0" follower line
        // is shown.
        subscribersCount.setVisibility(subscribeButton.getVisibility() == View.VISIBLE || (uploader.getFollowersCount() == 0 && AppUtils.StringUtils.isBlankOrInvalid(uploader.getFollowersCountString())) ? View.GONE : View.VISIBLE);
        description.setText(about.getDescription());
        // Blank descriptions hide the separator too, so no divider is left above an empty area.
        if (AppUtils.StringUtils.isBlankOrInvalid(about.getDescription())) {
            description.setVisibility(View.GONE);
            separator.setVisibility(View.GONE);
        } else {
            description.setVisibility(View.VISIBLE);
            separator.setVisibility(View.VISIBLE);
        }

        // This local shadows the subscribersCount field for the rest of bind; use
        // this.subscribersCount to reach the TextView below here.
        StringKeyValue subscribersCount = about.getSubscribersCount();
        // The same pattern covers all three stats: a null pair falls back to a localized default
        // title and "--" as value; otherwise the key and value are trimmed and the key is passed
        // through StringUtils.capitalize.
        subsTitle.setText(subscribersCount == null ? getString(R.string.subscribers) :
                StringUtils.capitalize(subscribersCount.getKey().trim()));
        subsCount.setText(subscribersCount == null ? "--" : subscribersCount.getValue().trim());

        StringKeyValue joinedData = about.getJoinedData();
        joinedTitle.setText(joinedData == null ? getString(R.string.joined) :
                StringUtils.capitalize(joinedData.getKey().trim()));
        joinedValue.setText(joinedData == null ? "--" : joinedData.getValue().trim());

        StringKeyValue viewCount = about.getViewCount();
        viewsTitle.setText(viewCount == null ? getString(R.string.video_views) :
                StringUtils.capitalize(viewCount.getKey().trim()));
        viewsCount.setText(viewCount == null ? "--" : viewCount.getValue().trim());

        // Called on every bind so rows from a previously bound channel never remain.
        addLinks(about.getExternalLinks());
        // Runs after setText so linkification works on the current description.
        VideoderUtils.setLinkifyWithMovement(description, 1);
    }

    /**
     * Builds one TextView per link with sizes converted from dp: a 5dp top margin, 7dp horizontal
     * and 4dp vertical padding, and 13dp text. A null or empty list leaves the container empty
     * after the clear.
     */
    private void addLinks(List<ChannelAboutLink> links) {
        linksHouse.removeAllViews();

        if (links != null) {
            for (ChannelAboutLink link : links) {
                TextView linkView = new TextView(itemView.getContext());
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.topMargin = AppUtils.dpToPx(5f);
                linkView.setLayoutParams(layoutParams);
                linkView.setPadding(AppUtils.dpToPx(7f), AppUtils.dpToPx(4f), AppUtils.dpToPx(7f), AppUtils.dpToPx(4f));
                // A darkened accent colour and the selectableItemBackground set below mark each
                // row as tappable with touch feedback.
                linkView.setTextColor(ColorUtil.darkenColor(colors.accentColor));
                linkView.setText(link.getText());
                // Each row gets its own listener holding that link's URL.
                linkView.setOnClickListener(new LinkClickListener(link.getLink()));

                linkView.setBackground(ATHUtil.resolveDrawable(itemView.getContext(), R.attr.selectableItemBackground));
                linkView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f);
                linksHouse.addView(linkView);
            }
        }
    }

    /**
     * Resolves resources through the item view's context, since a ViewHolder has no context of its
     * own.
     */
    private String getString(int stringRes) {
        return itemView.getContext().getString(stringRes);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Without a listener a share tap is ignored.
        if (id == R.id.share) {
            if (shareListener != null) shareListener.onShareClick(v);
        }
    }

    /**
     * Opens the stored URL through UrlLinkMovementMethod when its row is tapped.
     */
    private static class LinkClickListener implements View.OnClickListener {
        private String url;

        public LinkClickListener(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View v) {
            if (!AppUtils.StringUtils.isBlankOrInvalid(url)) {
                // handleUrl needs the context both as a Context and as a MainView, so any other
                // context makes the tap do nothing; blank URLs are skipped before this check.
                if (v.getContext() == null || !(v.getContext() instanceof MainView)) {
                    return;
                }
                UrlLinkMovementMethod.handleUrl(url, v.getContext(), (MainView) v.getContext());
            }
        }
    }

    /**
     * Implemented by the owner of the holder to act on the share button.
     */
    public interface OnShareClickListener {
        void onShareClick(View v);
    }
}
