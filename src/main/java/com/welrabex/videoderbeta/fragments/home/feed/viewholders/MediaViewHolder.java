/*
 * Binds a Media, wrapped in a MediaViewModel, to a RecyclerView row and forwards clicks and long
 * presses to a MediaActionListener with the adapter position. Any child view may be absent from
 * the layout, so each one is null-checked. bind picks what the thumbnail shows: the
 * medium-resolution image, or an animated preview loaded with that image as its low-resolution
 * request. bind, controllerListener and imageRequestListener share lastLoadedUrl, previewActive,
 * previewDelay and stopRunnable, which record what was last loaded and schedule the end of an
 * unpinned preview. bind must cancel the previous stopRunnable before anything else.
 */
package com.welrabex.videoderbeta.fragments.home.feed.viewholders;

import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.Nullable;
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
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.kabouzeid.appthemehelper.util.ATHUtil;
import com.kabouzeid.appthemehelper.util.TintHelper;

import minelio.norderia.com.internal.model.Media;
import minelio.norderia.com.internal.AppUtils.StringUtils;

import java.lang.ref.WeakReference;

public class MediaViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
    /**
     * Protected so that subclasses can dispatch through the same listener.
     */
    protected MediaActionListener clickListener;
    protected SimpleDraweeView thumbnailView;
    private TextView durationView, titleView, subTitleView, viewsCountView, liveBadgeView;
    private ImageView quickDownloadView, moreOptionsView, selectedIndicatorView, verifiedLogoView;
    private View selectedOverlay, previewButton;
    private int accentColor;
    /**
     * viewsText and watchingText are the suffixes added after a formatted count. previewUrl holds
     * a supported preview URL or null. lastLoadedUrl holds the URL currently in the thumbnail, and
     * bind compares against it to skip reloading the same image.
     */
    private String viewsText, watchingText, previewUrl, lastLoadedUrl;
    /**
     * One postprocessor instance is reused for every thumbnail request made by this holder.
     */
    private BottomScrimPostprocessor postProcessor;
    private Drawable placeholderDrawable;
    /**
     * Passed to postDelayed, so the value is treated as milliseconds.
     */
    private long previewDelay;
    /**
     * Copied from isPinned on each bind and read later by controllerListener to decide between
     * keeping the preview and scheduling it to stop.
     */
    private boolean previewActive;
    /**
     * Only the most recently scheduled runnable is kept here, which is why bind can cancel just
     * that one.
     */
    private AutoStopRunnable stopRunnable;
    /**
     * imageRequestListener and controllerListener switch the duration and live badge text between
     * these two colors as a load starts and finishes.
     */
    protected int secondaryTextColor, activeTextColor;

    public MediaViewHolder(View itemView, final ThemeSettings themeSettings, MediaActionListener listener) {
        super(itemView);
        viewsText = itemView.getContext().getString(R.string.views);
        watchingText = itemView.getContext().getString(R.string.watching);
        postProcessor = new BottomScrimPostprocessor();
        placeholderDrawable = new ColorDrawable(ATHUtil.resolveColor(itemView.getContext(), R.attr.dividerBackgroundElevation3));
        clickListener = listener;
        thumbnailView = (SimpleDraweeView) itemView.findViewById(R.id.thumbnail);
        durationView = (TextView) itemView.findViewById(R.id.duration);
        titleView = (TextView) itemView.findViewById(R.id.title);
        subTitleView = (TextView) itemView.findViewById(R.id.sub_title);
        viewsCountView = (TextView) itemView.findViewById(R.id.views_count);
        quickDownloadView = (ImageView) itemView.findViewById(R.id.quick_download);
        moreOptionsView = (ImageView) itemView.findViewById(R.id.more_options);
        selectedIndicatorView = (ImageView) itemView.findViewById(R.id.selected_indic);
        liveBadgeView = (TextView) itemView.findViewById(R.id.live_badge);
        selectedOverlay = itemView.findViewById(R.id.selected_overlay);
        verifiedLogoView = (ImageView) itemView.findViewById(R.id.verified_logo);
        previewButton = itemView.findViewById(R.id.preview_button);

        itemView.setOnClickListener(this);
        // Several of these views are optional in the layout, so listeners are attached only to the
        // ones that exist.
        if(moreOptionsView != null)
            moreOptionsView.setOnClickListener(this);
        if(quickDownloadView != null)
            quickDownloadView.setOnClickListener(this);
        if(selectedIndicatorView != null)
            selectedIndicatorView.setOnClickListener(this);
        if(previewButton != null)
            previewButton.setOnClickListener(this);
        // Kept so that bind can tint the selection indicator without the ThemeSettings object.
        this.accentColor = themeSettings.accentColor;
        if(thumbnailView != null)
            thumbnailView.getHierarchy().setPlaceholderImage(placeholderDrawable);

        viewsText = itemView.getContext().getString(R.string.views);
        applyTheme(themeSettings);
    }

    private void applyTheme(ThemeSettings themeSettings) {
        if(quickDownloadView != null)
            TintHelper.setTint(quickDownloadView, themeSettings.accentColor);
        if(moreOptionsView != null)
            TintHelper.setTint(moreOptionsView, themeSettings.isDark ? 0xffd5d5d5 : 0xff555555);
        if(verifiedLogoView != null)
            TintHelper.setTint(verifiedLogoView, themeSettings.isDark ? 0xff696969 : 0xffbbbbbb);

        // Both text colors are fixed when the holder is created; the secondary color comes from
        // the theme and the active color is always white.
        secondaryTextColor = ATHUtil.resolveColor(itemView.getContext(), android.R.attr.textColorSecondary);
        activeTextColor = Color.WHITE;
    }

    public void bind(MediaViewModel mediaViewModel) {
        if(stopRunnable != null) {
            // Stops a pending auto-stop from the item previously bound to this row from stopping
            // its animation or clicking the preview button.
            stopRunnable.cancel();
        }
        Media media = mediaViewModel.getMedia().getMedia();

        // Hidden items get double the preview duration; a duration of 2500 becomes a delay of
        // 5000.
        previewDelay = mediaViewModel.isHidden() ? media.getPreviewDuration() * 2 : media.getPreviewDuration();
        // Unsupported preview URLs are stored as null, so controllerListener records null as the
        // loaded URL for them.
        previewUrl = VideoderUtils.isSupportedMediaUrl(itemView.getContext(), media.getPreviewThumbnail()) ? media.getPreviewThumbnail() : null;
        itemView.setScaleX(mediaViewModel.isSelected() ? 0.95f : 1f);
        // The Y scale copies the X scale just set, so a selected row shrinks evenly to 0.95 on
        // both axes.
        itemView.setScaleY(itemView.getScaleX());
        previewActive = mediaViewModel.isPinned();
        // A new builder each bind keeps request, listener and URI settings from leaking between
        // items.
        PipelineDraweeControllerBuilder draweeBuilder = Fresco.newDraweeControllerBuilder();

        if(titleView != null)
            titleView.setText(media.getTitle());
        if(subTitleView != null)
            subTitleView.setText(media.getUploaderName());

        if(viewsCountView != null) {
            String viewsFormatString = null;
            // A ready-made string from the model wins. Otherwise a positive count is formatted and
            // followed by the watching or views suffix depending on whether the item is live. With
            // a blank string and a count of 0 the text stays null and the view is hidden.
            if (!StringUtils.isBlankOrInvalid(media.getViewCountString())) {
                viewsFormatString = media.getViewCountString();
            } else if (media.getViewCount() > 0) {
                viewsFormatString = String.format("%s %s", VideoderUtils.formatCompactNumber(media.getViewCount(), 0), media.isLive() ? watchingText : viewsText);
            }
            viewsCountView.setText(viewsFormatString);
            setVisibilityIfChanged(viewsCountView, StringUtils.isBlankOrInvalid(viewsFormatString) ? View.GONE : View.VISIBLE);
        }

        if(durationView != null) {
            durationView.setText(VideoderUtils.formatDurationHms(media.getDuration()));
            // Live items and items with a duration of zero or less show no duration.
            durationView.setVisibility(media.isLive() || media.getDuration() <= 0 ? View.GONE : View.VISIBLE);
        }

        if(liveBadgeView != null) {
            liveBadgeView.setVisibility(media.isLive() ? View.VISIBLE : View.GONE);
        }

        if(selectedIndicatorView != null)
            TintHelper.setTint(selectedIndicatorView, mediaViewModel.isSelected() ? accentColor : 0xFFFFFFFF);
        if(selectedOverlay != null)
            selectedOverlay.setVisibility(mediaViewModel.isSelected() ? View.VISIBLE : View.GONE);
        if(verifiedLogoView != null)
            verifiedLogoView.setVisibility(media.isVerified() ? View.VISIBLE : View.GONE);
        if(previewButton != null) {
            // This is a first pass that applies to every item; the thumbnail branch below hides
            // the button again when the preview URL is not supported.
            if(mediaViewModel.isPinned()) {
                previewButton.setVisibility(View.GONE);
            } else {
                previewButton.setVisibility(View.VISIBLE);
            }
        }
        DraweeController controller;


        // Without a medium thumbnail URL nothing is loaded and the previous controller is dropped.
        if(!StringUtils.isBlankOrInvalid(media.getThumbnailMediumResUrl())) {
            // The request carries the bottom scrim postprocessor and imageRequestListener, which
            // recolors the duration and live badge text as the load starts and succeeds.
            ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(media.getThumbnailMediumResUrl())).setPostprocessor(postProcessor).setRequestListener(imageRequestListener).build();
            if(thumbnailView != null) {
                // Pinned rows fade in over 100 ms and others appear at once; branches that start a
                // new load override this with 100.
                thumbnailView.getHierarchy().setFadeDuration(mediaViewModel.isPinned() ? 100 : 0);
                // The preview path needs both a supported preview URL and a preview button in the
                // layout; otherwise only the plain thumbnail is loaded.
                if(VideoderUtils.isSupportedMediaUrl(itemView.getContext(), media.getPreviewThumbnail()) && previewButton != null) {
                    if(mediaViewModel.isPinned()) {
                        previewButton.setVisibility(View.GONE);
                    } else {
                        previewButton.setVisibility(View.VISIBLE);
                    }
                    if(mediaViewModel.isExpanded()) {
                        if(mediaViewModel.isPinned()) {
                            thumbnailView.getHierarchy().setFadeDuration(100);
                            // A pinned preview is rebuilt only when its URL differs from
                            // lastLoadedUrl, which controllerListener sets to previewUrl once the
                            // pinned preview's final image is in place.
                            if(!media.getPreviewThumbnail().equals(lastLoadedUrl)) {
                                // The medium thumbnail serves as the low-resolution request, so it
                                // shows while the preview loads. controllerListener starts the
                                // animation, and the URI goes through resolvePreviewUrl.
                                controller = draweeBuilder.setLowResImageRequest(imageRequest).setControllerListener(controllerListener).setUri(resolvePreviewUrl(mediaViewModel.isHidden(), media.getPreviewThumbnail())).build();
                                thumbnailView.setController(controller);
                            }
                        } else {
                            // An unpinned expanded preview is rebuilt on every bind without
                            // checking lastLoadedUrl, because controllerListener clears that field
                            // after each unpinned preview.
                            controller = draweeBuilder.setLowResImageRequest(imageRequest).setControllerListener(controllerListener).setUri(resolvePreviewUrl(mediaViewModel.isHidden(), media.getPreviewThumbnail())).build();
                            thumbnailView.setController(controller);
                        }
                    } else {
                        // lastLoadedUrl is set before the load completes; if the request fails,
                        // imageRequestListener clears it so the next bind tries again.
                        if(!media.getThumbnailMediumResUrl().equals(lastLoadedUrl)) {
                            draweeBuilder.setImageRequest(imageRequest);
                            lastLoadedUrl = media.getThumbnailMediumResUrl();
                            thumbnailView.getHierarchy().setFadeDuration(100);
                            controller = draweeBuilder.build();
                            thumbnailView.setController(controller);
                        }
                    }
                } else {
                    // Without a supported preview there is nothing to preview, so the button is
                    // hidden even if it was made visible above.
                    if(previewButton != null)
                        previewButton.setVisibility(View.GONE);
                    if(!media.getThumbnailMediumResUrl().equals(lastLoadedUrl)) {
                        draweeBuilder.setImageRequest(imageRequest);
                        lastLoadedUrl = media.getThumbnailMediumResUrl();
                        thumbnailView.getHierarchy().setFadeDuration(100);
                        controller = draweeBuilder.build();
                        thumbnailView.setController(controller);
                    }
                }
            }
        } else if(thumbnailView != null) {
            // Clearing lastLoadedUrl makes the next item that does have a thumbnail load it, even
            // if its URL matches an earlier one.
            lastLoadedUrl = null;
            thumbnailView.setController(null);
            thumbnailView.getHierarchy().reset();
        }
        // Live items lose the selection indicator, quick download and long press; other items get
        // them back, since a recycled row may have come from a live item.
        if(media.isLive()) {
            if (selectedIndicatorView != null)
                selectedIndicatorView.setVisibility(View.GONE);
            if (quickDownloadView != null)
                quickDownloadView.setVisibility(View.GONE);
            itemView.setOnLongClickListener(null);
        } else {
            if (selectedIndicatorView != null)
                selectedIndicatorView.setVisibility(View.VISIBLE);
            if (quickDownloadView != null)
                quickDownloadView.setVisibility(View.VISIBLE);
            itemView.setOnLongClickListener(longClickListener);
        }
    }

    /**
     * Blank or invalid input is returned unchanged. For hidden items every occurrence of the
     * substring 3000 is replaced with 6000, and other items keep the URL as given.
     */
    private String resolvePreviewUrl(boolean hidden, String url) {
        if(StringUtils.isBlankOrInvalid(url)) {
            return url;
        }
        return hidden ? url.replace("3000", "6000") : url;
    }

    /**
     * Returns true in every case, so the long press is consumed even when no listener is set or
     * the position is invalid.
     */
    protected View.OnLongClickListener longClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            if(clickListener != null  && getAdapterPosition() >= 0)
                clickListener.onItemLongClick(getAdapterPosition());
            return true;
        }
    };

    @Override
    public void onClick(View v) {
        if(v == itemView) {
            // A negative adapter position means the holder is not currently bound to a valid
            // position, and the click is ignored.
            if(clickListener != null && getAdapterPosition() >= 0)
                clickListener.onItemClick(getAdapterPosition());
        } else {
            // Views are told apart by id. A click on an id not listed here, or on one whose view
            // is missing from the layout, does nothing.
            switch (v.getId()) {
                case R.id.selected_indic:
                    if(clickListener != null  && getAdapterPosition() >= 0)
                        clickListener.onSelectedIndicatorClick(getAdapterPosition());
                    break;
                case R.id.more_options:
                    if(clickListener != null  && getAdapterPosition() >= 0)
                        clickListener.onMoreOptionsClick(getAdapterPosition(), v);
                    break;
                case R.id.quick_download:
                    if(clickListener != null  && getAdapterPosition() >= 0)
                        clickListener.onQuickDownloadClick(getAdapterPosition(), itemView);
                    break;
                case R.id.preview_button:
                    if(clickListener != null  && getAdapterPosition() >= 0)
                        clickListener.onPreviewClick(getAdapterPosition());
                    break;
            }
        }
    }

    /**
     * Skips the call when the visibility is already the requested value.
     */
    private void setVisibilityIfChanged(View v, int visibility) {
        if(v.getVisibility() != visibility)
            v.setVisibility(visibility);
    }

    /**
     * Attached only to the two preview controllers in bind, so plain thumbnail loads never reach
     * this callback.
     */
    ControllerListener controllerListener = new BaseControllerListener<ImageInfo>() {
        @Override
        public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable anim) {
            // anim is non-null only for animated images. It is started by hand, and the overlay
            // text switches to the active color.
            if (anim != null) {
                // app-specific logic to enable animation starting
                anim.start();
                if(durationView != null)
                    durationView.setTextColor(activeTextColor);
                if(liveBadgeView != null)
                    liveBadgeView.setTextColor(activeTextColor);
            }
            // For an unpinned preview, lastLoadedUrl is cleared so the next bind reloads, and a
            // stop is scheduled after previewDelay. If anim is null, that runnable later does
            // nothing.
            if(!previewActive) {
                lastLoadedUrl = null;
                stopRunnable = new AutoStopRunnable(anim, previewButton);
                itemView.postDelayed(stopRunnable, previewDelay);
            } else {
                // A pinned preview stays running, and recording its URL lets the next bind of the
                // same item skip rebuilding it.
                lastLoadedUrl = previewUrl;
            }
        }
    };

    private NoOpRequestListener imageRequestListener = new NoOpRequestListener() {
        @Override
        public void onRequestStart(ImageRequest request, Object callerContext, String requestId, boolean isPrefetch) {
            // Each color change is posted to the view's queue so that it runs on the UI thread
            // that owns the text views.
            itemView.post(new Runnable() {
                @Override
                public void run() {
                    if(durationView != null)
                        durationView.setTextColor(secondaryTextColor);
                    if(liveBadgeView != null)
                        liveBadgeView.setTextColor(secondaryTextColor);
                }
            });
        }

        @Override
        public void onRequestSuccess(ImageRequest request, String requestId, boolean isPrefetch) {
            itemView.post(new Runnable() {
                @Override
                public void run() {
                    if(durationView != null)
                        durationView.setTextColor(activeTextColor);
                    if(liveBadgeView != null)
                        liveBadgeView.setTextColor(activeTextColor);
                }
            });
        }

        @Override
        public void onRequestFailure(ImageRequest request, String requestId, Throwable throwable, boolean isPrefetch) {
            // Clearing the recorded URL stops the next bind from treating a failed image as
            // already loaded.
            lastLoadedUrl = null;
        }

        @Override
        public void onRequestCancellation(String requestId) {}

    };

    /**
     * Holds the animation and the preview button only through weak references, so a pending
     * runnable does not keep them reachable.
     */
    private static class AutoStopRunnable implements Runnable {
        WeakReference<Animatable> animatableRef;
        WeakReference<View> viewRef;
        private boolean cancelled;

        public AutoStopRunnable(Animatable gif, View view) {
            animatableRef = new WeakReference<>(gif);
            if(view != null)
                viewRef = new WeakReference<>(view);
        }

        public void cancel() {
            // The posted runnable is not removed from the view's queue; this flag only makes it
            // return at once when it runs.
            cancelled = true;
        }

        @Override
        public void run() {
            if(cancelled)
                return;
            Animatable gif = animatableRef.get();
            // When the animation is gone or was null, nothing happens, including the preview
            // button click.
            if(gif != null) {
                try {
                    gif.stop();
                } catch (Exception e) {
                    gif.stop();
                }

                try {
                    View view = viewRef == null ? null : viewRef.get();
                    if (view != null) {
                        // Clicking the preview button goes through onClick, which reports
                        // onPreviewClick for this position.
                        view.callOnClick();
                    }
                } catch (Exception e) {}
            }
        }
    }

    /**
     * Implemented by the list owner; every method receives the adapter position, and the ones that
     * open UI also receive a view to attach it to.
     */
    public interface MediaActionListener {
        void onItemClick(int pos);
        void onItemLongClick(int pos);
        void onSelectedIndicatorClick(int pos);
        void onQuickDownloadClick(int pos, View parentView);
        void onMoreOptionsClick(int pos, View anchor);
        void onPreviewClick(int pos);
    }
}
