/*
 * Shows one item of a channel's media list by reusing MediaViewHolder and adding an uploader
 * avatar and three stacked text lines. bind first lets the parent bind, then fills the lines by
 * moving each value up into the first empty slot. The parent's MediaActionListener callbacks are
 * redirected through quickActionListener onto PageItemClickListener methods. Avatar taps are
 * handled in onClick.
 */
package com.welrabex.videoderbeta.fragments.uploader.page.viewholder;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.fragments.home.feed.model.MediaViewModel;
import com.welrabex.videoderbeta.fragments.home.feed.viewholders.MediaViewHolder;
import com.welrabex.videoderbeta.utils.ThemeSettings;
import com.welrabex.videoderbeta.utils.VideoderUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.kabouzeid.appthemehelper.util.ATHUtil;

import minelio.norderia.com.internal.AppUtils;
import minelio.norderia.com.internal.model.Media;

public class UploaderMediaViewHolder extends MediaViewHolder {
    private TextView titleText;
    private TextView subtitleText;
    private TextView extraText;
    private SimpleDraweeView thumbnail;
    private View quickDownloadView;
    private PageItemClickListener actionListener;

    protected View topPad;

    public UploaderMediaViewHolder(View itemView, ThemeSettings colors, PageItemClickListener actionListener) {
        // The parent gets a null listener, and clickListener is replaced right after.
        // quickActionListener is a field initializer, so it already holds its instance once super
        // returns.
        super(itemView, colors, null);

        clickListener = quickActionListener;
        this.actionListener = actionListener;

        thumbnail = (SimpleDraweeView) itemView.findViewById(R.id.channel_thumb);
        quickDownloadView = itemView.findViewById(R.id.view_for_quick_download_width);
        titleText = (TextView) itemView.findViewById(R.id.a);
        subtitleText = (TextView) itemView.findViewById(R.id.b);
        extraText = (TextView) itemView.findViewById(R.id.c);
        topPad = itemView.findViewById(R.id.top_pad);
        thumbnail.setOnClickListener(this);
        ColorDrawable colorDrawable = new ColorDrawable(ATHUtil.resolveColor(itemView.getContext(), R.attr.dividerBackgroundElevation2));
        thumbnail.getHierarchy().setPlaceholderImage(colorDrawable);

        secondaryTextColor = activeTextColor;
    }

    @Override
    public void bind(MediaViewModel mediaViewModel) {
        super.bind(mediaViewModel);
        // Only the row at adapter position 0 shows topPad.
        topPad.setVisibility(getAdapterPosition() == 0 ? View.VISIBLE : View.GONE);

        Media media = mediaViewModel.getMedia().getMedia();
        String title = null;
        if (!AppUtils.StringUtils.isBlankOrInvalid(media.getUploaderName())) {
            title = media.getUploaderName();
        }
        String subtitle = null;
        String extra = null;

        // View count and release date move up into the first empty line
        if (media.getViewCount() > 0 || !AppUtils.StringUtils.isBlankOrInvalid(media.getViewCountString())) {
            subtitle = AppUtils.StringUtils.isBlankOrInvalid(media.getViewCountString()) ?
                    VideoderUtils.formatCompactNumber(media.getViewCount(), 0)
                            + " " + itemView.getContext().getString(R.string.views)
                    : media.getViewCountString();
            if (AppUtils.StringUtils.isBlankOrInvalid(title)) {
                title = subtitle;
                subtitle = null;
            }
        }

        if (!AppUtils.StringUtils.isBlankOrInvalid(media.getReleaseDate())) {
            if (AppUtils.StringUtils.isBlankOrInvalid(title)) {
                title = media.getReleaseDate();
            } else if (AppUtils.StringUtils.isBlankOrInvalid(subtitle)) {
                subtitle = media.getReleaseDate();
            } else {
                extra = media.getReleaseDate();
            }
        }

        titleText.setText(title);
        subtitleText.setText(subtitle);
        extraText.setText(extra);

        // Blank lines are hidden so empty slots leave no gaps.
        titleText.setVisibility(AppUtils.StringUtils.isBlankOrInvalid(title) ? View.GONE : View.VISIBLE);
        subtitleText.setVisibility(AppUtils.StringUtils.isBlankOrInvalid(subtitle) ? View.GONE : View.VISIBLE);
        extraText.setVisibility(AppUtils.StringUtils.isBlankOrInvalid(extra) ? View.GONE : View.VISIBLE);

        // The avatar is shown only when an uploader image URL exists; otherwise it is hidden.
        if (!AppUtils.StringUtils.isBlankOrInvalid(media.getUploaderImageUrl())) {
            thumbnail.setVisibility(View.VISIBLE);
            thumbnail.setImageURI(media.getUploaderImageUrl());
        } else {
            thumbnail.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // The parent handles its own views first; this holder adds only the avatar tap.
        super.onClick(view);
        if (view.getId() == R.id.channel_thumb) {
            // getAdapterPosition is negative (NO_POSITION) while the item is being removed or laid
            // out, so such taps are dropped.
            if (getAdapterPosition() >= 0)
                actionListener.onThumbnailClick(getAdapterPosition());
        }
    }

    /**
     * Maps the parent's callbacks onto differently named page callbacks: item click goes to
     * onLinkClick, long click to onOverflowClick, quick download to onItemClick, more options to
     * onDownloadClick and the selected indicator to onMoreClick. Both download paths pass
     * quickDownloadView rather than the tapped view.
     */
    private MediaActionListener quickActionListener = new MediaActionListener() {
        @Override
        public void onItemClick(int pos) {
            actionListener.onLinkClick(pos);
        }

        @Override
        public void onItemLongClick(int pos) {
            actionListener.onOverflowClick(pos);
        }

        @Override
        public void onQuickDownloadClick(int pos, View v) {
            actionListener.onItemClick(pos, quickDownloadView);
        }

        @Override
        public void onMoreOptionsClick(int pos, View v) {
            actionListener.onDownloadClick(pos, quickDownloadView);
        }

        @Override
        public void onSelectedIndicatorClick(int pos) {
            actionListener.onMoreClick(pos);
        }

        @Override
        public void onPreviewClick(int pos) {
            actionListener.onPreviewClick(pos);
        }
    };

    /**
     * Implemented by the page owner; positions are adapter positions from this holder.
     */
    public interface PageItemClickListener {
        void onItemClick(int pos, View view);

        void onDownloadClick(int pos, View view);

        void onThumbnailClick(int pos);

        void onMoreClick(int pos);

        void onLinkClick(int pos);

        void onOverflowClick(int pos);

        void onPreviewClick(int pos);
    }
}
