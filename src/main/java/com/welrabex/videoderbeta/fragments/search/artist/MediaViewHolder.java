/*
 * Binds one media row in a RecyclerView: title, formatted duration, a Fresco thumbnail with a
 * post-processor, selection styling, and quick-download and more-options buttons. The constructor
 * resolves theme colours and wires click handlers once, and bind applies each model. A shared
 * image request listener records the last URL that loaded successfully, so rebinding with the same
 * URL skips a new request. The same listener switches the duration text from the theme's secondary
 * colour while loading to white once the image is in. Clicks go to MediaListener with the adapter
 * position, and are dropped when the position is negative or the listener is null.
 */
package com.welrabex.videoderbeta.fragments.search.artist;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.fragments.home.feed.model.MediaViewModel;
import com.welrabex.videoderbeta.ui.animation.BottomScrimPostprocessor;
import com.welrabex.videoderbeta.ui.animation.NoOpRequestListener;
import com.welrabex.videoderbeta.utils.ThemeSettings;
import com.welrabex.videoderbeta.utils.VideoderUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.kabouzeid.appthemehelper.util.ATHUtil;
import com.kabouzeid.appthemehelper.util.TintHelper;

import minelio.norderia.com.internal.AppUtils;
import minelio.norderia.com.internal.model.Media;

public class MediaViewHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener {

    /**
     * A flat colour drawable from the theme, shown in the thumbnail view until an image arrives.
     */
    private Drawable placeholder;
    /**
     * defaultTextColor is used for the duration while the image loads and secondaryTextColor once
     * it has loaded; both are set in applyTheme.
     */
    private int defaultTextColor, secondaryTextColor;
    private BottomScrimPostprocessor imageOptions;

    private TextView titleView, durationView;
    private SimpleDraweeView thumbnailView;
    private ImageView quickDownloadButton, moreOptionsButton, selectedIndicator;
    private View selectedOverlay;

    // URL of the last successfully loaded thumbnail, so the same image is not requested again
    private String lastImageUrl = null;

    /**
     * Tint for the selection indicator when the item is selected.
     */
    private int accentColor;

    private MediaListener listener;
    /**
     * Request callbacks change the duration colour by posting to itemView, so the view update runs
     * on the UI thread's message queue.
     */
    private NoOpRequestListener imageListener = new NoOpRequestListener() {
        @Override
        public void onRequestStart(ImageRequest request, Object callerContext, String id, boolean isSet) {
            itemView.post(new Runnable() {
                @Override
                public void run() {
                    durationView.setTextColor(defaultTextColor);
                }
            });
        }

        @Override
        public void onRequestSuccess(ImageRequest request, String id, boolean isSet) {
            // Recording the source URI lets the next bind with the same URL keep the current image
            // instead of loading it again.
            lastImageUrl = request.getSourceUri().toString();
            itemView.post(new Runnable() {
                @Override
                public void run() {
                    durationView.setTextColor(secondaryTextColor);
                }
            });
        }

        @Override
        public void onRequestFailure(ImageRequest request, String id, Throwable throwable, boolean isSet) {
            // Cleared so that a later bind with the same URL retries the load.
            lastImageUrl = null;
        }

        @Override
        public void onRequestCancellation(String id) {
            // Cleared for the same reason as on failure: a cancelled load must not count as
            // loaded.
            lastImageUrl = null;
        }
    };


    public MediaViewHolder(View itemView, ThemeSettings theme, MediaListener listener) {
        super(itemView);
        this.listener = listener;

        imageOptions = new BottomScrimPostprocessor();
        // Resolved from a theme attribute so the placeholder matches the current elevation
        // background.
        placeholder = new ColorDrawable(ATHUtil.resolveColor(itemView.getContext(), R.attr.dividerBackgroundElevation3));

        titleView = itemView.findViewById(R.id.title);
        durationView = itemView.findViewById(R.id.duration);
        thumbnailView = itemView.findViewById(R.id.image);
        quickDownloadButton = itemView.findViewById(R.id.quick_download);
        moreOptionsButton = itemView.findViewById(R.id.more_options);
        selectedIndicator = itemView.findViewById(R.id.selected_indic);
        selectedOverlay = itemView.findViewById(R.id.selected_overlay);

        thumbnailView.getHierarchy().setPlaceholderImage(placeholder);

        itemView.setOnClickListener(this);
        quickDownloadButton.setOnClickListener(this);
        moreOptionsButton.setOnClickListener(this);
        selectedIndicator.setOnClickListener(this);

        applyTheme(theme);
    }

    private void applyTheme(ThemeSettings theme) {
        accentColor = theme.accentColor;

        TintHelper.setTint(quickDownloadButton, theme.accentColor);
        // The more-options icon is light grey on dark themes (0xffd5d5d5) and dark grey on light
        // themes (0xff555555).
        TintHelper.setTint(moreOptionsButton, theme.isDark ? 0xffd5d5d5 : 0xff555555);

        // The duration starts in the theme's secondary text colour; the image listener switches it
        // to white after a successful load.
        defaultTextColor = ATHUtil.resolveColor(itemView.getContext(), android.R.attr.textColorSecondary);
        secondaryTextColor = Color.WHITE;
    }


    public void bind(MediaViewModel model) {
        Media media = model.getMedia().getMedia();
        titleView.setText(media.getTitle());
        durationView.setText(VideoderUtils.formatDurationHms(media.getDuration()));
        // Hidden for private media and for non-positive durations; for example, a duration of 0
        // gives GONE even though text was set.
        durationView.setVisibility(media.isPrivate() || media.getDuration() <= 0 ? View.GONE : View.VISIBLE);

        // A selected item is tinted with the accent colour; an unselected one is opaque white.
        TintHelper.setTint(selectedIndicator, model.isSelected() ? accentColor : 0xffffffff);
        // A selected row shrinks to 95%, and the next line copies X to Y so the scaling stays
        // uniform.
        itemView.setScaleX(model.isSelected() ? 0.95f : 1);
        itemView.setScaleY(itemView.getScaleX());
        selectedOverlay.setVisibility(model.isSelected() ? View.VISIBLE : View.GONE);

        PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder();

        // A new request is made only for a usable URL that differs from the last one loaded. If
        // the URL matches lastImageUrl, neither branch runs and the existing controller and image
        // stay as they are.
        if (!AppUtils.StringUtils.isBlankOrInvalid(media.getThumbnailMediumResUrl()) &&
                !media.getThumbnailMediumResUrl().equals(lastImageUrl)) {

            controllerBuilder.setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(media.getThumbnailMediumResUrl()))
                    .setPostprocessor(imageOptions)
                    .setRequestListener(imageListener)
                    .build());
            thumbnailView.setController(controllerBuilder.build());
        } else if (AppUtils.StringUtils.isBlankOrInvalid(media.getThumbnailMediumResUrl())) {
            lastImageUrl = null;
            thumbnailView.setController(null);
            thumbnailView.getHierarchy().reset();
        }
    }

    @Override
    public void onClick(View v) {
        // A click on the whole row is told apart from clicks on the child buttons, which share
        // this handler.
        if (v.equals(itemView)) {
            if (listener != null && getAdapterPosition() >= 0) {
                listener.onItemClick(getAdapterPosition());
            }
        } else {
            switch (v.getId()) {
                case R.id.quick_download:
                    if (listener != null && getAdapterPosition() >= 0) {
                        // Quick download passes the whole row as the anchor, while more options
                        // passes the button itself.
                        listener.onQuickDownloadClick(getAdapterPosition(), itemView);
                    }
                    break;
                case R.id.more_options:
                    if (listener != null && getAdapterPosition() >= 0) {
                        listener.onMoreOptionsClick(getAdapterPosition(), v);
                    }
                    break;
                case R.id.selected_indic:
                    if (listener != null && getAdapterPosition() >= 0) {
                        listener.onSelectedIndicatorClick(getAdapterPosition());
                    }
                    break;
            }
        }

    }

    /**
     * Row callbacks; every method receives the adapter position of the clicked item.
     */
    public interface MediaListener {
        void onItemClick(int position);
        void onQuickDownloadClick(int position, View anchor);
        void onMoreOptionsClick(int position, View anchor);
        void onSelectedIndicatorClick(int position);
    }
}
