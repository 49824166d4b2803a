/*
 * Drives the card that offers the next media item. show binds the title, uploader and a thumbnail
 * with a color overlay postprocessor, then fades the card in, and when the callback reports
 * up-next enabled it also runs a five-second wave countdown. If the countdown runs to its end and
 * the callback reports autoplay, the card hides and callback.playMedia receives the stored media.
 * The play button does the same at once, and cancel only hides the card. fadeAnimator is the
 * shared countdown state: show cancels and restarts it, and hide cancels it.
 */
package com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.view.helpers;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.ui.animation.ColorOverlayPostprocessor;
import com.welrabex.videoderbeta.ui.animation.ConsumeTouchListener;
import com.welrabex.videoderbeta.ui.animation.HideOnAnimationEnd;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.kabouzeid.appthemehelper.ThemeStore;
import com.kabouzeid.appthemehelper.util.TintHelper;

import minelio.norderia.com.internal.model.Media;

import me.itangqi.waveloadingview.WaveLoadingView;

public class UpNextViewHolder implements View.OnClickListener {
    private View container;
    private TextView title;
    private TextView smallTitle;
    private TextView channel;
    private WaveLoadingView waveView;
    private ImageView playButton;
    private TextView cancelButton;
    private SimpleDraweeView bannerImage;
    UpNextCallback callback;
    private ColorOverlayPostprocessor overlay;

    /**
     * The running countdown, if any; it is replaced on every show that starts one and cancelled by
     * hide.
     */
    private ValueAnimator fadeAnimator;

    private Media media;

    public UpNextViewHolder(@NonNull View container, @NonNull UpNextCallback callback) {
        this.callback = callback;
        this.container = container.findViewById(R.id.up_next_layout);
        this.title = container.findViewById(R.id.next_title);
        this.smallTitle = container.findViewById(R.id.up_next_small_title);
        this.channel = container.findViewById(R.id.next_channel);
        this.waveView = container.findViewById(R.id.next_wave_view);
        this.playButton = container.findViewById(R.id.next_play);
        this.cancelButton = container.findViewById(R.id.next_cancel);
        this.bannerImage = container.findViewById(R.id.next_banner_image);

        this.cancelButton.setOnClickListener(this);
        this.playButton.setOnClickListener(this);
        this.container.setOnTouchListener(new ConsumeTouchListener());
        // The card starts gone and becomes visible only through show.
        this.container.setVisibility(View.GONE);

        initViews(container);
    }

    private void initViews(View rootView) {
        // The overlay postprocessor is created once and reused by every thumbnail request in
        // bindMedia.
        overlay = new ColorOverlayPostprocessor(0x99000000);
        int waveColor = ThemeStore.accentColor(rootView.getContext());

        waveView.setWaveColor(waveColor);
        TintHelper.setTint(playButton, Color.WHITE);
        bannerImage.getHierarchy().setPlaceholderImage(new ColorDrawable(Color.BLACK));
    }

    public void show(Media media) {
        this.media = media;
        // A null media is stored but leaves the views and any running countdown untouched.
        if (media != null) {
            bindMedia(media);
            if (callback.isUpNextEnabled()) {
                smallTitle.setText(R.string.up_next);

                if (fadeAnimator != null)
                    fadeAnimator.cancel();
                // Raises the wave's water level from 0 to 1 over 5000 ms as the visible countdown.
                fadeAnimator = ValueAnimator.ofFloat(0f, 1f);
                fadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        waveView.setWaterLevelRatio((float) animation.getAnimatedValue());
                    }
                });
                fadeAnimator.setDuration(5000);

                fadeAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Autoplay is read when the countdown ends, so a setting change during the
                        // five seconds still takes effect.
                        if (callback.isAutoPlay()) {
                            try {
                                // onAnimationEnd also runs after cancel, so only a fraction of
                                // exactly 1, meaning the full five seconds elapsed, triggers
                                // playback; a cancel from hide or a new show ends below that.
                                if (((ValueAnimator) animation).getAnimatedFraction() == 1f) {
                                    hide();
                                    playNext();
                                }
                            } catch (Exception ignored) {

                            }
                        }
                    }
                });
                fadeAnimator.start();
            } else {
                // Without up-next enabled, the card shows a recommendation title and no countdown
                // runs.
                smallTitle.setText(R.string.recommended_for_you);
            }

            container.setVisibility(View.VISIBLE);
            container.setAlpha(0f);
            // setListener(null) clears the HideOnAnimationEnd listener that hide may have left on
            // the view's property animator, which keeps its listener from one animation to the
            // next.
            container.animate().alpha(1f).setDuration(80).setListener(null).start();
        }
    }

    public void hide() {
        if (fadeAnimator != null)
            fadeAnimator.cancel();
        // Cancelling first makes the countdown's end listener see a fraction below 1, so hiding
        // mid-countdown does not start playback.
        container.animate().alpha(0f).setDuration(80).setListener(new HideOnAnimationEnd(container)).start();
    }

    private void bindMedia(Media media) {
        title.setText(media.getTitle());
        // A null or empty uploader name is shown as empty text.
        channel.setText(TextUtils.isEmpty(media.getUploaderName()) ? "" : media.getUploaderName());

        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(media.getThumbnailMediumResUrl()))
                .setPostprocessor(overlay)
                .build();

        PipelineDraweeControllerBuilder pipelineController = Fresco.newDraweeControllerBuilder();
        pipelineController.setImageRequest(imageRequest);

        bannerImage.setController(pipelineController.build());

        // Resets the wave so that a newly bound card starts at an empty level, whether or not a
        // countdown follows.
        waveView.setWaterLevelRatio(0f);
    }

    private void playNext() {
        callback.playMedia(media);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next_cancel:
                hide();
                break;
            case R.id.next_play:
                // Play hides first, which cancels any countdown, so the media reaches playMedia
                // once here and not again when the countdown would have ended.
                hide();
                playNext();
                break;
        }
    }

    public void hideIfAutoPlay() {
        // Hides only when both autoplay and up-next are enabled, the one mode in which the
        // countdown could play the next item by itself.
        if (callback.isAutoPlay() && callback.isUpNextEnabled())
            hide();
    }

    public interface UpNextCallback {
        void playMedia(Media media);

        boolean isUpNextEnabled();

        boolean isAutoPlay();
    }
}
