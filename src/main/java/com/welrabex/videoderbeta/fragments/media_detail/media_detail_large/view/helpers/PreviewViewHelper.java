/*
 * Drives an inline video preview player. It binds the views of the player area, turns the selected
 * packet of a PreviewInfo into one or two URIs for the exomedia VideoView, and reacts to the
 * player's prepared, error, completion, seek and video-size callbacks. Callers start with
 * loadPreview, which resets the orientation session and then shows an error, shows a loading state
 * or calls preparePlayback. The resolution, language and speed popups go back through
 * preparePlayback with a new selection and a pending seek position. Two tasks on a main-looper
 * Handler share state with the rest: HideControlsTask fades the controls after a timeout, and
 * ProgressUpdateTask polls the player to refresh the seek bar, time labels, buffer bar and
 * spinner. release() nulls videoView, so it has to be the last call; PreviewInfo and its nested
 * types are the Parcelable model being played.
 */
package com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.view.helpers;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.util.Pair;
import android.support.v7.widget.ListPopupWindow;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.activities.BaseActivity;
import com.welrabex.videoderbeta.base.ResultCallback;
import com.welrabex.videoderbeta.fragments.media_detail.model.MediaLanguage;
import com.welrabex.videoderbeta.main.AppPreferences;
import com.welrabex.videoderbeta.taskmanager.model.DownloadTaskUtils;
import com.welrabex.videoderbeta.ui.animation.CaptionsController;
import com.welrabex.videoderbeta.ui.animation.HideOnAnimationEnd;
import com.welrabex.videoderbeta.ui.customviews.MaterialPlayPauseButton;
import com.welrabex.videoderbeta.ui.customviews.SimpleProgressView;
import com.welrabex.videoderbeta.ui.customviews.TapSeekView;
import com.welrabex.videoderbeta.ui.customviews.discrete_seek_bar.DiscreteSeekBar;
import com.welrabex.videoderbeta.ui.customviews.pinch_zoom_view.PinchZoomCallback;
import com.welrabex.videoderbeta.ui.customviews.pinch_zoom_view.PinchZoomDetectView;
import com.welrabex.videoderbeta.ui.subs.CaptionsView;
import com.welrabex.videoderbeta.utils.PlayerSession;
import com.welrabex.videoderbeta.utils.VideoderUtils;
import com.crashlytics.android.Crashlytics;
import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.kabouzeid.appthemehelper.ThemeStore;
import com.kabouzeid.appthemehelper.common.prefs.BorderCircleView;
import com.kabouzeid.appthemehelper.util.ATHUtil;
import com.kabouzeid.appthemehelper.util.ColorUtil;
import com.kabouzeid.appthemehelper.util.MaterialValueHelper;
import com.kabouzeid.appthemehelper.util.TintHelper;

import android_file.io.LocalFile;
import minelio.norderia.com.internal.AppUtils;
import minelio.norderia.com.internal.model.FormatInfo;
import minelio.norderia.com.internal.model.Header;
import minelio.norderia.com.internal.model.StoryboardConfiguration;
import minelio.norderia.com.internal.model.Subtitle;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

/**
 * The helper registers itself as the player's prepared, error, completion, seek-completion and
 * video-size listener, as the seek bar's listener and as the click listener of every control. Each
 * registration made with `this` therefore lands in one of the methods below, and onClick tells the
 * sources apart by view id.
 */
public class PreviewViewHelper implements MediaPlayer.OnVideoSizeChangedListener, View.OnClickListener
        , com.devbrackets.android.exomedia.listener.OnCompletionListener, com.devbrackets.android.exomedia.listener.OnErrorListener,
        com.devbrackets.android.exomedia.listener.OnPreparedListener, com.devbrackets.android.exomedia.listener.OnSeekCompletionListener,
        DiscreteSeekBar.OnProgressChangeListener {

    /**
     * Delay in milliseconds before a scheduled HideControlsTask fades the controls out. Each
     * scheduleHideControls call starts the full delay again.
     */
    private final static int CONTROLS_TIMEOUT = 2500;
    /**
     * Interval in milliseconds between runs of ProgressUpdateTask, so the seek bar, time labels
     * and spinner refresh about twice a second.
     */
    private final static int PROGRESS_DELAY = 500;


    /**
     * Host callbacks. Most entry points return early when isContextAvailable() is false.
     * Orientation requests, fullscreen and theater-mode state, minimizing and navigation are all
     * delegated to the host.
     */
    private final PreviewActionListener actionListener;

    /**
     * The polling task started most recently. startProgressUpdates replaces it, and a cancelled
     * task stops rescheduling itself on its next run.
     */
    private ProgressUpdateTask progressUpdateTask;
    /**
     * Owns the orientation listener whose callback is orientationCallback. resetPlayerSession
     * recreates it, pausePlayback unregisters it and resumePlayback registers it again.
     */
    private PlayerSession playerSession;
    /**
     * Backing buffer of formatter. formatTime empties it before each call, so successive results
     * don't pile up in it.
     */
    private StringBuilder formatBuilder;
    private Formatter formatter;
    /**
     * Gives the storyboard provider one sheet URL per index. It returns null when the player is
     * hidden, when there is no storyboard or URL list, or when the index is past the end; with
     * three URLs, index 3 yields null.
     */
    private com.norderia.storyboard.provider.StoryboardProvider.UrlSource storyboardUrlSource = new com.norderia.storyboard.provider.StoryboardProvider.UrlSource() {
        @Override
        public String getImageUrl(int imageIndex) {
            return !isPlayerVisible()||previewInfo==null || previewInfo.getStoryboard() == null || VideoderUtils.isNullOrEmpty(previewInfo.getStoryboard().getImageUrls())||previewInfo.getStoryboard().getImageUrls().size()<=imageIndex ? null : previewInfo.getStoryboard().getImageUrls().get(imageIndex);
        }
    };
    /**
     * The model being played. loadPreview, setPreviewInfo and reloadPreviewInfo replace it, and
     * most UI decisions read it, so it can change under a running preparePlayback.
     */
    private PreviewInfo previewInfo;
    /**
     * The packet that the last preparePlayback handed to the VideoView. animateControls and
     * updateAudioPlaceholder read isAudioOnly() from it.
     */
    private PreviewInfo.PreviewPacket currentPacket;
    /**
     * Last reported video width and height in pixels. Both stay 0 until onVideoSizeChanged runs,
     * and updateVideoScale fits to the video's ratio only when both are positive.
     */
    private int[] videoSize = new int[]{0, 0};
    /**
     * True when resolveUris picked a local file for this attempt. In that case onError reloads the
     * model and prepares again instead of showing an error.
     */
    private boolean playingLocalFile = false;
    /**
     * Set in onPrepared and cleared in setPreviewInfo(null). While it is false, animateControls,
     * the tap handler, setPlaybackSpeed and resumePlayback do nothing, and source switches don't
     * capture a resume position.
     */
    private boolean playerReady = false;
    /**
     * True while the user drags the seek bar. It suppresses per-change seeks in onProgressChanged
     * and the polling updates in updateProgressUi, so the thumb isn't pulled back while it is
     * being dragged.
     */
    private boolean scrubbing = false;
    /**
     * Set by onCompletion so that the next play request calls the player's restart. onPrepared and
     * the start paths of togglePlayback clear it.
     */
    private boolean playbackEnded = false;
    /**
     * Value returned by hasError. loadPreview and preparePlayback assign it.
     */
    private boolean errorState = false;
    /**
     * Manual orientation locks set by toggleFullScreen. They stop orientationCallback from undoing
     * a button-driven rotation, and they are cleared only when the sensor reports value 1
     * (landscape lock) or 6 (portrait lock).
     */
    private boolean portraitLocked = false, landscapeLocked = false;
    /**
     * Read once from the layout direction. It decides which navigation arrow is rotated by 180
     * degrees.
     */
    private boolean rtl = false;
    /**
     * Position in milliseconds to seek to at the next prepare or play; -99 means none.
     * selectPacket and selectLanguage set it to keep the position across a source change, and the
     * restart button sets it to 0.
     */
    private long pendingSeekMillis = -99L;
    /**
     * Handler for forward tap-seeking. It pauses for the gesture, remembers whether playback was
     * running, and resumes playback after each seek step if it was.
     */
    private TapSeekView.SeekCallback forwardSeekCallback = new TapSeekView.SeekCallback() {
        // Captured at gesture start, because the pause in onSeekStarted makes isPlaying() false
        // for the rest of the gesture.
        private boolean wasPlaying;

        @Override
        public void onSeekStarted() {
            if (videoView != null) {
                wasPlaying = videoView.isPlaying();
                if (videoView.isPlaying())
                    videoView.pause();
                // Runs the hide task directly instead of posting it, so the controls start fading
                // at once when the gesture begins.
                hideControlsTask.run();

            }
        }

        @Override
        public void onSeek(int seconds) {
            if (videoView != null) {
                // Each unit reported by the seek view moves ten seconds. onSeek(2) at 30,000 ms
                // targets 30,000 + 2 × 10 × 1000 = 50,000 ms.
                long position = videoView.getCurrentPosition() + (seconds * 10 * 1000);
                // Clamps only when the duration is known (greater than 0); with an unknown
                // duration the target passes through unchanged.
                if (position > videoView.getDuration() && videoView.getDuration() > 0)
                    position = videoView.getDuration();

                videoView.seekTo(position);
                // Playback resumes if it was running before the gesture. The spinner stays on
                // until the progress task sees the position move or the seek completes.
                if (wasPlaying || videoView.isPlaying()) {
                    videoView.start();
                    scheduleHideControls();
                    setLoadingVisible(true);
                } else {
                    // Playback was paused before the gesture, so it stays paused and the controls
                    // are shown for the new position.
                    animateControls(true);
                }
            }
        }

        @Override
        public void onSeekEnded() {
            // Ending the gesture simulates a tap on the video, which routes through onClick to
            // videoTapCallback and lets it show or toggle the controls.
            if (videoView != null)
                videoView.callOnClick();
        }
    };

    /**
     * Mirror of forwardSeekCallback that moves backwards and clamps at the start instead of at the
     * duration.
     */
    private TapSeekView.SeekCallback backwardSeekCallback = new TapSeekView.SeekCallback() {
        private boolean wasPlaying;

        @Override
        public void onSeekStarted() {
            if (videoView != null) {
                wasPlaying = videoView.isPlaying();
                if (videoView.isPlaying())
                    videoView.pause();
                hideControlsTask.run();

            }
        }

        @Override
        public void onSeek(int seconds) {
            if (videoView != null) {
                // onSeek(3) at 20,000 ms gives 20,000 − 30,000 = −10,000, which the next check
                // clamps to 0.
                long position = videoView.getCurrentPosition() - (seconds * 10 * 1000);
                if (position < 0)
                    position = 0;

                videoView.seekTo(position);

                if (wasPlaying || videoView.isPlaying()) {
                    videoView.start();
                    scheduleHideControls();
                    setLoadingVisible(true);
                } else {
                    animateControls(true);
                }
            }
        }

        @Override
        public void onSeekEnded() {
            if (videoView != null)
                videoView.callOnClick();
        }
    };
    /**
     * Zooming in and zooming out both just recompute the scale; updateVideoScale reads the pinch
     * view's current state to choose between cropping and the default widening.
     */
    private PinchZoomCallback pinchZoomCallback = new PinchZoomCallback() {
        @Override
        public void onZoomedIn() {
            updateVideoScale();
        }

        @Override
        public void onZoomedOut() {
            updateVideoScale();
        }
    };
    /**
     * Handles taps on the video. While the host context is available, it first always asks the
     * host to minimize. It then changes the controls only when the player is visible, shows no
     * error and has been prepared.
     */
    private ResultCallback videoTapCallback = new ResultCallback() {
        @Override
        public void onResult(Object data) {
            try {
                if (!actionListener.isContextAvailable())
                    return;

                actionListener.onMinimizeRequested();

                if (!isPlayerVisible())
                    return;

                if (isErrorVisible())
                    return;

                if (!playerReady) {
                    return;
                }


                // While playing outside theater mode, a tap flips the controls. The check relies
                // on controlsHouse becoming GONE only when the hide fade ends, so a tap during the
                // fade counts as "visible" and hides them.
                if (videoView.isPlaying() && !actionListener.isTheaterMode()) {
                    animateControls(controlsHouse.getVisibility() != View.VISIBLE);
                    // The hide timer restarts after every tap, even one that hid the controls; the
                    // task then runs animateControls(false) on controls that are already hidden.
                    scheduleHideControls();
                }

                // While paused, a tap always shows the controls, and cancelling the timer keeps
                // them up until playback resumes.
                if (!videoView.isPlaying()) {
                    animateControls(true);
                    cancelHideControls();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Errors are logged rather than rethrown, so a failing tap never crashes the click
                // dispatch.
                Crashlytics.logException(e);
            }
        }
    };
    /**
     * Seek bar values are whole seconds. transform leaves the value unchanged, and the string form
     * is the formatted time shown on the thumb.
     */
    private DiscreteSeekBar.NumericTransformer seekBarFormatter = new DiscreteSeekBar.NumericTransformer() {
        @Override
        public int transform(int position) {
            return position;
        }

        @Override
        public boolean useStringTransform() {
            return true;
        }

        @Override
        public String transformToString(int position) {
            // Converts seconds to milliseconds; 125 becomes formatTime(125000), which is "02:05".
            // Setting the storyboard label here keeps the thumbnail caption in step with the thumb
            // while the popup indicator is off.
            String s = formatTime(position * 1000);
            storyboardTimeLabel.setText(s);
            return s;
        }
    };
    /**
     * Turns orientation values from the player session into screen-orientation requests to the
     * host. Nothing happens in theater mode, when system auto-rotate is off, when the host context
     * is gone or when there is no session.
     */
    private ResultCallback orientationCallback = new ResultCallback() {
        @Override
        public void onResult(Object data) {
            if (!actionListener.isContextAvailable() || playerSession == null)
                return;

            if (actionListener.isTheaterMode())
                return;

            if (VideoderUtils.isAutoRotateDisabled(container.getContext().getApplicationContext()))
                return;

            // orientation bucket reported by the session's sensor listener
            int orientation = playerSession.orientationListener.getOrientation();

            // Value 1 requests landscape, 3 requests reverse landscape, 6 and 8 request portrait,
            // and any other value is ignored. Values 3 and 8 never clear a lock, so only 1 or 6
            // release what toggleFullScreen set.
            switch (orientation) {
                case 1:
                    // Example: after the button switched to portrait, portraitLocked is true, so
                    // value 1 is ignored. A later 6 requests portrait again and clears the lock;
                    // after that, a 1 rotates to landscape.
                    if (portraitLocked) return;
                    actionListener.onViewClicked(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    landscapeLocked = false;
                    return;
                case 3:
                    if (landscapeLocked || portraitLocked) return;
                    // The reverse-landscape constant is used only on KitKat and newer; older
                    // versions get plain landscape.
                    actionListener.onViewClicked(Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    return;
                case 6:
                    if (landscapeLocked) return;
                    actionListener.onViewClicked(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    portraitLocked = false;
                    return;
                case 8:
                    if (landscapeLocked || portraitLocked) return;
                    actionListener.onViewClicked(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    return;

                default:
                    return;

            }
        }
    };
    /**
     * Gives the storyboard arrow overlay the seek bar's progress, maximum, x position and measured
     * width. Every value is 0 while the player is hidden, so the overlay never reads a detached
     * seek bar.
     */
    private com.norderia.storyboard.ArrowOverlay.ProgressSource storyboardProgressSource = new com.norderia.storyboard.ArrowOverlay.ProgressSource() {
        @Override
        public int getProgress() {
            return !isPlayerVisible()?0:seekBar.getProgress();
        }

        @Override
        public int getMax() {
            return !isPlayerVisible()?0:seekBar.getMax();
        }

        @Override
        public float getSeekBarX() {
            return !isPlayerVisible()?0:seekBar.getX();
        }

        @Override
        public float getSeekBarWidth() {
            return !isPlayerVisible()?0:seekBar.getMeasuredWidth();
        }
    };
    /**
     * Most recently scheduled hide task. Cancelling it only sets a flag: the runnable stays queued
     * on the handler and returns early when it runs.
     */
    private HideControlsTask hideControlsTask;
    /**
     * Handler on the main looper, so hide and progress tasks touch views on the UI thread
     * whichever thread scheduled them.
     */
    private Handler handler;
    /**
     * This is the video_include child of the view passed to the constructor, not that view itself.
     * Its visibility is what isPlayerVisible reports.
     */
    private View container;

    private VideoView videoView;
    private ProgressBar loadingBar;
    private TextView errorText;
    private DiscreteSeekBar seekBar;

    private SimpleProgressView bufferProgress;
    private TextView currentTimeText, totalTimeText;
    private MaterialPlayPauseButton playPauseButton;
    private View restartHouse, restartButton;
    private ConstraintLayout controlsHouse;
    private ImageView fullScreenButton;
    private View resolutionSelector;
    private TextView resolutionText;
    private View audioLanguageSelector;
    private TextView audioLanguageText;
    private View playbackSpeedSelector;
    private TextView playbackSpeedText;
    private View audioPlaceholder, audioPlaceholderIcon;
    private View playPauseSelector, liveRedDot;
    private ImageView prevButton, nextButton;
    private View topScrim, bottomScrim, bgScrim, doubleTapMessage;
    private TapSeekView forwardSeek, backwardSeek;
    private PinchZoomDetectView pinchZoomView;
    private View minimizeButton;
    private ImageView storyboardImage;
    private View storyboardHouse;
    private TextView storyboardTimeLabel, liveText;
    /**
     * Rebuilt together with storyboardProvider by every setupStoryboard call, so it always
     * reflects the current model's storyboard.
     */
    private com.norderia.storyboard.ArrowOverlay arrowOverlay;
    private com.norderia.storyboard.provider.StoryboardProvider storyboardProvider;
    /**
     * Background of the player area. It receives the video size, and its stretch-to-fill flag is
     * switched by resumePlayback, setVideoHidden and the progress task.
     */
    private com.welrabex.videoderbeta.ui.customviews.drawables.LetterboxDrawable letterboxDrawable;
    /**
     * Distance in pixels that the top and bottom scrims slide off-screen when the controls hide.
     */
    private int scrimOffset;
    /**
     * Shared by the resolution, language and speed popups; each show dismisses any popup still
     * open before building a new one.
     */
    private ListPopupWindow popupWindow;
    private View captionControlWidget;
    private CaptionsView captionView;
    private View captionEnabledIndicator;
    private CaptionsController captionsController;

    /**
     * Looks views up on the passed root, while the container field narrows to its video_include
     * child. It then wires listeners, builds the storyboard and captions with no model, hides the
     * player, and applies the current configuration and theme. The later steps depend on the
     * lookups, so the order can't change.
     */
    public PreviewViewHelper(@NonNull View container, @NonNull PreviewActionListener actionListener) {
        this.actionListener = actionListener;
        this.rtl = VideoderUtils.isRtlLayout(container.getContext());
        this.formatBuilder = new StringBuilder();
        // The formatter uses the default locale, and formatTime reuses it for every time label.
        this.formatter = new Formatter(formatBuilder, Locale.getDefault());
        this.handler = new Handler(Looper.getMainLooper());
        this.container = container.findViewById(R.id.video_include);
        this.videoView = (VideoView) container.findViewById(R.id.video_view);
        // Taps on the video are handled through onClick; sound effects are turned off so those
        // taps are silent.
        videoView.setSoundEffectsEnabled(false);
        this.loadingBar = (ProgressBar) container.findViewById(R.id.video_progress_bar);
        this.errorText = (TextView) container.findViewById(R.id.video_error_text_view);

        this.seekBar = (DiscreteSeekBar) container.findViewById(R.id.video_seek_bar);
        this.bufferProgress = (SimpleProgressView) container.findViewById(R.id.video_secondary_progress);
        this.currentTimeText = (TextView) container.findViewById(R.id.video_duration_current);
        this.totalTimeText = (TextView) container.findViewById(R.id.video_duration_total);
        this.playPauseButton = (MaterialPlayPauseButton) container.findViewById(R.id.video_play_button);
        this.restartHouse = container.findViewById(R.id.restart_preview_house);
        this.restartButton = container.findViewById(R.id.restart_preview);
        this.controlsHouse = (ConstraintLayout) container.findViewById(R.id.video_to_hide_house);
        this.fullScreenButton = (ImageView) container.findViewById(R.id.video_full_screen);
        this.resolutionSelector = container.findViewById(R.id.video_preview_resolution_selector);
        this.resolutionText = (TextView) container.findViewById(R.id.resolution_text_view);
        this.audioLanguageSelector = container.findViewById(R.id.video_preview_audio_language_selector);
        this.audioLanguageText = (TextView) container.findViewById(R.id.audio_language_text_view);
        this.playbackSpeedSelector = container.findViewById(R.id.playback_speed_selector);
        this.playbackSpeedText = (TextView) container.findViewById(R.id.playback_speed_text_view);
        this.audioPlaceholder = container.findViewById(R.id.audio_placeholder);
        this.audioPlaceholderIcon = container.findViewById(R.id.audio_placeholder_audio_icon);
        this.playPauseSelector = container.findViewById(R.id.play_pause_selector);
        this.liveRedDot = container.findViewById(R.id.live_red_dot);
        this.liveText = (TextView) container.findViewById(R.id.live_text);
        this.prevButton = (ImageView) container.findViewById(R.id.prev);
        this.nextButton = (ImageView) container.findViewById(R.id.next);

        this.topScrim = container.findViewById(R.id.top_scrim);
        this.bottomScrim = container.findViewById(R.id.bottom_scrim);
        this.bgScrim = container.findViewById(R.id.bg_scrim);

        this.forwardSeek = (TapSeekView) container.findViewById(R.id.forward_seek);
        this.backwardSeek = (TapSeekView) container.findViewById(R.id.backward_seek);
        this.doubleTapMessage = container.findViewById(R.id.double_tap_message_house);

        this.pinchZoomView = (PinchZoomDetectView) container.findViewById(R.id.pinch_zoom_view);
        this.minimizeButton = container.findViewById(R.id.minimize_button);
        this.storyboardImage = (ImageView) container.findViewById(R.id.storyboard_image);
        this.storyboardHouse = container.findViewById(R.id.storyboard_house);
        this.storyboardTimeLabel = (TextView) container.findViewById(R.id.storyboard_time_label);


        this.captionControlWidget = container.findViewById(R.id.caption_control_widget);
        this.captionView = (CaptionsView) container.findViewById(R.id.caption_view);
        this.captionEnabledIndicator = container.findViewById(R.id.caption_enabled_indic);

        // The thumb shows formatted time. The popup indicator starts off, and
        // buildStoryboardParams turns it back on whenever the model has no storyboard.
        this.seekBar.setNumericTransformer(seekBarFormatter);
        this.seekBar.setIndicatorPopupEnabled(false);
        this.seekBar.setOnProgressChangeListener(this);
        this.fullScreenButton.setOnClickListener(this);

        this.resolutionSelector.setOnClickListener(this);
        this.audioLanguageSelector.setOnClickListener(this);
        this.playbackSpeedSelector.setOnClickListener(this);

        this.restartButton.setOnClickListener(this);
        videoView.setOnClickListener(this);
        this.playPauseSelector.setOnClickListener(this);

        this.prevButton.setOnClickListener(this);
        this.nextButton.setOnClickListener(this);
        this.forwardSeek.setCallback(forwardSeekCallback);
        this.backwardSeek.setCallback(backwardSeekCallback);
        this.pinchZoomView.setCallback(pinchZoomCallback);

        // Tap-seek stays disabled until onPrepared, so gestures can't seek a player that has no
        // prepared source.
        this.forwardSeek.setEnabled(false);
        this.backwardSeek.setEnabled(false);


        VideoderUtils.applyCircularProgressDrawable(loadingBar, Color.WHITE);


        this.letterboxDrawable = new com.welrabex.videoderbeta.ui.customviews.drawables.LetterboxDrawable();
        this.scrimOffset = videoView.getContext().getResources().getDimensionPixelOffset(R.dimen.video_preview_scrim_height);

        // The letterbox drawable is the container's background, so it paints around the video
        // view.
        VideoderUtils.setBackgroundCompat(this.container, letterboxDrawable);


        // These first builds have no model yet; refreshPanels rebuilds them after each load or
        // model change.
        setupStoryboard();
        setupCaptions();

        // The player area starts hidden, and loadPreview makes it visible. Until then
        // isPlayerVisible is false and most handlers do nothing.
        this.container.setVisibility(View.GONE);
        this.restartHouse.setVisibility(View.GONE);
        prevButton.setVisibility(View.GONE);
        nextButton.setVisibility(View.GONE);
        storyboardHouse.setVisibility(View.GONE);

        restartButton.setSoundEffectsEnabled(false);

        currentTimeText.setText("");
        totalTimeText.setText("");
        playPauseButton.showPlaying();
        controlsHouse.setVisibility(View.GONE);

        // With videoSize still 0, this gives the default scale, which widens the video by four
        // pixels.
        updateVideoScale();

        // In RTL layouts the arrows swap rotations, so "previous" and "next" point with the
        // reading direction.
        if (rtl) {
            prevButton.setRotation(0);
            nextButton.setRotation(180);
        } else {
            nextButton.setRotation(0);
            prevButton.setRotation(180);
        }

        // Applies the current configuration once, so the fullscreen icon, control padding and
        // scale are right before any change arrives.
        onConfigurationChanged(actionListener.getPlayerActivity().getResources().getConfiguration());

        // Theme lookups take the passed root, because some tinted views such as the audio
        // placeholder circle are found through it.
        applyThemeColors(container);

    }

    /**
     * Scales the video view. Fullscreen with pinch state 2 crops to fill the screen; every other
     * case widens the video by four pixels. It returns early when the host context is gone.
     */
    private void updateVideoScale() {
        if (!actionListener.isContextAvailable())
            return;
        float maxWidth = AppUtils.getScreenWidth(videoView.getContext());
        float maxHeight = AppUtils.getScreenHeight(videoView.getContext());

        // Example of the fill case: a 1920×1080 screen has a ratio of about 1.78. A 1920×800 video
        // has a ratio of 2.4, which is wider, so adjustedHeight = 1920 / 2.4 = 800 and the scale
        // is 1080 / 800 = 1.35. The height fills the screen and the sides are cropped.
        float screenRatio = maxWidth / maxHeight;
        float videoRatio;

        // by default the video is widened by 4 pixels
        float graphicalScale = (4.0f + maxWidth) / maxWidth;

        // Cropping happens only when the host can go fullscreen and the pinch view reports state
        // 2. Otherwise the default widening, about 1.002 on a 1920-wide screen, is kept.
        if (actionListener.canGoFullscreen() && pinchZoomView.getCurrentState() == 2) {


            if (videoSize[0] > 0 && videoSize[1] > 0) {
                videoRatio = videoSize[0] / (float) videoSize[1];

                // Exact float comparison: only identical ratios keep the default scale.
                if (screenRatio != videoRatio) {

                    if (screenRatio < videoRatio) {
                        float adjustedHeight = maxWidth * (1 / videoRatio);
                        graphicalScale = maxHeight / adjustedHeight;
                    } else {
                        float adjustedWidth = maxHeight * (videoRatio);
                        graphicalScale = maxWidth / adjustedWidth;
                    }
                }
            }


        }
        final float finalScale = graphicalScale;

        // Applied directly on the main thread; otherwise posted to the view, so a call from
        // another thread still changes the view on the UI thread.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            videoView.setScaleX(finalScale);
            videoView.setScaleY(finalScale);
        } else {
            videoView.post(new Runnable() {
                @Override
                public void run() {
                    videoView.setScaleX(finalScale);
                    videoView.setScaleY(finalScale);
                }
            });
        }
    }

    /**
     * Tints the player controls from the theme's accent color. The placeholder icon's text color
     * is chosen from whether the accent is light, so it stays readable on the accent-colored
     * circle.
     */
    private void applyThemeColors(View container) {
        int color = ThemeStore.accentColor(container.getContext());
        boolean lightTheme = !ColorUtil.isColorLight(color);
        ((BorderCircleView) container.findViewById(R.id.audio_placeholder_center_circle)).setBackgroundColor(color);
        ((BorderCircleView) container.findViewById(R.id.audio_placeholder_center_circle)).setBorderColor(color);

        TintHelper.setTint((ImageView) container.findViewById(R.id.audio_placeholder_center_icon), MaterialValueHelper.getPrimaryTextColor(container.getContext(), !lightTheme));
        TintHelper.setTint(prevButton, Color.WHITE);
        TintHelper.setTint(nextButton, Color.WHITE);

        // The selectors and the fullscreen button get ripple backgrounds from the helper library
        // instead of static drawables.
        VideoderUtils.setBackgroundCompat(container.findViewById(R.id.video_preview_resolution_selector), MaterialValueHelper.getSelectableBackground(container.getContext(), true, false));
        VideoderUtils.setBackgroundCompat(container.findViewById(R.id.video_preview_audio_language_selector), MaterialValueHelper.getSelectableBackground(container.getContext(), true, false));
        VideoderUtils.setBackgroundCompat(container.findViewById(R.id.playback_speed_selector), MaterialValueHelper.getSelectableBackground(container.getContext(), true, false));
        VideoderUtils.setBackgroundCompat(container.findViewById(R.id.video_full_screen), MaterialValueHelper.getSelectableBackground(container.getContext(), true, false));

        this.seekBar.setScrubberColor(color);
        this.seekBar.setThumbColor(color, color);
        // Reaches through the seek bar's popup indicator to color its marker text with the same
        // contrast rule used for the placeholder icon.
        this.seekBar.getPopupIndicator().getPopupView().getMarker().getTextView().setTextColor(MaterialValueHelper.getPrimaryTextColor(container.getContext(), !lightTheme));

        // The play/pause selector gets a borderless ripple resolved from an AppCompat-themed
        // context, whatever the host's theme is.
        VideoderUtils.setBackgroundCompat(playPauseSelector, ATHUtil.resolveDrawable(new ContextThemeWrapper(container.getContext(), com.welrabex.videoderbeta.R.style.Theme_AppCompat), com.welrabex.videoderbeta.R.attr.selectableItemBackgroundBorderless));

        TintHelper.setTint((ImageView) container.findViewById(R.id.playback_speed_icon), Color.WHITE);

        TintHelper.setTint((ImageView) doubleTapMessage.findViewById(R.id.icon_1), ColorUtil.adjustAlpha(Color.WHITE, 0.8F));
        TintHelper.setTint((ImageView) doubleTapMessage.findViewById(R.id.icon_2), ColorUtil.adjustAlpha(Color.WHITE, 0.8F));


    }

    /**
     * Precedence is a non-blank error first, then loading, then a non-null model; with none of
     * these a generic playback error is shown. Each path first starts a new orientation session,
     * shows the area and clears the previous error, and refreshPanels runs last so the selectors
     * match the outcome.
     */
    public void loadPreview(@Nullable PreviewInfo previewInfo, @Nullable String error, boolean loading) {
        if (!actionListener.isContextAvailable())
            return;

        resetPlayerSession();

        showPlayerArea();
        // -99 clears any error text left over from a previous load, so isErrorVisible doesn't
        // block the new attempt.
        showErrorResource(-99);

        if (!AppUtils.StringUtils.isBlankOrInvalid(error)) {
            showError(error);
            setLoadingVisible(false);
            this.errorState = false;
        } else if (loading) {
            this.errorState = true;
            setLoadingVisible(true);
        } else if (previewInfo != null) {
            // Only this branch stores the passed model. The error and loading branches leave the
            // previous previewInfo in place.
            this.previewInfo = previewInfo;
            this.errorState = false;
            preparePlayback();
        } else {
            showErrorResource(R.string.error_playing_video);
            setLoadingVisible(false);
            this.errorState = false;
        }
        refreshPanels();
    }

    /**
     * Rebuilds the storyboard and captions from the current model and shows each selector only
     * when there is more than one choice. preparePlayback can later hide the resolution selector
     * again when the packet label is blank.
     */
    private void refreshPanels() {
        setupStoryboard();
        setupCaptions();
        resolutionSelector.setVisibility(hasResolutionChoices() ? View.VISIBLE : View.GONE);
        audioLanguageSelector.setVisibility(hasAudioChoices() ? View.VISIBLE : View.GONE);
    }

    private boolean hasResolutionChoices() {
        // True only for two or more packets in the selected locale, such as two resolutions; a
        // single packet or a missing locale hides the selector.
        return previewInfo != null && previewInfo.getSelectedLocale() != null && previewInfo.getSelectedLocale().getPackets() != null && previewInfo.getSelectedLocale().getPackets().size() > 1;
    }

    private boolean hasAudioChoices() {
        // Counts locales, not packets; two or more are needed for the language selector.
        return previewInfo != null && previewInfo.getPackets() != null && previewInfo.getPackets().size() > 1;
    }

    public boolean hasError() {
        return this.errorState;
    }

    /**
     * Releases the old session before creating the new one, so two sessions never report
     * orientation at the same time. The new session is registered at once and feeds
     * orientationCallback.
     */
    public void resetPlayerSession() {
        if (playerSession != null) {
            playerSession.release(container.getContext());
            playerSession = null;
        }
        playerSession = new PlayerSession();
        playerSession.setCallback(orientationCallback);
        playerSession.register(container.getContext());
    }


    private boolean hasFormatInfo(FormatInfo info) {
        // A format can be described if it has a positive height, a non-blank quality string or a
        // positive audio bitrate; a null format never can.
        return (info != null && (info.getVideoHeight() > 0 || !AppUtils.StringUtils.isBlankOrInvalid(info.getQuality()) || info.getAudioBitrate() > 0));
    }

    /**
     * Builds a label from the first available of: height-based resolution, quality string, then
     * extension with audio bitrate. It returns an empty string when nothing is describable, and
     * callers treat empty as "no label".
     */
    private String describeFormat(FormatInfo info) {
        String string = "";
        if (hasFormatInfo(info)) {
            if (info.getVideoHeight() > 0) {
                // Frame rate is passed only when it is above 30: height 1080 at 60 fps calls
                // getResolutionLabel(1080, 60), while 1080 at 30 fps calls
                // getResolutionLabel(1080, 0).
                string = DownloadTaskUtils.getResolutionLabel(info.getVideoHeight(), info.getVideoFrameRate() > 30 ? info.getVideoFrameRate() : 0);
            } else if (!AppUtils.StringUtils.isBlankOrInvalid(info.getQuality()))
                string = info.getQuality();
            else if (info.getAudioBitrate() > 0) {
                // For example, extension "m4a" with bitrate 128 gives "M4A 128 kbps".
                string = "" + info.getExtension().toUpperCase() + " " + info.getAudioBitrate() + " kbps";
            }
        }
        return string;
    }

    /**
     * Maps a packet to player URIs. A packet with separate streams gives video then audio, a
     * single-stream packet gives one URI, and a null packet or one with no URL gives null. Local
     * playback is considered only for video-only packets.
     */
    private Uri[] resolveUris(PreviewInfo.PreviewPacket packet) {
        if (packet != null) {
            // Reset on every resolution so onError retries locally only when this attempt actually
            // used a file.
            playingLocalFile = false;
            if (packet.getAudioUrl() != null && packet.getVideoUrl() != null) {
                // Index 0 is video and index 1 is audio, matching the two-URI setVideoURI call in
                // preparePlayback.
                return new Uri[]{Uri.parse(packet.getVideoUrl()), Uri.parse(packet.getAudioUrl())};
            } else if (packet.getVideoUrl() != null) {
                // A local file is tried only when the packet both prefers and supports it, and it
                // is used only if it exists and is readable.
                if (packet.isPreferLocal() && packet.isLocalSupported()) {
                    LocalFile file = VideoderUtils.createPreviewPacketFile(actionListener.getPlayerActivity(), packet);

                    if (file != null && file.exists() && file.canRead()) {
                        playingLocalFile = true;
                        return new Uri[]{Uri.fromFile(file.getFile())};
                    }

                    // If the local file can't be used, the model is reloaded from the host and the
                    // packet at the selected indices of the new model is resolved instead. This
                    // replaces previewInfo, which preparePlayback reads again afterwards.
                    reloadPreviewInfo();
                    return resolveUris(previewInfo.getSelectedLocale().getPackets().get(previewInfo.getSelectedPacketIndex()));

                } else
                    return new Uri[]{Uri.parse(packet.getVideoUrl())};
            } else if (packet.getAudioUrl() != null) {
                return new Uri[]{Uri.parse(packet.getAudioUrl())};
            }
        }
        return null;
    }

    /**
     * Asks the host for a fresh model without resetting indices. The result may be null and
     * replaces previewInfo.
     */
    private void reloadPreviewInfo() {
        this.previewInfo = actionListener.providePreviewInfo(actionListener.getPlayerActivity(), false);
    }

    /**
     * Label for a packet in the resolution selector and popup. A video-only packet that prefers
     * local playback is labelled with the "auto" string whatever its format; an empty result keeps
     * the packet out of the popup.
     */
    private String describePacket(PreviewInfo.PreviewPacket packet) {
        String string = "";
        if (packet.getAudioUrl() != null && packet.getVideoUrl() != null) {
            if (hasFormatInfo(packet.getVideoFormat())) {
                string = describeFormat(packet.getVideoFormat());
            }
        } else if (packet.getVideoUrl() != null) {
            if (packet.isPreferLocal())
                string = actionListener.getPlayerActivity().getString(R.string.auto);
            else if (hasFormatInfo(packet.getVideoFormat())) {
                string = describeFormat(packet.getVideoFormat());
            }
        } else if (packet.getAudioUrl() != null && hasFormatInfo(packet.getAudioFormat())) {
            string = describeFormat(packet.getAudioFormat());
        }
        return string;
    }

    /**
     * Expects previewInfo to be set. Any exception along the way, including a null model or an
     * out-of-range index, ends in the catch, which shows the playback error. On success the
     * listeners are attached and the spinner waits for onPrepared.
     */
    public void preparePlayback() {

        try {
            // A selected locale with no packets shows "cannot preview" and stops before anything
            // is handed to the player.
            if (VideoderUtils.isLocalePacketsEmpty(previewInfo.getSelectedLocale())) {
                showErrorResource(R.string.cannot_preview);
                setLoadingVisible(false);
                this.errorState = false;
                return;
            }

            updateLiveVisibility();


            // The artwork goes onto the restart overlay's background. It also goes onto the audio
            // placeholder when any locale, not just the selected one, has an audio-only packet.
            if (!AppUtils.StringUtils.isBlankOrInvalid(previewInfo.getImageUrl())) {
                if (previewInfo.hasAudioOnlyPacket()) {
                    SimpleDraweeView imageView = (SimpleDraweeView) container.findViewById(R.id.audio_placeholder_image_view);
                    imageView.setImageURI(previewInfo.getImageUrl());
                }

                SimpleDraweeView restartImageView = (SimpleDraweeView) container.findViewById(R.id.restart_preview_bg_image_view);
                restartImageView.setImageURI(previewInfo.getImageUrl());
            }

            // The packet is read at the current indices; resolveUris may replace previewInfo while
            // resolving it.
            PreviewInfo.PreviewPacket packet = previewInfo.getSelectedLocale().getPackets().get(previewInfo.getSelectedPacketIndex());
            Uri[] uris = resolveUris(packet);
            PreviewInfo.PreviewPacket palettePacket;
            // Read again after resolveUris. If the model was reloaded, palettePacket comes from
            // the new model, and if that lookup throws, it falls back to the original packet.
            // Headers, the label and currentPacket all come from palettePacket.
            try {
                palettePacket = previewInfo.getSelectedLocale().getPackets().get(previewInfo.getSelectedPacketIndex());
            } catch (Exception e1) {
                palettePacket = packet;
            }

            List<Pair<String, String>> headers = toPairs(palettePacket.getHeaders());
            String resolutionText = describePacket(palettePacket);
            this.audioLanguageText.setText(previewInfo.getSelectedLocale().getLanguage().getName());
            this.audioLanguageText.setVisibility(hasAudioChoices() ? View.VISIBLE : View.GONE);

            // The speed from preferences is applied before the source is set, so every new source
            // starts at it.
            PlaybackSpeed speed = loadPlaybackSpeed();

            this.videoView.setPlaybackSpeed(speed.getSpeed());
            showSpeedLabel(speed);

            // Null or empty URIs mean the packet had no usable URL, and the else branch shows the
            // playback error.
            if (uris != null && uris.length > 0) {

                if (uris.length == 1) {
                    videoView.setVideoURI(uris[0], headers);
                    currentPacket = palettePacket;
                } else {
                    videoView.setVideoURI(uris[0], uris[1], headers);
                    currentPacket = palettePacket;
                }

                // A blank label hides the selector even when refreshPanels showed it for having
                // several packets.
                if (AppUtils.StringUtils.isBlankOrInvalid(resolutionText)) {
                    this.resolutionText.setText("");
                    this.resolutionSelector.setVisibility(View.GONE);
                } else {
                    this.resolutionText.setText(resolutionText);
                    this.resolutionSelector.setVisibility(View.VISIBLE);
                }

                // Listeners are attached again on every prepare, because setPreviewInfo(null) and
                // release detach some of them.
                videoView.setOnPreparedListener(this);
                videoView.setOnErrorListener(this);
                videoView.setOnCompletionListener(this);
                videoView.setOnSeekCompletionListener(this);
                videoView.setOnVideoSizeChangedListener(this);

                videoView.requestFocus();
                // The spinner shows until onPrepared, onSeekComplete or the progress task hides
                // it.
                setLoadingVisible(true);
            } else {

                setLoadingVisible(false);

                showErrorResource(R.string.error_playing_video);
                this.errorState = false;
            }


        } catch (Exception e) {
            e.printStackTrace();
            setLoadingVisible(false);

            showErrorResource(R.string.error_playing_video);
            this.errorState = false;
        }

    }

    /**
     * Live streams have no usable position, so the time labels, buffer bar and seek bar are hidden
     * and the live dot and text are shown; non-live streams get the reverse. updateProgressUi also
     * stops writing progress for live streams.
     */
    private void updateLiveVisibility() {
        if (previewInfo.live) {
            currentTimeText.setVisibility(View.GONE);
            totalTimeText.setVisibility(View.GONE);
            bufferProgress.setVisibility(View.GONE);
            seekBar.setVisibility(View.GONE);
            liveRedDot.setVisibility(View.VISIBLE);
            liveText.setVisibility(View.VISIBLE);
        } else {
            currentTimeText.setVisibility(View.VISIBLE);
            totalTimeText.setVisibility(View.VISIBLE);
            bufferProgress.setVisibility(View.VISIBLE);
            seekBar.setVisibility(View.VISIBLE);
            liveRedDot.setVisibility(View.GONE);
            liveText.setVisibility(View.GONE);
        }
    }

    /**
     * Controls are shown again after a configuration change, and the timeout restarts only when
     * videoView.isPlaying() is true.
     */
    public void onConfigurationChanged(Configuration configuration) {
        // The seek bar is told about the new orientation before anything else is laid out.
        seekBar.onOrientationChanged(configuration.orientation);

        // The icon shows the action the button would take: enter fullscreen when the host can't go
        // fullscreen, exit otherwise.
        if (!actionListener.canGoFullscreen()) {
            fullScreenButton.setImageResource(R.drawable.ic_action_full_screen_inverse);
        } else {
            fullScreenButton.setImageResource(R.drawable.ic_action_fullscreen_exit);
        }
        updateControlsPadding();
        // Controls come back only when the player is visible; animateControls also needs a
        // prepared player without an error.
        if (isPlayerVisible()) {
            cancelHideControls();
            animateControls(true);
            if (videoView.isPlaying())
                scheduleHideControls();
        }

        updateVideoScale();
    }

    /**
     * In fullscreen, pads the controls by the host activity's system-window insets so they don't
     * sit under system bars; otherwise the padding is zero. The host activity has to be a
     * BaseActivity, because of the cast.
     */
    public void updateControlsPadding() {
        if (!actionListener.isContextAvailable())
            return;
        BaseActivity baseActivity = (BaseActivity) actionListener.getPlayerActivity();
        if (actionListener.canGoFullscreen() && baseActivity != null) {
            // The top padding uses insetTop, while the other sides use systemWindowInset fields.
            controlsHouse.setPadding(baseActivity.systemWindowInsetLeft, baseActivity.insetTop, baseActivity.systemWindowInsetRight, baseActivity.systemWindowInsetBottom);
        } else {
            controlsHouse.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * Applies a speed only when the player is visible, prepared and error-free. In any other state
     * the call is ignored and the speed is not stored, and exceptions are swallowed.
     */
    public void setPlaybackSpeed(float speed) {
        try {
            if (isPlayerVisible()) {
                if (!playerReady || isErrorVisible()) {
                } else {
                    videoView.setPlaybackSpeed(speed);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * When the host has just entered fullscreen with a prepared, error-free player, shows the
     * controls and starts the hide timer if playing. Leaving fullscreen changes nothing here.
     */
    public void refreshForFullScreen(boolean becameFullScreen) {
        if (!actionListener.isContextAvailable())
            return;
        if (isPlayerVisible()) {
            if (!playerReady || isErrorVisible()) {
            } else {
                if (actionListener.canGoFullscreen() && becameFullScreen) {
                    cancelHideControls();
                    animateControls(true);
                    if (videoView.isPlaying())
                        scheduleHideControls();
                }
            }
        }
    }

    /**
     * Stores the model. Passing null while the player is visible tears the playback UI down: the
     * error is cleared, polling and the hide timer stop, the controls and overlays fade, playback
     * stops, and the player is marked unready with tap-seek off.
     */
    public void setPreviewInfo(@Nullable PreviewInfo previewInfo) {
        this.previewInfo = previewInfo;
        if (previewInfo == null && isPlayerVisible()) {
            showErrorResource(-99);
            stopProgressUpdates();
            cancelHideControls();
            // Runs before playerReady is cleared below, because animateControls returns early when
            // the player isn't ready and the controls would then stay visible.
            animateControls(false);
            if (audioPlaceholder.getVisibility() == View.VISIBLE)
                audioPlaceholder.animate().alpha(0).setDuration(200).setListener(new HideOnAnimationEnd(audioPlaceholder)).start();
            if (restartHouse.getVisibility() == View.VISIBLE)
                restartHouse.animate().alpha(0).setDuration(200).setListener(new HideOnAnimationEnd(restartHouse)).start();

            // The completion and prepared listeners are detached around videoView.stopPlayback(), so this
            // helper's handlers don't run while playback is torn down. They are attached again
            // afterwards.
            try {
                // Playback is stopped only if it is playing; a paused player keeps its source.
                if (videoView.isPlaying()) {
                    videoView.setOnCompletionListener(null);
                    videoView.setOnPreparedListener(null);
                    videoView.stopPlayback();
                    videoView.setOnCompletionListener(this);
                    videoView.setOnPreparedListener(this);
                }
            } catch (Exception e) {

            }
            // From here, taps, speed changes and control animations do nothing until the next
            // onPrepared.
            playerReady = false;
            forwardSeek.setEnabled(false);
            backwardSeek.setEnabled(false);


        }
        // Runs for a null and a non-null model alike, so the storyboard, captions and selectors
        // always match the stored model.
        refreshPanels();

    }

    /**
     * Returns -99 unless videoView.isPlaying() is true and the player is visible.
     */
    public long getCurrentPosition() {
        return videoView.isPlaying()&&isPlayerVisible() ? videoView.getCurrentPosition() : -99L;
    }

    /**
     * Stores the flags on the model, where animateControls reads them to show the arrows again.
     * Both arrows appear if either is enabled; a disabled one can't be clicked and gets a fixed
     * non-white tint. With no model the call does nothing and the flags are not kept.
     */
    public void setNavigationEnabled(boolean prevEnabled, boolean nextEnabled) {
        if (previewInfo != null) {
            previewInfo.setPrevEnabled(prevEnabled);
            previewInfo.setNextEnabled(nextEnabled);

            if (nextEnabled || prevEnabled) {
                prevButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
                prevButton.setClickable(prevEnabled);
                TintHelper.setTint(prevButton, prevEnabled ? Color.WHITE : 0xC6919191);

                nextButton.setClickable(nextEnabled);
                TintHelper.setTint(nextButton, nextEnabled ? Color.WHITE : 0xC6919191);

            } else {
                prevButton.setVisibility(View.GONE);
                nextButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Cancels the previous task and posts a fresh one, so only the latest fires. Two taps one
     * second apart hide the controls 2.5 s after the second tap.
     */
    private void scheduleHideControls() {
        cancelHideControls();
        hideControlsTask = new HideControlsTask();
        handler.postDelayed(hideControlsTask, CONTROLS_TIMEOUT);
    }

    /**
     * Only flags the task; it stays queued and returns without acting when the handler runs it.
     */
    private void cancelHideControls() {
        if (hideControlsTask != null) {
            hideControlsTask.cancel();
        }
    }

    /**
     * Cancels any running chain and posts a new task at once. That task then reposts itself every
     * PROGRESS_DELAY ms until it is cancelled or the host context goes away.
     */
    private void startProgressUpdates() {
        stopProgressUpdates();
        progressUpdateTask = new ProgressUpdateTask();
        handler.post(progressUpdateTask);
    }

    private void stopProgressUpdates() {
        if (progressUpdateTask != null) {
            progressUpdateTask.cancel();
        }
    }

    /**
     * Host-reported interaction with a prepared, error-free player: while playing the hide timer
     * restarts, and while paused it is cancelled so the controls stay up.
     */
    public void onUserActivity() {
        if (isPlayerVisible()) {

            if (!playerReady || isErrorVisible()) {
            } else {
                if (videoView != null && videoView.isPlaying()) {
                    scheduleHideControls();
                } else {
                    cancelHideControls();
                }
            }
        }
    }

    /**
     * Marks the player ready, sizes the seek bar, applies a pending seek and starts playback. It
     * then either jumps to the model's resume position or shows the controls, starts polling and
     * hides the spinner. Afterwards it notifies the host, pauses again if the host is paused, and
     * enables tap-seek.
     */
    @Override
    public void onPrepared() {
        if (!actionListener.isContextAvailable())
            return;

        playbackEnded = false;
        playerReady = true;
        playPauseButton.showPlaying();

        // The seek bar works in seconds: a duration of 125,400 ms gives a maximum of 125, because
        // the cast truncates the fraction.
        seekBar.setMax((int) (videoView.getDuration() / 1000.0f));
        seekBar.setMin(0);
        // A pending position from a source switch is applied before start, so the new source
        // continues where the old one stopped; it is then consumed.
        if (pendingSeekMillis != -99L) {
            videoView.seekTo(pendingSeekMillis);
            pendingSeekMillis = -99L;
        }

        videoView.start();
        // With no model, the method stops after starting playback: no polling, no host
        // notification and tap-seek stays disabled.
        if (previewInfo == null)
            return;

        // The resume position is used only when it lies strictly inside (0, duration), and setting
        // it to -99 consumes it. In this branch the spinner stays until onSeekComplete or the
        // progress task hides it.
        if (videoView.getDuration() > 0 && previewInfo.getResumePosition() > 0 && previewInfo.getResumePosition() < videoView.getDuration()) {
            videoView.seekTo((int) previewInfo.getResumePosition());
            previewInfo.setResumePosition(-99L);
            startProgressUpdates();
        } else {
            animateControls(true);
            scheduleHideControls();
            startProgressUpdates();
            setLoadingVisible(false);
            updateAudioPlaceholder();
        }

        actionListener.onPlaybackStarted();

        // If the host reports itself paused when preparation finishes, playback is paused right
        // after starting.
        if (actionListener.isHostPaused()) {
            pausePlayback();
        }

        // Tap-seek becomes available only now that the player has a duration and a position.
        forwardSeek.setEnabled(true);
        backwardSeek.setEnabled(true);

        updateVideoScale();
    }

    /**
     * Passes the size to the letterbox, records it for updateVideoScale and recomputes the scale,
     * so fill-mode cropping follows the real video ratio.
     */
    @Override
    public void onVideoSizeChanged(MediaPlayer mp, final int width, final int height) {
        letterboxDrawable.setVideoSize(width, height);
        videoSize[0] = width;
        videoSize[1] = height;
        updateVideoScale();
    }

    /**
     * Fades the audio placeholder in over 400 ms for an audio-only packet and out over 200 ms
     * otherwise. The visibility checks stop a running fade from restarting, and nothing happens
     * before the first packet is prepared.
     */
    private void updateAudioPlaceholder() {
        if (currentPacket != null)
            if (currentPacket.isAudioOnly()) {
                if (audioPlaceholder.getVisibility() == View.GONE) {
                    audioPlaceholder.setVisibility(View.VISIBLE);
                    audioPlaceholder.setAlpha(0);
                    audioPlaceholder.animate().alpha(1).setDuration(400).setListener(null).start();
                }
            } else {
                if (audioPlaceholder.getVisibility() == View.VISIBLE) {
                    audioPlaceholder.animate().alpha(0).setDuration(200).setListener(new HideOnAnimationEnd(audioPlaceholder)).start();
                }
            }

    }

    @Override
    public boolean onError(Exception e) {
        // A failing local file is retried by reloading the model and preparing again, which goes
        // back through resolveUris. A remote failure shows the error and stops the timers and
        // polling.
        if (playingLocalFile) {
            reloadPreviewInfo();
            preparePlayback();
        } else {
            showErrorResource(R.string.error_playing_video);
            setLoadingVisible(false);
            animateControls(false);
            cancelHideControls();
            stopProgressUpdates();
        }
        // Returns true whichever branch ran.
        return true;
    }

    @Override
    public void onCompletion() {
        // Clears the spinner and any error, stops polling and the hide timer so the controls stay
        // up, swaps the play/pause selector for the restart overlay, then marks playback as ended
        // and tells the host.
        setLoadingVisible(false);
        showErrorResource(-99);
        stopProgressUpdates();
        cancelHideControls();
        playPauseButton.showPaused();
        playPauseSelector.setVisibility(View.GONE);
        restartHouse.setVisibility(View.VISIBLE);
        restartHouse.setAlpha(1.0f);
        animateControls(true);
        playbackEnded = true;
        actionListener.onPlaybackCompleted();
    }

    @Override
    public void onSeekComplete() {
        // The play/pause selector comes back and the spinner clears once the seek finishes; the
        // button shows "playing" only if playback is running.
        playPauseSelector.setVisibility(View.VISIBLE);
        setLoadingVisible(false);
        if (videoView.isPlaying()) {
            playPauseButton.showPlaying();

        }
    }

    /**
     * The storyboard arrow follows every change, whatever its source. The player seeks only for
     * user changes made outside a drag; during a drag, onStopTrackingTouch performs a single seek
     * at the end.
     */
    @Override
    public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
        if (previewInfo != null && previewInfo.getStoryboard() != null) {
            arrowOverlay.updatePosition(fromUser);
        }
        if (fromUser && !scrubbing && videoView != null) {
            // Seconds to milliseconds: 42 becomes 42,000. While playing, the spinner shows until
            // the seek completes, and the hide timer restarts.
            videoView.seekTo(value * 1000);
            if (videoView.isPlaying()) {
                scheduleHideControls();
                setLoadingVisible(true);
            }

        }


    }

    /**
     * Starts a drag. It sets scrubbing, swaps the selectors for the double-tap message, reports
     * theater mode true to the host, keeps the controls up, removes the restart overlay and shows
     * the storyboard arrow when a storyboard exists.
     */
    @Override
    public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
        scrubbing = true;
        animateOverlays(true);
        actionListener.onTheaterModeChanged(scrubbing);
        cancelHideControls();
        animateControls(true);
        restartHouse.setVisibility(View.GONE);
        playPauseSelector.setVisibility(View.VISIBLE);

        if (previewInfo != null && previewInfo.getStoryboard() != null) {
            arrowOverlay.show();
        }
    }

    @Override
    public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
        // Ignores a stop without a matching start, so the final seek and the overlay restore
        // happen once per drag.
        if (!scrubbing) return;

        // Cleared before onProgressChanged is called below, so that call performs the single seek
        // to the release position.
        scrubbing = false;

        animateOverlays(false);
        actionListener.onTheaterModeChanged(scrubbing);

        onProgressChanged(seekBar, seekBar.getProgress(), true);
        if (previewInfo != null && previewInfo.getStoryboard() != null) {
            arrowOverlay.hide();
        }

    }

    /**
     * Plays or pauses. After completion, play restarts the player. Otherwise play applies any
     * pending seek, starts, begins polling, shows the controls and schedules their hide. Pause
     * cancels the hide timer so the controls stay visible.
     */
    private void togglePlayback(boolean play) {
        if (!actionListener.isContextAvailable() || videoView == null) {
            return;
        }
        if (play) {

            if (!videoView.isPlaying()) {

                // The restart path doesn't touch pendingSeekMillis or the polling and control
                // timers.
                if (playbackEnded) {
                    videoView.restart();

                } else {
                    // A pending position, such as 0 set by the restart button or one left by a
                    // source switch, is applied before starting and then consumed.
                    if (pendingSeekMillis != -99L) {
                        videoView.seekTo(pendingSeekMillis);
                        videoView.start();

                        playbackEnded = false;
                        pendingSeekMillis = -99L;

                    } else {
                        videoView.start();
                        playbackEnded = false;
                    }
                    startProgressUpdates();
                    animateControls(true);
                    scheduleHideControls();
                }
            }

        } else {

            if (videoView.isPlaying()) {
                videoView.pause();

                cancelHideControls();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id to host callbacks or local handlers. Ids not listed are ignored.
        switch (v.getId()) {
            case R.id.next:
                if (actionListener != null)
                    actionListener.onCloseRequested();
                break;

            case R.id.prev:
                if (actionListener != null)
                    actionListener.onPlayerReleased();
                break;

            case R.id.video_full_screen: {
                toggleFullScreen();
            }
            break;

            case R.id.video_view:
                if (videoTapCallback != null)
                    videoTapCallback.onResult(null);
                break;

            case R.id.video_preview_resolution_selector: {
                showResolutionPopup();
            }
            break;

            case R.id.video_preview_audio_language_selector: {
                showLanguagePopup();
            }
            break;

            case R.id.playback_speed_selector: {
                showSpeedPopup();
            }
            break;

            case R.id.play_pause_selector: {
                // Play/pause clicks are ignored while the player area is hidden.
                if (container.getVisibility() == View.GONE) {
                    return;
                }
                // The button toggles first, and its new state decides whether playback starts or
                // pauses, so the icon and the action stay in step.
                playPauseButton.toggle();
                togglePlayback(playPauseButton.getState() == 1);
            }
            break;


            // Fades out the restart overlay, queues a seek to 0, resets both bars, then clicks the
            // play/pause selector so the normal play path runs.
            case R.id.restart_preview: {
                restartHouse.animate().alpha(0).setDuration(200).setListener(new HideOnAnimationEnd(restartHouse)).start();
                pendingSeekMillis = 0;
                seekBar.setProgress(0);
                bufferProgress.setProgress(0);
                playPauseSelector.setVisibility(View.VISIBLE);
                playPauseSelector.performClick();
            }
            break;
        }
    }


    public boolean isPlayerVisible() {
        // Visibility of the video_include container only; the constructor and stop() set it GONE
        // and loadPreview sets it VISIBLE.
        return container.getVisibility() == View.VISIBLE;
    }

    private boolean isErrorVisible() {
        // An error counts as showing only when the text is non-blank and the view is visible;
        // showError keeps the two in step.
        return !AppUtils.StringUtils.isBlankOrInvalid(errorText.getText().toString()) && errorText.getVisibility() == View.VISIBLE;
    }

    /**
     * Dismisses any open popup, then lists one label per packet of the selected locale, skipping
     * blank labels. Labels and packets are kept in two parallel lists, so a clicked position
     * indexes the right packet. The hide timer stays cancelled while the popup is open; dismissal
     * shows the controls and starts it again.
     */
    private void showResolutionPopup() {
        try {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }

            if (VideoderUtils.isLocalePacketsEmpty(previewInfo.getSelectedLocale())) {
                return;
            }

            popupWindow = new ListPopupWindow(container.getContext());
            List<String> options = new ArrayList<>();
            List<PreviewInfo.PreviewPacket> packets = new ArrayList<>();
            for (PreviewInfo.PreviewPacket packet : previewInfo.getSelectedLocale().getPackets()) {
                String string = describePacket(packet);

                if (!AppUtils.StringUtils.isBlankOrInvalid(string)) {
                    options.add(string);
                    packets.add(packet);
                }
            }

            // When every label is blank, no popup is shown, but popupWindow still holds the new,
            // unshown instance.
            if (options.size() > 0) {
                popupWindow.setAdapter(new ArrayAdapter(container.getContext(), R.layout.item_resolution_popup, R.id.text, options.toArray(new String[options.size()])));
                popupWindow.setContentWidth((int) container.getResources().getDimension(R.dimen.video_preview_resolution_popup_width));
                popupWindow.setAnchorView(resolutionSelector);
                popupWindow.setInputMethodMode(1);
                popupWindow.setModal(true);
                popupWindow.setOnItemClickListener(new ResolutionItemClickListener(packets));
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        cancelHideControls();
                        animateControls(true);
                        scheduleHideControls();
                    }
                });
                popupWindow.setVerticalOffset(-(int) container.getResources().getDimension(R.dimen.video_preview__popup_offset));
                popupWindow.show();
                cancelHideControls();
            }


        } catch (Exception e) {
            e.printStackTrace();
            // Failures, such as a null model, are logged and the click is dropped.
            Crashlytics.logException(e);
        }
    }

    /**
     * Same flow as the resolution popup, with one option per locale in model order. The click
     * listener indexes the same model list, so positions line up without a parallel list.
     */
    private void showLanguagePopup() {
        try {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }

            if (VideoderUtils.isNullOrEmpty(previewInfo.getPackets())) {
                return;
            }

            popupWindow = new ListPopupWindow(container.getContext());
            List<String> options = new ArrayList<>();
            for (PreviewInfo.LocaledPackets packet : previewInfo.getPackets()) {
                String string = packet.getLanguage().getName();
                options.add(string);
            }

            if (options.size() > 0) {
                popupWindow.setAdapter(new ArrayAdapter(container.getContext(), R.layout.item_resolution_popup, R.id.text, options.toArray(new String[options.size()])));
                popupWindow.setContentWidth((int) container.getResources().getDimension(R.dimen.video_preview_resolution_popup_width));
                popupWindow.setAnchorView(audioLanguageSelector);
                popupWindow.setInputMethodMode(1);
                popupWindow.setModal(true);
                popupWindow.setOnItemClickListener(new LanguageItemClickListener(previewInfo.getPackets()));
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        cancelHideControls();
                        animateControls(true);
                        scheduleHideControls();
                    }
                });
                popupWindow.setVerticalOffset(-(int) container.getResources().getDimension(R.dimen.video_preview__popup_offset));
                popupWindow.show();
                cancelHideControls();
            }


        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }


    /**
     * Speed options come from VideoderUtils. The adapter shows each through
     * PlaybackSpeed.toString, which is its label, and the same list is passed to the click
     * listener so positions match.
     */
    private void showSpeedPopup() {
        try {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }

            popupWindow = new ListPopupWindow(container.getContext());
            List<PlaybackSpeed> speeds = new ArrayList<>();
            speeds.addAll(VideoderUtils.createPlaybackSpeedOptions());

            popupWindow.setAdapter(new ArrayAdapter(container.getContext(), R.layout.item_resolution_popup, R.id.text, speeds));
            popupWindow.setContentWidth((int) container.getResources().getDimension(R.dimen.video_preview_speed_resolution_popup_width));
            popupWindow.setAnchorView(playbackSpeedSelector);
            popupWindow.setInputMethodMode(1);
            popupWindow.setModal(true);
            popupWindow.setOnItemClickListener(new SpeedItemClickListener(speeds));
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    cancelHideControls();
                    animateControls(true);
                    scheduleHideControls();
                }
            });
            popupWindow.setVerticalOffset(-(int) container.getResources().getDimension(R.dimen.video_preview__popup_offset));
            popupWindow.show();
            cancelHideControls();

        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Reads the preview speed from preferences. Nothing here writes the popup's choice back, so
     * each preparePlayback applies whatever the preferences hold at that moment.
     */
    private PlaybackSpeed loadPlaybackSpeed() {
        return AppPreferences.getManualPlaybackSpeedForPreview();
    }

    /**
     * Switches to another packet of the selected locale. It stops timers and polling, clears the
     * error, saves the current position when prepared, selects the packet's index and prepares
     * again.
     */
    private void selectPacket(PreviewInfo.PreviewPacket packet) {

        cancelHideControls();
        stopProgressUpdates();

        showErrorResource(-99);

        if (playerReady) {
            // Only a prepared player has a meaningful position; otherwise pendingSeekMillis keeps
            // whatever it held.
            pendingSeekMillis = videoView.getCurrentPosition();
        }

        for (int i = 0; i < previewInfo.getSelectedLocale().getPackets().size(); i++) {
            // Matching uses PreviewPacket.equals, which compares URLs and format ids. If nothing
            // matches, the index stays unchanged and the previous packet is prepared again.
            if (previewInfo.getSelectedLocale().getPackets().get(i).equals(packet)) {
                previewInfo.setSelectedPacketIndex(i);
                break;
            }
        }
        preparePlayback();
    }

    /**
     * Switches locale with the same steps as selectPacket. The packet index is kept, so the new
     * locale needs a packet at that index; otherwise preparePlayback's lookup throws and its catch
     * shows the playback error.
     */
    private void selectLanguage(PreviewInfo.LocaledPackets packets) {
        cancelHideControls();
        stopProgressUpdates();

        showErrorResource(-99);

        if (playerReady) {
            pendingSeekMillis = videoView.getCurrentPosition();
        }

        for (int i = 0; i < previewInfo.getPackets().size(); i++) {
            // Locales are matched through MediaLanguage.equals. When none matches, the locale
            // index is unchanged.
            if (previewInfo.getPackets().get(i).getLanguage().equals(packets.getLanguage())) {
                previewInfo.selectedLocaleIndex = i;
                break;
            }
        }
        preparePlayback();

    }

    /**
     * Sets the speed on the player directly, without the readiness checks of setPlaybackSpeed, and
     * clears any error first.
     */
    private void applyPlaybackSpeed(PlaybackSpeed speed) {
        showErrorResource(-99);
        videoView.setPlaybackSpeed(speed.getSpeed());
        showSpeedLabel(speed);
    }

    private void showSpeedLabel(PlaybackSpeed speed) {
        playbackSpeedText.setText(speed.getLabel());
    }


    /**
     * Flips orientation through the host: portrait when the host can go fullscreen, landscape
     * otherwise. It sets the matching lock so orientationCallback doesn't rotate straight back,
     * then shows the controls and schedules their hide if playing.
     */
    private void toggleFullScreen() {
        if (videoView == null) {
            return;
        }


        int reverse = actionListener.canGoFullscreen() ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        actionListener.onViewClicked(reverse);

        // Example: landscape sets landscapeLocked, so sensor values 3, 6 and 8 are ignored until
        // value 1 clears the lock.
        if (reverse == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            portraitLocked = false;
            landscapeLocked = true;
        } else {
            portraitLocked = true;
            landscapeLocked = false;
        }

        cancelHideControls();
        animateControls(true);
        if (videoView.isPlaying())
            scheduleHideControls();
    }

    private void showPlayerArea() {
        container.setVisibility(View.VISIBLE);
    }

    /**
     * 80 ms fades. Showing starts only from GONE and hiding only from VISIBLE, so repeated calls
     * during polling don't restart animations.
     */
    private void setLoadingVisible(boolean loading) {
        if (loading) {
            if (loadingBar.getVisibility() == View.GONE) {
                loadingBar.setVisibility(View.VISIBLE);
                loadingBar.animate().alpha(1).setDuration(80).setListener(null).start();
            }
        } else {
            if (loadingBar.getVisibility() == View.VISIBLE)
                loadingBar.animate().alpha(0).setDuration(80).setListener(new HideOnAnimationEnd(loadingBar)).start();
        }

    }

    private void showErrorResource(int errorResId) {
        // -99 and 0 both mean "no error" and clear the text; any other value is looked up as a
        // string resource.
        if (errorResId == -99 || errorResId == 0)
            showError((String) null);
        else {
            showError(container.getResources().getString(errorResId));
        }
    }

    private void showError(String string) {
        // Blank or invalid text hides the error view and empties it, which is what isErrorVisible
        // checks.
        if (AppUtils.StringUtils.isBlankOrInvalid(string)) {
            this.errorText.setText("");
            this.errorText.setVisibility(View.GONE);
        } else {
            this.errorText.setText(string);
            this.errorText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The parameter means show (true) or hide (false). Nothing happens unless the player is
     * visible, prepared and error-free. In theater mode a show request hides the controls instead.
     * Exceptions, for example from a null model or packet, are logged rather than thrown.
     */
    public void animateControls(final boolean animate) {
        try {
            if (!isPlayerVisible() || isErrorVisible() || !playerReady)
                return;
            if (animate) {
                // The play/pause selector is left hidden while the restart overlay is up, so the
                // two never overlap.
                if (restartHouse.getVisibility() != View.VISIBLE) {
                    playPauseSelector.setVisibility(View.VISIBLE);
                }


                if (actionListener.isTheaterMode()) {
                    controlsHouse.setVisibility(View.GONE);
                    actionListener.onFullscreenChanged(false);
                } else {
                    controlsHouse.setVisibility(View.VISIBLE);
                    controlsHouse.requestLayout();

                    // Arrows hidden by an earlier GONE come back only when the model still enables
                    // them.
                    if (previewInfo.isNextEnabled() && nextButton.getVisibility() == View.GONE)
                        nextButton.setVisibility(View.VISIBLE);
                    if (previewInfo.isPrevEnabled() && prevButton.getVisibility() == View.GONE)
                        prevButton.setVisibility(View.VISIBLE);

                    topScrim.animate().translationY(0).setInterpolator(new DecelerateInterpolator(1.4f)).setDuration(230).start();
                    bottomScrim.animate().translationY(0).setInterpolator(new DecelerateInterpolator(1.4f)).setDuration(230).start();
                    playPauseSelector.animate().scaleX(1).scaleY(1).setDuration(120).start();
                    prevButton.animate().scaleX(1).scaleY(1).setDuration(120).start();
                    nextButton.animate().scaleX(1).scaleY(1).setDuration(120).start();


                    controlsHouse.animate().alpha(1).setDuration(120).setListener(null).start();
                    actionListener.onFullscreenChanged(true);

                    // For audio-only packets, the placeholder icon shrinks and fades out in 130 ms
                    // while the controls show; the hide branch brings it back.
                    if (currentPacket.isAudioOnly()) {
                        audioPlaceholderIcon.animate().alpha(0).scaleX(0.7f).scaleY(0.7f).setDuration(130).setListener(new HideOnAnimationEnd(audioPlaceholderIcon)).start();
                    }
                }
            } else {
                topScrim.animate().translationY(-scrimOffset).setInterpolator(new AccelerateInterpolator(1.4f)).setDuration(230).start();
                bottomScrim.animate().translationY(scrimOffset).setInterpolator(new AccelerateInterpolator(1.4f)).setDuration(230).start();
                playPauseSelector.animate().scaleX(0.6f).scaleY(0.6f).setDuration(230).start();
                prevButton.animate().scaleX(0.6f).scaleY(0.6f).setDuration(230).start();
                nextButton.animate().scaleX(0.6f).scaleY(0.6f).setDuration(230).start();

                // GONE and the host notification are applied only when the 230 ms fade ends and
                // the context is still available; the tap handler relies on this timing.
                controlsHouse.animate().alpha(0).setDuration(230).setListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (actionListener.isContextAvailable()) {
                            controlsHouse.setVisibility(View.GONE);
                            actionListener.onFullscreenChanged(false);
                        }
                    }
                }).start();

                if (currentPacket.isAudioOnly()) {
                    audioPlaceholderIcon.setVisibility(View.VISIBLE);
                    audioPlaceholderIcon.animate().alpha(1).scaleX(1f).scaleY(1f).setDuration(120).setListener(null).start();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Used around seek-bar drags. Showing fades in the double-tap message and fades out the
     * selectors, minimize button and caption widget after a 100 ms delay. Hiding fades the message
     * out and restores each control whose condition still holds.
     */
    public void animateOverlays(boolean show) {
        if (show) {
            // The visibility check keeps repeated show calls from restarting the fades.
            if (doubleTapMessage.getVisibility() == View.GONE) {
                doubleTapMessage.setVisibility(View.VISIBLE);
                doubleTapMessage.setAlpha(0);
                doubleTapMessage.animate().alpha(1).setDuration(100).setStartDelay(100).setListener(null).start();
                resolutionSelector.animate().alpha(0).setDuration(100).setStartDelay(100).setListener(new HideOnAnimationEnd(resolutionSelector)).start();
                audioLanguageSelector.animate().alpha(0).setDuration(100).setStartDelay(100).setListener(new HideOnAnimationEnd(audioLanguageSelector)).start();
                playbackSpeedSelector.animate().alpha(0).setDuration(100).setStartDelay(100).setListener(new HideOnAnimationEnd(playbackSpeedSelector)).start();
                minimizeButton.animate().alpha(0).setDuration(100).setStartDelay(100).setListener(new HideOnAnimationEnd(minimizeButton)).start();
                captionControlWidget.animate().alpha(0).setDuration(100).setStartDelay(100).setListener(new HideOnAnimationEnd(captionControlWidget)).start();
            }
        } else {
            if (doubleTapMessage.getVisibility() == View.VISIBLE) {
                doubleTapMessage.animate().alpha(0).setDuration(100).setStartDelay(0).setListener(new HideOnAnimationEnd(doubleTapMessage)).start();
                // Pending fade-outs are cancelled before the views are made visible again, so a
                // late HideOnAnimationEnd can't hide them.
                playbackSpeedSelector.animate().cancel();
                playbackSpeedSelector.setVisibility(View.VISIBLE);
                // The minimize button comes back only outside fullscreen.
                if (!actionListener.canGoFullscreen()) {
                    minimizeButton.animate().cancel();
                    minimizeButton.setVisibility(View.VISIBLE);
                    minimizeButton.animate().alpha(1).setDuration(100).setStartDelay(0).setListener(null).start();
                }
                // The caption widget returns only when the model has subtitles; this reads
                // previewInfo without a null check, so a model must be set.
                if (!VideoderUtils.isNullOrEmpty(previewInfo.getSubtitles()))
                    captionControlWidget.setVisibility(View.VISIBLE);
                if (hasResolutionChoices()) {
                    resolutionSelector.animate().cancel();
                    resolutionSelector.setVisibility(View.VISIBLE);
                    resolutionSelector.animate().alpha(1).setDuration(100).setStartDelay(0).setListener(null).start();
                }
                if (hasAudioChoices()) {
                    audioLanguageSelector.animate().cancel();
                    audioLanguageSelector.setVisibility(View.VISIBLE);
                    audioLanguageSelector.animate().alpha(1).setDuration(100).setStartDelay(0).setListener(null).start();
                }
                playbackSpeedSelector.animate().alpha(1).setDuration(100).setStartDelay(0).setListener(null).start();
                captionControlWidget.animate().alpha(1).setDuration(100).setStartDelay(0).setListener(null).start();

            }
        }
    }

    /**
     * Does nothing during a drag or for a live model; otherwise writes the player position and
     * duration to the seek bar and labels.
     */
    private void updateProgressUi() {
        if (scrubbing) {
            return;
        }
        if (previewInfo != null && previewInfo.live) {
            return;
        }

        // Milliseconds to whole seconds: 61,900 ms becomes 61, matching the seek bar's seconds
        // scale.
        seekBar.setProgress((int) (videoView.getCurrentPosition() / 1000.0f));
        currentTimeText.setText(formatTime((int) videoView.getCurrentPosition()));
        totalTimeText.setText(formatTime((int) videoView.getDuration()));
    }

    /**
     * Formats milliseconds, with hours only when there are any. 3,725,000 ms gives 3725 s, so 1 h,
     * 2 min, 5 s and "1:02:05"; 65,000 ms gives "01:05".
     */
    private String formatTime(int time) {
        int totalSeconds = time / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        // Reset the formatter
        formatBuilder.setLength(0);

        // Build the time String
        return hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString() : formatter.format("%02d:%02d", minutes, seconds).toString();
    }

    /**
     * Unregisters the orientation session first, so rotations stop while paused. With the player
     * visible and no error, it stops polling, keeps the controls up and pauses if playing.
     * Exceptions are printed and swallowed.
     */
    public void pausePlayback() {
        if (!actionListener.isContextAvailable())
            return;
        try {
            if (playerSession != null) {
                playerSession.unregister(container.getContext());
            }

            if (isPlayerVisible()) {
                if (!isErrorVisible()) {
                    stopProgressUpdates();
                    cancelHideControls();
                    animateControls(true);
                    if (videoView.isPlaying()) {
                        videoView.pause();
                        playPauseButton.showPaused();

                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ends the preview: playback pauses and the player area is hidden, so the preview no longer
     * counts as showing until it is loaded again.
     */
    public void stop() {
        pausePlayback();
        container.setVisibility(View.GONE);
    }

    /**
     * Registers the orientation session again and, for a prepared, error-free player, shows the
     * controls without scheduling their hide. Playback is not restarted here.
     */
    public void resumePlayback() {
        if (!actionListener.isContextAvailable())
            return;
        if (playerSession != null) {
            playerSession.register(container.getContext());
        }
        if (isPlayerVisible()) {
            if (!isErrorVisible()) {
                if (!playerReady) {
                } else {
                    cancelHideControls();
                    animateControls(true);
                }
            }
        }

        // The letterbox stretches until the progress task sees the position move and switches
        // stretching off again.
        letterboxDrawable.setStretchToFill(true);

    }

    /**
     * After this videoView is null, and the methods that check for null become no-ops. The
     * listeners are detached before videoView.release() so no callback reaches this helper during
     * release.
     */
    public void release() {
        // Tasks are cancelled and dropped first, so a queued hide or progress run returns without
        // touching the player.
        if (hideControlsTask != null) {
            hideControlsTask.cancel();
            hideControlsTask = null;
        }
        if (progressUpdateTask != null) {
            progressUpdateTask.cancel();
            progressUpdateTask = null;
        }
        // Releasing the session stops orientation callbacks before the player goes away.
        if (playerSession != null) {
            playerSession.release(container.getContext());
            playerSession = null;
        }

        if (videoView != null) {
            videoView.setOnPreparedListener(null);
            videoView.setOnErrorListener(null);
            videoView.setOnVideoSizeChangedListener(null);
            videoView.setOnCompletionListener(null);
            videoView.setOnSeekCompletionListener(null);
            videoView.release();
            videoView = null;
        }


    }

    /**
     * Builds storyboard provider parameters from the model: the image count is 0 when the URL list
     * is empty, and all values are zero without a storyboard. As a side effect it turns the seek
     * bar's popup indicator off when a storyboard is present and on when it isn't.
     */
    private com.norderia.storyboard.provider.StoryboardProvider.Params buildStoryboardParams() {
        if (previewInfo != null && previewInfo.getStoryboard() != null) {
            StoryboardConfiguration config = previewInfo.getStoryboard();
            seekBar.setIndicatorPopupEnabled(false);
            return new com.norderia.storyboard.provider.StoryboardProvider.Params(VideoderUtils.isNullOrEmpty(config.getImageUrls()) ? 0 : config.getImageUrls().size(), config.getFrameWidth(), config.getFrameHeight(), config.getColumnCount(), config.getRowCount(), config.getFrameInterval());

        } else {
            seekBar.setIndicatorPopupEnabled(true);
            return new com.norderia.storyboard.provider.StoryboardProvider.Params(0, 0, 0, 0, 0, 0);
        }
    }

    /**
     * Creates a fresh provider and arrow overlay on each call, so a new model's storyboard
     * replaces the old one. Registering the provider as the overlay's position listener makes
     * arrow moves drive the thumbnail lookup. After release the method returns early.
     */
    private void setupStoryboard() {
        if (videoView == null || videoView.getContext() == null)
            return;
        storyboardProvider = new com.norderia.storyboard.provider.StoryboardProvider(videoView.getContext().getApplicationContext(), storyboardUrlSource, buildStoryboardParams());
        arrowOverlay = new com.norderia.storyboard.ArrowOverlay(VideoderUtils.isRtlLayout(videoView.getContext()));
        arrowOverlay.bindViews(storyboardHouse, storyboardProgressSource, storyboardImage);

        storyboardProvider.setPlaceholder(new ColorDrawable(0xFF9E9E9E));
        arrowOverlay.setPositionListener(storyboardProvider);

    }


    /**
     * Replaces the captions controller on each call, with the model's subtitles or null when there
     * is no model; getCaptionsController returns the newest one.
     */
    private void setupCaptions() {
        CaptionsController controller = null;
        controller = new CaptionsController(previewInfo==null? null :previewInfo.getSubtitles(), captionControlWidget, captionView, captionEnabledIndicator, videoView);
        this.captionsController = controller;
    }

    public void setAlpha(float alpha) {
        container.setAlpha(alpha);
    }

    public VideoView getPlayer() {
        return videoView;
    }

    /**
     * Hiding the video stretches the letterbox to fill the area; showing it turns stretching off.
     * Nothing happens after release.
     */
    public void setVideoHidden(boolean hidden) {
        if (videoView != null) {
            if (hidden) {
                letterboxDrawable.setStretchToFill(true);
                videoView.setVisibility(View.GONE);
            } else {
                letterboxDrawable.setStretchToFill(false);
                videoView.setVisibility(View.VISIBLE);
            }
        }
    }

    public CaptionsController getCaptionsController() {
        return this.captionsController;
    }

    /**
     * Host side of the player. The helper asks it for a fresh model, context and activity,
     * fullscreen and theater-mode state, and reports orientation requests, selections, playback
     * events and control visibility to it.
     */
    public interface PreviewActionListener {

        /**
         * Called from reloadPreviewInfo with resetIndices false; a null result becomes the new
         * previewInfo.
         */
        @Nullable
        PreviewInfo providePreviewInfo(Context context, boolean resetIndices);

        /**
         * Receives an ActivityInfo screen-orientation constant from toggleFullScreen or
         * orientationCallback.
         */
        void onViewClicked(int orientation);

        void onPacketSelected(PreviewInfo.PreviewPacket previewInfo);

        void onPlaybackSpeedChanged(PlaybackSpeed playbackSpeed);

        /**
         * Called with true when the controls are shown and false when they finish hiding or when
         * theater mode suppresses them.
         */
        void onFullscreenChanged(boolean visible);

        boolean isContextAvailable();

        /**
         * Called with true when a seek-bar drag starts and false when it ends.
         */
        void onTheaterModeChanged(boolean scrubbing);

        boolean canGoFullscreen();

        boolean isTheaterMode();

        void onPlaybackStarted();

        void onMinimizeRequested();

        Activity getPlayerActivity();

        /**
         * Checked in onPrepared to pause a player that finished preparing while the host was
         * paused.
         */
        boolean isHostPaused();

        void onPlaybackCompleted();

        void onCloseRequested();

        void onPlayerReleased();
    }

    /**
     * Converts model headers to name/value pairs in the same order; a null or empty list gives
     * null instead of an empty list.
     */
    private List<Pair<String, String>> toPairs(List<Header> headers) {
        if (headers == null || headers.size() == 0) {
            return null;
        }

        List<Pair<String, String>> pairs = new ArrayList<>();
        for (Header header : headers) {
            pairs.add(new Pair<String, String>(header.getName(), header.getValue()));
        }
        return pairs;
    }

    /**
     * One-shot runnable that hides the controls. Cancellation is a flag, because the task stays in
     * the handler queue; a new instance is created for each schedule.
     */
    private class HideControlsTask implements Runnable {
        private boolean cancelled = false;

        public HideControlsTask() {
        }

        public void cancel() {
            this.cancelled = true;
        }

        @Override
        public void run() {
            if (cancelled) return;
            animateControls(false);
        }
    }

    /**
     * Self-rescheduling poll. It toggles the spinner from whether the position has moved since the
     * last tick, refreshes the buffer bar, stores the position and updates the seek bar and
     * labels. It stops once cancelled or when the host context is gone.
     */
    private class ProgressUpdateTask implements Runnable {
        private boolean cancelled = false;
        private long lastPosition = 0;

        public void cancel() {
            this.cancelled = true;
        }

        @Override
        public void run() {
            if (!actionListener.isContextAvailable()||cancelled)
                return;
            // The loading bar shows only when the position has not moved since the previous tick
            // while videoView.isPlaying() is true. Any movement clears it, and also turns off
            // stretch-to-fill on the letterbox.
            if (lastPosition != videoView.getCurrentPosition() || !videoView.isPlaying()) {
                letterboxDrawable.setStretchToFill(false);
                setLoadingVisible(false);
            } else {
                setLoadingVisible(true);
            }
            // Buffer progress is written only for a prepared player.
            if (playerReady) {
                bufferProgress.setProgress(videoView.getBufferPercentage());
            }
            // Stored after the comparison above, so the next run, 500 ms later, compares against
            // this tick's position.
            lastPosition = videoView.getCurrentPosition();
            updateProgressUi();
            // Reposts itself; cancel() ends the chain at the next run, because that run returns
            // before this line.
            handler.postDelayed(ProgressUpdateTask.this, PROGRESS_DELAY);
        }
    }

    /**
     * Maps a popup position to the packet list built alongside the labels.
     */
    private class ResolutionItemClickListener implements AdapterView.OnItemClickListener {
        private List<PreviewInfo.PreviewPacket> packets;

        public ResolutionItemClickListener(List<PreviewInfo.PreviewPacket> packets) {
            this.packets = packets;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Switches first, then tells the host, then dismisses; the popup's dismiss listener
            // shows the controls again and schedules their hide.
            selectPacket(packets.get(position));
            actionListener.onPacketSelected(packets.get(position));
            popupWindow.dismiss();

        }
    }

    /**
     * Maps a popup position to the model's locale list, which is in the same order as the options.
     */
    private class LanguageItemClickListener implements AdapterView.OnItemClickListener {
        private List<PreviewInfo.LocaledPackets> languages;

        public LanguageItemClickListener(List<PreviewInfo.LocaledPackets> languages) {
            this.languages = languages;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectLanguage(languages.get(position));
            popupWindow.dismiss();

        }
    }

    /**
     * Maps a popup position to the speed list that also backs the adapter.
     */
    private class SpeedItemClickListener implements AdapterView.OnItemClickListener {

        private List<PlaybackSpeed> speeds;

        public SpeedItemClickListener(List<PlaybackSpeed> speeds) {
            this.speeds = speeds;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Applies the speed to the player and tells the host; nothing here stores it in
            // preferences.
            applyPlaybackSpeed(speeds.get(position));
            actionListener.onPlaybackSpeedChanged(speeds.get(position));
            popupWindow.dismiss();

        }
    }

    /**
     * Immutable speed and label pair. toString returns the label, which is what the ArrayAdapter
     * in showSpeedPopup displays.
     */
    public static final class PlaybackSpeed {
        private float speed;
        private String label;

        public PlaybackSpeed(float speed, String label) {
            this.speed = speed;
            this.label = label;
        }

        @Override
        public String toString() {
            return label;
        }

        public float getSpeed() {
            return speed;
        }

        public String getLabel() {
            return label;
        }
    }

    /**
     * Parcelable model of one preview: a list of locales, each with its own packets.
     * selectedLocaleIndex and selectedPacketIndex choose the packet played, and resumePosition,
     * the navigation flags, storyboard and subtitles drive the helper's UI.
     */
    public static class PreviewInfo implements Parcelable {
        public final static Creator<PreviewInfo> CREATOR = new Creator<PreviewInfo>() {
            @Override
            public PreviewInfo createFromParcel(Parcel in) {
                return new PreviewInfo(in);
            }

            @Override
            public PreviewInfo[] newArray(int size) {
                return (new PreviewInfo[size]);
            }

        };
        private String imageUrl;
        private String title;
        /**
         * Set only by parcel restore and by the helper's language selection; otherwise it stays 0,
         * the first locale.
         */
        private int selectedLocaleIndex;
        private int selectedPacketIndex;
        private StoryboardConfiguration storyboard;
        private boolean live;
        private List<LocaledPackets> packets;
        /**
         * Milliseconds to jump to once prepared. onPrepared honours it only strictly inside the
         * duration and then sets it to -99.
         */
        private long resumePosition;
        private boolean nextEnabled, prevEnabled;
        private List<Subtitle> subtitles;
        private long duration;
        private String webpageUrl;

        /**
         * The locale index keeps its default of 0, so selectedPacket picks a packet within the
         * first locale.
         */
        public PreviewInfo(String title, List<LocaledPackets> packets, int selectedPacket, String imageUrl) {
            this.title = title;
            this.packets = packets;
            this.selectedPacketIndex = selectedPacket;
            this.imageUrl = imageUrl;
        }

        public PreviewInfo() {
        }

        public LocaledPackets getSelectedLocale() {
            // Returns null for an out-of-range index, for example index 2 with two locales; the
            // locale list itself must not be null.
            if (selectedLocaleIndex < 0 || selectedLocaleIndex >= packets.size())
                return null;
            else
                return packets.get(selectedLocaleIndex);
        }


        public void setLive(boolean live) {
            this.live = live;
        }

        public boolean isNextEnabled() {
            return nextEnabled;
        }

        public void setNextEnabled(boolean nextEnabled) {
            this.nextEnabled = nextEnabled;
        }

        public boolean isPrevEnabled() {
            return prevEnabled;
        }

        public void setPrevEnabled(boolean prevEnabled) {
            this.prevEnabled = prevEnabled;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setDuration(long duration) {
            this.duration = duration;
        }

        public void setWebpageUrl(String webpageUrl) {
            this.webpageUrl = webpageUrl;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public List<LocaledPackets> getPackets() {
            return packets;
        }

        public void setPackets(List<LocaledPackets> packets) {
            this.packets = packets;
        }

        public int getSelectedPacketIndex() {
            return selectedPacketIndex;
        }

        public void setSelectedPacketIndex(int selectedPacketIndex) {
            this.selectedPacketIndex = selectedPacketIndex;
        }

        public long getResumePosition() {
            return resumePosition;
        }

        public void setResumePosition(long resumePosition) {
            this.resumePosition = resumePosition;
        }

        public StoryboardConfiguration getStoryboard() {
            return storyboard;
        }

        public void setStoryboard(StoryboardConfiguration storyboard) {
            this.storyboard = storyboard;
        }

        public List<Subtitle> getSubtitles() {
            return subtitles;
        }

        public void setSubtitles(List<Subtitle> subtitles) {
            this.subtitles = subtitles;
        }

        public boolean hasAudioOnlyPacket() {
            // Scans every locale, not only the selected one, and returns true at the first
            // audio-only packet; null or empty lists count as none.
            if (!VideoderUtils.isNullOrEmpty(packets)) {
                for (LocaledPackets packet : packets) {
                    if (!VideoderUtils.isNullOrEmpty(packet.getPackets())) {
                        for (PreviewPacket previewPacket : packet.getPackets()) {
                            if (previewPacket.isAudioOnly())
                                return true;
                        }
                    }
                }
            }
            return false;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int i) {
            dest.writeTypedList(packets);
            dest.writeTypedList(subtitles);
            dest.writeParcelable(storyboard, i);
            dest.writeString(title);
            dest.writeInt(selectedLocaleIndex);
            dest.writeInt(selectedPacketIndex);
            dest.writeString(imageUrl);
            dest.writeByte((byte) (live ? 1 : 0));
            dest.writeLong(resumePosition);
            dest.writeByte((byte) (prevEnabled ? 1 : 0));
            dest.writeByte((byte) (nextEnabled ? 1 : 0));

        }

        protected PreviewInfo(Parcel in) {
            // Reads in exactly the order writeToParcel writes; booleans come back from single
            // bytes, where any non-zero value means true.
            packets = in.createTypedArrayList(LocaledPackets.CREATOR);
            subtitles = in.createTypedArrayList(Subtitle.CREATOR);
            storyboard = in.readParcelable(StoryboardConfiguration.class.getClassLoader());
            title = in.readString();
            selectedLocaleIndex = in.readInt();
            selectedPacketIndex = in.readInt();
            imageUrl = in.readString();
            live = in.readByte() != 0;
            resumePosition = in.readLong();
            prevEnabled = in.readByte() != 0;
            nextEnabled = in.readByte() != 0;
        }

        /**
         * One language and the packets available in it; parcelled as the language followed by its
         * packet list.
         */
        public static class LocaledPackets implements Parcelable {
            public final static Creator<LocaledPackets> CREATOR = new Creator<LocaledPackets>() {
                @Override
                public LocaledPackets createFromParcel(Parcel in) {
                    return new LocaledPackets(in);
                }

                @Override
                public LocaledPackets[] newArray(int size) {
                    return (new LocaledPackets[size]);
                }

            };
            private MediaLanguage language;
            private List<PreviewPacket> packets;

            public LocaledPackets(MediaLanguage language, List<PreviewPacket> packets) {
                this.language = language;
                this.packets = packets;
            }

            public MediaLanguage getLanguage() {
                return language;
            }

            public List<PreviewPacket> getPackets() {
                return packets;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {

                dest.writeParcelable(this.language, flags);
                dest.writeTypedList(this.packets);
            }

            protected LocaledPackets(Parcel in) {
                this.language = in.readParcelable(MediaLanguage.class.getClassLoader());
                this.packets = in.createTypedArrayList(PreviewPacket.CREATOR);
            }
        }

        /**
         * One playable source: a video URL, an audio URL or both, with their formats, request
         * headers and local-playback flags. The helper turns it into URIs and labels.
         */
        public static class PreviewPacket implements Parcelable {
            public final static Creator<PreviewPacket> CREATOR = new Creator<PreviewPacket>() {
                @Override
                public PreviewPacket createFromParcel(Parcel in) {
                    return new PreviewPacket(in);
                }

                @Override
                public PreviewPacket[] newArray(int size) {
                    return (new PreviewPacket[size]);
                }

            };
            private String videoUrl;
            private String audioUrl;
            private FormatInfo videoFormat;
            private FormatInfo audioFormat;
            private List<Header> headers;
            private boolean preferLocal, localSupported;

            /**
             * Video-only constructor. It marks whether local playback is preferred, while
             * localSupported has to be set separately through setLocalSupported.
             */
            public PreviewPacket(String videoUrl, FormatInfo videoFormat, List<Header> headers, boolean preferLocal) {
                this(videoUrl, null, videoFormat, null, headers);
                this.preferLocal = preferLocal;
            }

            public PreviewPacket(String videoUrl, String audioUrl, FormatInfo videoFormat, FormatInfo audioFormat, List<Header> headers) {
                this.videoUrl = videoUrl;
                this.audioUrl = audioUrl;
                this.videoFormat = videoFormat;
                this.audioFormat = audioFormat;
                this.headers = headers;
            }


            public boolean isPreferLocal() {
                return preferLocal;
            }

            public void setLocalSupported(boolean localSupported) {
                this.localSupported = localSupported;
            }

            public boolean isLocalSupported() {
                return this.localSupported;
            }

            public List<Header> getHeaders() {
                return headers;
            }

            public String getAudioUrl() {
                return audioUrl;
            }

            public FormatInfo getAudioFormat() {
                return audioFormat;
            }

            public FormatInfo getVideoFormat() {
                return videoFormat;
            }

            public String getVideoUrl() {
                return videoUrl;
            }


            public FormatInfo getPrimaryFormat() {
                // The video format when there is one, otherwise the audio format; both may be
                // null.
                return videoFormat == null ? audioFormat : videoFormat;
            }

            public boolean isAudioOnly() {
                // Audio-only means a usable audio URL and a blank video URL; a packet with both
                // URLs is not audio-only.
                return !AppUtils.StringUtils.isBlankOrInvalid(audioUrl) && AppUtils.StringUtils.isBlankOrInvalid(videoUrl);
            }

            @Override
            public int describeContents() {
                return 0;
            }


            @Override
            public boolean equals(Object o) {
                if (!(o instanceof PreviewPacket))
                    return false;
                PreviewPacket packet = (PreviewPacket) o;
                return AppUtils.StringUtils.equalsNullSafe(packet.audioUrl, this.audioUrl) && AppUtils.StringUtils.equalsNullSafe(packet.videoUrl, this.videoUrl) && sameFormat(packet.audioFormat, this.audioFormat) && sameFormat(packet.videoFormat, this.videoFormat);
            }

            private boolean sameFormat(@Nullable FormatInfo formatInfo1, @Nullable FormatInfo formatInfo2) {
                // Two null formats match, a null and a non-null never do, and two non-null formats
                // match on their format ids.
                if (formatInfo1 == null) {
                    return formatInfo2 == null;
                } else {
                    return formatInfo2 != null && formatInfo1.getFormatInfoId().equals(formatInfo2.getFormatInfoId());
                }
            }


            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(this.videoUrl);
                dest.writeString(this.audioUrl);
                dest.writeParcelable(this.videoFormat, flags);
                dest.writeParcelable(this.audioFormat, flags);
                dest.writeTypedList(this.headers);
                dest.writeByte(this.preferLocal ? (byte) 1 : (byte) 0);
                dest.writeByte(this.localSupported ? (byte) 1 : (byte) 0);
            }

            protected PreviewPacket(Parcel in) {
                // Reads fields in the order writeToParcel wrote them; a non-zero byte restores
                // true.
                this.videoUrl = in.readString();
                this.audioUrl = in.readString();
                this.videoFormat = in.readParcelable(FormatInfo.class.getClassLoader());
                this.audioFormat = in.readParcelable(FormatInfo.class.getClassLoader());
                this.headers = in.createTypedArrayList(Header.CREATOR);
                this.preferLocal = in.readByte() != 0;
                this.localSupported = in.readByte() != 0;
            }
        }
    }
}
