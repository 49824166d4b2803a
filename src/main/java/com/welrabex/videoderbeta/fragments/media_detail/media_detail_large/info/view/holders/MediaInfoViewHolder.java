/*
 * Fills the info block of a media detail list: the title and view count, the like, dislike, watch
 * later, share and download actions, an uploader row with a subscribe button, and an expandable
 * date and description. The constructor finds the views, wires click listeners, and caches a
 * number format, localized words and theme colors. bind then sets text, visibility and tints from
 * a MediaItemViewModel each time a row is bound. onClick forwards clicks by view id to a single
 * MediaInfoActions listener. applyTheme runs in the constructor, so the colors that bind reads are
 * set before any bind.
 */
package com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.info.view.holders;

import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.util.Linkify;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.info.view.viewmodels.MediaItemViewModel;
import com.welrabex.videoderbeta.ui.customviews.subscribe.YTSubscribeButton;
import com.welrabex.videoderbeta.utils.ThemeSettings;
import com.welrabex.videoderbeta.utils.VideoderUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.kabouzeid.appthemehelper.util.ATHUtil;
import com.kabouzeid.appthemehelper.util.MaterialValueHelper;
import com.kabouzeid.appthemehelper.util.TintHelper;

import minelio.norderia.com.internal.AppUtils;
import minelio.norderia.com.internal.api.yt_api.impl.subscribe.model.SubscribeArgument;
import minelio.norderia.com.internal.model.Media;

import java.text.NumberFormat;

public class MediaInfoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private MediaInfoActions listener;
    private TextView titleView;
    private TextView viewsCountView;
    private ImageView viewMoreArrow;
    private View likeSelector;
    private ImageView likeIcon;
    private TextView likesCountView;
    private View dislikeSelector;
    private ImageView dislikeIcon;
    private TextView dislikesCountView;
    private View shareSelector;
    private ImageView shareIcon;
    private TextView shareText;
    private View watchLaterSelector;
    private ImageView watchLaterIcon;
    private TextView watchLaterText;
    private View downloadSelector;
    private ImageView downloadIcon;
    private TextView downloadText;
    private View uploaderDivider;
    private SimpleDraweeView uploaderImage;
    private TextView uploaderTitle;
    private TextView uploaderSubtitle;
    private View uploaderSelector;
    private YTSubscribeButton subscribeButton;
    private View uploaderBottomDivider;
    private TextView dateView;
    private TextView descriptionView;
    private View descriptionBottomDivider;

    /**
     * Groups raw view counts using the default locale. It is created once per holder.
     */
    private NumberFormat numberFormat;
    /**
     * The accent tint for a liked or disliked icon, while inactiveColor tints the other icons.
     * Only applyTheme sets these two fields.
     */
    private int activeColor;
    private int inactiveColor;
    /**
     * Localized suffixes, read once in the constructor. watchingText replaces viewsText for live
     * media.
     */
    private String viewsText;
    private String watchingText;
    private String subscribersText;

    public MediaInfoViewHolder(View itemView, ThemeSettings themeSettings, MediaInfoActions listener) {
        super(itemView);
        this.listener = listener;
        titleView = itemView.findViewById(R.id.title);
        viewsCountView = itemView.findViewById(R.id.views_count);
        viewMoreArrow = itemView.findViewById(R.id.view_more_arrow);
        likeSelector = itemView.findViewById(R.id.like_selector);
        likeIcon = itemView.findViewById(R.id.like_icon);
        likesCountView = itemView.findViewById(R.id.likes_count);
        dislikeSelector = itemView.findViewById(R.id.dislike_selector);
        dislikeIcon = itemView.findViewById(R.id.dislike_icon);
        dislikesCountView = itemView.findViewById(R.id.dislikes_count);
        shareSelector = itemView.findViewById(R.id.share_selector);
        shareIcon = itemView.findViewById(R.id.share_icon);
        shareText = itemView.findViewById(R.id.share_text);
        watchLaterSelector = itemView.findViewById(R.id.watch_later_selector);
        watchLaterIcon = itemView.findViewById(R.id.watch_later_icon);
        watchLaterText = itemView.findViewById(R.id.watch_later_text);
        downloadSelector = itemView.findViewById(R.id.download_selector);
        downloadIcon = itemView.findViewById(R.id.download_icon);
        downloadText = itemView.findViewById(R.id.download_text);
        uploaderDivider = itemView.findViewById(R.id.media_uploader_info_divider);
        uploaderImage = itemView.findViewById(R.id.uploader_image);
        uploaderTitle = itemView.findViewById(R.id.uploader_title);
        uploaderSubtitle = itemView.findViewById(R.id.uploader_subtitle);
        uploaderSelector = itemView.findViewById(R.id.uploader_selector);
        subscribeButton = itemView.findViewById(R.id.subscribe_button);
        uploaderBottomDivider = itemView.findViewById(R.id.uploader_bottom_divider);
        dateView = itemView.findViewById(R.id.date);
        descriptionView = itemView.findViewById(R.id.description);
        descriptionBottomDivider = itemView.findViewById(R.id.description_bottom_divider);
        // Until the uploader image loads, a plain color resolved from a theme attribute fills its
        // place.
        uploaderImage.getHierarchy().setPlaceholderImage(new ColorDrawable(ATHUtil.resolveColor(itemView.getContext(), R.attr.dividerBackgroundElevation2)));
        likeSelector.setOnClickListener(this);
        shareSelector.setOnClickListener(this);
        dislikeSelector.setOnClickListener(this);
        downloadSelector.setOnClickListener(this);
        watchLaterSelector.setOnClickListener(this);
        viewMoreArrow.setOnClickListener(this);
        uploaderSelector.setOnClickListener(this);
        numberFormat = NumberFormat.getInstance();
        viewsText = itemView.getContext().getString(R.string.views);
        watchingText = itemView.getContext().getString(R.string.watching);
        subscribersText = itemView.getContext().getString(R.string.subscribers);
        applyTheme(themeSettings);
    }

    /**
     * A row may be recycled, so most groups set their visibility in both branches rather than
     * relying on the state left by an earlier bind.
     */
    public void bind(MediaItemViewModel mediaItemViewModel) {
        Media media = mediaItemViewModel.getMedia();
        setTextOrHide(titleView, media.getTitle());
        String v;
        // The view count text is chosen in this order: the ready-made string if it is usable, then
        // nothing (the row is hidden) when the numeric count is 0, otherwise the formatted number
        // plus a suffix. For example, 12345 on non-live media gives "12,345" followed by viewsText
        // in an English locale.
        if (!AppUtils.StringUtils.isBlankOrInvalid(media.getViewCountString())) {
            v = media.getViewCountString();
        } else if (media.getViewCount() == 0) {
            v = null;
        } else
            v = String.format("%s %s", numberFormat.format(media.getViewCount()), media.isLive() ? watchingText : viewsText);
        setTextOrHide(viewsCountView, v);
        // When isPlayable is true, the like group is shown and clickable whatever the count.
        // Otherwise it is not clickable, and it is hidden only if the count is 0 or less and the
        // count string is blank or invalid.
        if (mediaItemViewModel.isPlayable()) {
            likeSelector.setClickable(true);
            setViewsVisibility(View.VISIBLE, likeIcon, likesCountView, likeSelector);
        } else {
            likeSelector.setClickable(false);
            if (media.getLikeCount() <= 0 && AppUtils.StringUtils.isBlankOrInvalid(media.getLikeCountString()))
                setViewsVisibility(View.GONE, likeIcon, likesCountView, likeSelector);
            else
                setViewsVisibility(View.VISIBLE, likeIcon, likesCountView, likeSelector);
        }
        // The supplied count string is used first. Only when it is blank or invalid is the numeric
        // count passed to formatCompactNumber.
        likesCountView.setText(AppUtils.StringUtils.isBlankOrInvalid(media.getLikeCountString()) ? VideoderUtils.formatCompactNumber(media.getLikeCount(), 0) : media.getLikeCountString());
        // Follows the same rule as the like group, but isDownloaded drives it.
        if (mediaItemViewModel.isDownloaded()) {
            dislikeSelector.setClickable(true);
            setViewsVisibility(View.VISIBLE, dislikeIcon, dislikesCountView, dislikeSelector);
        } else {
            dislikeSelector.setClickable(false);
            if (media.getDislikeCount() <= 0 && AppUtils.StringUtils.isBlankOrInvalid(media.getDislikeCountString()))
                setViewsVisibility(View.GONE, dislikeIcon, dislikesCountView, dislikeSelector);
            else
                setViewsVisibility(View.VISIBLE, dislikeIcon, dislikesCountView, dislikeSelector);
        }
        dislikesCountView.setText(AppUtils.StringUtils.isBlankOrInvalid(media.getDislikeCountString()) ? String.valueOf(VideoderUtils.formatCompactNumber(media.getDislikeCount(), 0)) : media.getDislikeCountString());
        // The visibility of the watch later group follows isFavorite alone.
        if (mediaItemViewModel.isFavorite()) {
            setViewsVisibility(View.VISIBLE, watchLaterIcon, watchLaterText, watchLaterSelector);
        } else {
            setViewsVisibility(View.GONE, watchLaterIcon, watchLaterText, watchLaterSelector);
        }
        // Live streams can be neither downloaded nor shared
        if (media.isLive()) {
            setViewsVisibility(View.GONE, downloadIcon, downloadText, downloadSelector, shareIcon, shareText, shareSelector);
        } else {
            setViewsVisibility(View.VISIBLE, downloadIcon, downloadText, downloadSelector, shareSelector, shareIcon, shareText);
        }
        // A blank or invalid uploader name hides the whole uploader block, including the subscribe
        // button and both of its dividers.
        if (AppUtils.StringUtils.isBlankOrInvalid(media.getUploaderName())) {
            setViewsVisibility(View.GONE, uploaderDivider, uploaderSelector, uploaderImage, uploaderTitle, uploaderSubtitle, subscribeButton, uploaderBottomDivider);
        } else {
            setViewsVisibility(View.VISIBLE, uploaderDivider, uploaderBottomDivider);
            setTextOrHide(uploaderTitle, media.getUploaderName());
            if (AppUtils.StringUtils.isBlankOrInvalid(media.getUploaderImageUrl())) {
                uploaderImage.setVisibility(View.GONE);
            } else {
                uploaderImage.setVisibility(View.VISIBLE);
                uploaderImage.setImageURI(media.getUploaderImageUrl());
            }
            // The subtitle is always reset to null here, so text from an earlier bind never
            // survives.
            setTextOrHide(uploaderSubtitle, null);
            // Without either the uploader URL or the subscribe data, the button is hidden.
            // Otherwise it receives the followed state, the follower count and count string, and
            // an argument that carries the name, URL and data.
            if (AppUtils.StringUtils.isBlankOrInvalid(media.getUploaderUrl())
                    || AppUtils.StringUtils.isBlankOrInvalid(media.getUploaderSubscribeData())) {
                subscribeButton.setVisibility(View.GONE);
            } else {
                SubscribeArgument subscribeArgument = new SubscribeArgument();
                subscribeArgument.setChannelName(media.getUploaderName());
                subscribeArgument.setChannelUrl(media.getUploaderUrl());
                subscribeArgument.setData(media.getUploaderSubscribeData());
                subscribeButton.setSubscription(media.isUploaderFollowed(), media.getUploaderFollowersCount(), media.getUploaderFollowersCountString(), subscribeArgument);
            }
        }
        // Liked and disliked colors come from applyTheme. They are reapplied on every bind.
        TintHelper.setTint(likeIcon, media.isLiked() ? activeColor : inactiveColor);
        TintHelper.setTint(dislikeIcon, media.isDisliked() ? activeColor : inactiveColor);
        // The expand arrow appears when there is a release date or a description. When isHidden is
        // true the section is expanded: the arrow turns 180 degrees and the date and description
        // are shown. When isHidden is false the section collapses and the arrow returns to 0
        // degrees.
        if (AppUtils.StringUtils.isBlankOrInvalid(media.getReleaseDate()) && AppUtils.StringUtils.isBlankOrInvalid(media.getDescription())) {
            setViewsVisibility(View.GONE, viewMoreArrow, descriptionView, dateView, descriptionBottomDivider);
        } else {
            viewMoreArrow.setVisibility(View.VISIBLE);
            if (mediaItemViewModel.isHidden()) {
                viewMoreArrow.setRotation(180f);
                setTextOrHide(dateView, media.getReleaseDate());
                setTextOrHide(descriptionView, media.getDescription());
                descriptionBottomDivider.setVisibility(View.VISIBLE);
            } else {
                viewMoreArrow.setRotation(0f);
                setViewsVisibility(View.GONE, descriptionView, dateView, descriptionBottomDivider);
            }
        }
        // Always keep at least one divider at the bottom of the block
        if (descriptionBottomDivider.getVisibility() == View.GONE && uploaderBottomDivider.getVisibility() == View.GONE) {
            // For example, a collapsed description with no uploader leaves both dividers GONE, so
            // the description divider is turned back on here.
            descriptionBottomDivider.setVisibility(View.VISIBLE);
        }
        // Linkify runs after the text is set, so web URLs in the description become links.
        // applyTheme set the link color.
        VideoderUtils.setLinkifyWithMovement(descriptionView, Linkify.WEB_URLS);
        // This sets the selector's final visibility and overrides the name check above. A blank
        // name with a high-resolution image URL still shows the selector and lets it reach
        // onUploaderClicked.
        if (AppUtils.StringUtils.isBlankOrInvalid(media.getUploaderHighResImageUrl())) {
            uploaderSelector.setVisibility(View.GONE);
            uploaderSelector.setClickable(false);
        } else {
            uploaderSelector.setVisibility(View.VISIBLE);
            uploaderSelector.setClickable(true);
        }
    }

    /**
     * The text is set even when the view is hidden, so a hidden view never keeps text from an
     * earlier bind.
     */
    private void setTextOrHide(TextView textView, String text) {
        textView.setText(text);
        textView.setVisibility(AppUtils.StringUtils.isBlankOrInvalid(text) ? View.GONE : View.VISIBLE);
    }

    /**
     * Applies one visibility to each given view. A null array is ignored.
     */
    private void setViewsVisibility(int visibility, View... views) {
        if (views != null) {
            for (View v : views)
                v.setVisibility(visibility);
        }
    }

    /**
     * Stores the two tint colors that bind uses and tints the icons whose color never depends on
     * the media. In a dark theme, the inactive color is MaterialValueHelper's secondary text color
     * queried with false. In a light theme it is a fixed ARGB constant.
     */
    private void applyTheme(ThemeSettings themeSettings) {
        activeColor = themeSettings.accentColor;
        inactiveColor = themeSettings.isDark ? MaterialValueHelper.getSecondaryTextColor(itemView.getContext(), !themeSettings.isDark) : 0xFF434343;
        TintHelper.setTint(shareIcon, inactiveColor);
        TintHelper.setTint(watchLaterIcon, inactiveColor);
        TintHelper.setTint(viewMoreArrow, inactiveColor);
        TintHelper.setTint(downloadIcon, inactiveColor);
        descriptionView.setLinkTextColor(themeSettings.accentColor);
    }

    /**
     * Routes each click to one listener method by view id. With a null listener, clicks do
     * nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.like_selector:
                if (listener != null)
                    listener.onLikeClicked();
                break;
            case R.id.dislike_selector:
                if (listener != null)
                    listener.onDislikeClicked();
                break;
            case R.id.download_selector:
                if (listener != null)
                    listener.onDownloadClicked();
                break;
            case R.id.share_selector:
                if (listener != null)
                    listener.onShareClicked();
                break;
            case R.id.watch_later_selector:
                if (listener != null) {
                    listener.onWatchLaterClicked();
                }
                break;
            case R.id.view_more_arrow:
                if (listener != null)
                    listener.onViewMoreClicked();
                break;
            case R.id.uploader_selector:
                if (listener != null)
                    listener.onUploaderClicked();
                break;
        }
    }

    /**
     * Callbacks for the seven clickable areas. None of them carries arguments, so the implementer
     * must track which media the holder last bound.
     */
    public interface MediaInfoActions {
        void onViewMoreClicked();

        void onLikeClicked();

        void onDislikeClicked();

        void onShareClicked();

        void onDownloadClicked();

        void onWatchLaterClicked();

        void onUploaderClicked();
    }

}
