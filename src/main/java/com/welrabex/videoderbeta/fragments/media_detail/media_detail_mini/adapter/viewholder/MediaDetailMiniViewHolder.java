/*
 * Binds one media item into a compact detail row: a thumbnail loaded through Fresco with a bottom
 * scrim postprocessor, a site favicon, a title, an uploader line and a duration label, plus share
 * and play controls. The constructor looks up every view once and sets up the placeholder, the
 * prefix string and the share tint. bind must then be called for each item before the row shows
 * its data. Clicks on share and play go through onClick to the ViewHolderListener. The play icon
 * forwards clicks only after setPlayButtonState has been called with View.VISIBLE.
 */
package com.welrabex.videoderbeta.fragments.media_detail.media_detail_mini.adapter.viewholder;

import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.taskmanager.model.download.IEInfo;
import com.welrabex.videoderbeta.ui.animation.BottomScrimPostprocessor;
import com.welrabex.videoderbeta.utils.VideoderUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.kabouzeid.appthemehelper.util.ATHUtil;
import com.kabouzeid.appthemehelper.util.TintHelper;

import minelio.norderia.com.internal.AppUtils.StringUtils;
import minelio.norderia.com.internal.model.Media;

public class MediaDetailMiniViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private SimpleDraweeView thumbnail;
    private TextView titleView;
    private TextView uploaderView;
    private TextView durationView;
    private SimpleDraweeView iconView;
    private String uploaderPrefix;
    private ViewHolderListener listener;
    private Media media;
    private View shareButton;
    private BottomScrimPostprocessor postprocessor;
    public View playIcon;

    public MediaDetailMiniViewHolder(View itemView, ViewHolderListener listener) {
        super(itemView);
        this.listener = listener;
        thumbnail = (SimpleDraweeView) itemView.findViewById(R.id.image_view);
        // The placeholder is a flat color taken from the current theme, and it shows while the
        // thumbnail request is still loading.
        thumbnail.getHierarchy().setPlaceholderImage(new ColorDrawable(ATHUtil.resolveColor(itemView.getContext(), R.attr.dividerBackgroundElevation2)));
        titleView = (TextView) itemView.findViewById(R.id.title_text_view);
        uploaderView = (TextView) itemView.findViewById(R.id.uploader_text_view);
        durationView = (TextView) itemView.findViewById(R.id.duration_text_view);
        iconView = (SimpleDraweeView) itemView.findViewById(R.id.icon);
        uploaderView = (TextView) itemView.findViewById(R.id.uploader_text_view);
        uploaderView = (TextView) itemView.findViewById(R.id.uploader_text_view);
        shareButton = itemView.findViewById(R.id.share);
        playIcon = itemView.findViewById(R.id.play_icon);

        shareButton.setOnClickListener(this);

        // Built once so that bind only has to concatenate; the trailing space separates the
        // localized word from the name.
        uploaderPrefix = itemView.getResources().getString(R.string.by) + " ";

        // This one postprocessor instance is reused for every thumbnail request the holder makes.
        postprocessor = new BottomScrimPostprocessor();
        tintShareIcon();
    }

    private void tintShareIcon() {
        TintHelper.setTint((ImageView) shareButton, ATHUtil.resolveColor(itemView.getContext(), android.R.attr.textColorPrimary));
    }

    /**
     * Every view is written on each call, in both its set and its cleared branch, so a recycled
     * holder never keeps text or visibility from its previous item. ieInfo may be null, which
     * hides the favicon.
     */
    public void bind(Media media, IEInfo ieInfo) {
        this.media = media;

        // When the medium-resolution URL is blank or invalid, the thumbnail is removed from the
        // layout (GONE) instead of being left as an empty placeholder.
        if (!StringUtils.isBlankOrInvalid(media.getThumbnailMediumResUrl())) {
            thumbnail.setVisibility(View.VISIBLE);
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(media.getThumbnailMediumResUrl())).setPostprocessor(postprocessor).build();
            PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();
            builder.setImageRequest(request);
            thumbnail.setController(builder.build());
        } else {
            thumbnail.setVisibility(View.GONE);
        }


        if (ieInfo != null && !StringUtils.isBlankOrInvalid(ieInfo.getFavIconUrl())) {
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageURI(ieInfo.getFavIconUrl());
        } else {
            iconView.setVisibility(View.GONE);
        }

        titleView.setText(StringUtils.isBlankOrInvalid(media.getTitle()) ? "" : media.getTitle());

        // The uploader falls back in order: uploader name, then creator name, then empty. For
        // example, a blank uploader name with creator "X" gives the prefix followed by "X"; if
        // both are blank the view is hidden.
        String uploader;

        if (StringUtils.isBlankOrInvalid(media.getUploaderName())) {
            if (StringUtils.isBlankOrInvalid(media.getCreatorName())) {
                uploader = "";
            } else {
                uploader = media.getCreatorName();
            }
        } else {
            uploader = media.getUploaderName();
        }
        uploaderView.setVisibility(StringUtils.isBlankOrInvalid(uploader) ? View.GONE : View.VISIBLE);
        // The text is chosen by reading back the visibility just set, so a hidden view is also
        // emptied.
        uploaderView.setText(uploaderView.getVisibility() == View.GONE ? "" : uploaderPrefix + uploader);

        // A zero or negative duration hides the label; only positive values are formatted.
        durationView.setVisibility(media.getDuration() > 0 ? View.VISIBLE : View.GONE);
        durationView.setText(durationView.getVisibility() == View.GONE ? "" : VideoderUtils.formatDurationHms(media.getDuration()));
    }

    /**
     * Alpha is used instead of visibility, so the icon keeps its space in the layout either way.
     * The click listener is attached only for VISIBLE and removed for any other state, so a
     * transparent icon does not respond to taps.
     */
    public void setPlayButtonState(int state) {
        if (state == View.VISIBLE) {
            playIcon.setAlpha(1);
            playIcon.setOnClickListener(this);
        } else {
            playIcon.setAlpha(0);
            playIcon.setOnClickListener(null);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatch is by view id; if the listener is null, clicks are ignored.
        switch (v.getId()) {
            case R.id.play_icon:
                if (listener != null) {
                    listener.onPlayClicked();
                }
                break;
            case R.id.share:
                if (listener != null) {
                    listener.onShareClicked();
                }
                break;
        }
    }

    /**
     * Implemented by whoever creates the holder, to receive the row's share and play taps.
     */
    public interface ViewHolderListener {
        void onShareClicked();

        void onPlayClicked();
    }
}
