/*
 * Drives the large media-detail screen: it wires a pager of info and comments pages, a draggable
 * player container, an inline preview player and several header, tab and status-bar helpers, and
 * routes their events to the presenter, the host and stored preferences. The constructor builds
 * every helper first, then sets up the pager, aspect, entry animation and theme in that order.
 * Three anonymous callback objects turn drag, preview and up-next events into presenter calls and
 * preference writes. The host reference acts as the shared liveness flag: getContext returns null
 * once onDestroy clears it, and many callbacks and delayed runnables check that before touching
 * views. Most presenter-facing methods forward to a helper or to the info page fragment.
 */
package com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.activities.BaseActivity;
import com.welrabex.videoderbeta.base.MainView;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.comments.CommentsFragment;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.info.InfoPageFragment;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.info.view.InfoView;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.info.view.viewmodels.MediaListViewModel;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.model.MediaDetailLargeAdapterItem;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.presenter.MediaDetailLargePresenter;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.presenter.adapter.info.MediaDetailLargeInfoView;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.view.helpers.AspectHelper;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.view.helpers.BannerHelper;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.view.helpers.BannerScaler;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.view.helpers.BorderHelper;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.view.helpers.PreviewViewHelper;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.view.helpers.UpNextViewHolder;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.view.helpers.draggable.DraggableController;
import com.welrabex.videoderbeta.fragments.media_detail.model.MediaDetailResult;
import com.welrabex.videoderbeta.main.AppPreferences;
import com.welrabex.videoderbeta.mvp.view.adapter.SpacedFeedAdapter;
import com.welrabex.videoderbeta.taskmanager.model.download.FormatInfoMediaType;
import com.welrabex.videoderbeta.ui.ColorPulseAnimator;
import com.welrabex.videoderbeta.ui.animation.ErrorViewHolder;
import com.welrabex.videoderbeta.utils.ThemeSettings;
import com.welrabex.videoderbeta.utils.VideoderUtils;
import com.norderia.ads.fetch.core.model.ad.BaseAd;
import com.evrolix.simpletutorialtooltip.Tooltip;
import com.kabouzeid.appthemehelper.ATH;
import com.kabouzeid.appthemehelper.util.ATHUtil;
import com.kabouzeid.appthemehelper.util.EdgeGlowUtil;

import minelio.norderia.com.internal.AppUtils;
import minelio.norderia.com.internal.model.FormatInfo;
import minelio.norderia.com.internal.model.Media;

import java.util.List;

/**
 * Implements the detail view contract and is itself the click listener for the play icon and the
 * minimize button.
 */
public class MediaDetailLargeView implements View.OnClickListener, MediaDetailView {
    /**
     * Theme values read once in the constructor; applyTheme takes its accent and primary colors
     * for the tab bar.
     */
    private ThemeSettings themeColors;

    private ViewGroup rootView;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private View playIcon;
    private View minimizeButton;

    private MediaDetailLargePresenter presenter;
    private MediaDetailView.MediaDetailHost host;

    private DraggableController playerHelper;
    private PreviewViewHelper previewHelper;
    private BorderHelper toolbarHelper;
    private BannerScaler headerHelper;
    private AspectHelper aspectHelper;
    private BannerHelper statusBarHelper;
    private UpNextViewHolder autoPlayHelper;
    private ErrorViewHolder loadingHelper;
    private ColorPulseAnimator progressIndicator;
    /**
     * Main-looper handler behind post and postDelayed, so runnables handed in from any thread run
     * on the UI thread.
     */
    private Handler handler;
    /**
     * Comments tooltip currently on screen, or null; its own click handler removes it and sets
     * this back to null.
     */
    private Tooltip tooltip;


    private View.OnClickListener dismissListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            presenter.dismissDetailError();
        }
    };


    private View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            presenter.openInExternalApp();
        }
    };

    /**
     * The callback objects passed to the helpers are field initializers, so Java has already
     * created them when this body runs, even though they are declared further down.
     */
    public MediaDetailLargeView(View view, MediaDetailLargePresenter presenter, MediaDetailView.MediaDetailHost host) {
        this.host = host;
        this.rootView = (ViewGroup) view;
        this.presenter = presenter;
        themeColors = new ThemeSettings(getContext());

        loadingHelper = new ErrorViewHolder(view);
        progressIndicator = new ColorPulseAnimator(view.getContext());

        viewPager = view.findViewById(R.id.view_pager);
        tabLayout = view.findViewById(R.id.tab_layout);

        playIcon = view.findViewById(R.id.play_icon);
        playIcon.setOnClickListener(this);

        minimizeButton = view.findViewById(R.id.minimize_button);
        minimizeButton.setOnClickListener(this);

        previewHelper = new PreviewViewHelper(view, previewCallbacks);
        playerHelper = new DraggableController(view, playerCallbacks);
        toolbarHelper = new BorderHelper(view);
        headerHelper = new BannerScaler(view);
        // Takes the player, toolbar and header helpers, so it must be built after them;
        // playerHelper exists before aspectHelper is assigned, which is why getBackgroundOffset
        // has a fallback for a null aspectHelper.
        aspectHelper = new AspectHelper(view, (ConstraintLayout) view.findViewById(R.id.top_view),
                playerHelper, toolbarHelper, headerHelper);
        statusBarHelper = new BannerHelper(view);
        autoPlayHelper = new UpNextViewHolder(view, autoPlayCallbacks);


        handler = new Handler(Looper.getMainLooper());

        setupViewPager();


        // Needs both previewHelper and aspectHelper, so it can only run once every helper above
        // exists.
        updateAspect();


        // Reads the favorite flag now, before the delayed clear scheduled on the next line fires
        // 350 ms later.
        applyInitialAnimation();


        scheduleInfoRefresh();

        // In landscape with an expanded detail the preview starts at once, unless a player is
        // already visible.
        if (presenter.isLandscape() && presenter.getDetailResult().isExpanded()
                && !isPreviewShowing()) {
            loadPreview();
        }

        applyTheme();
    }

    /**
     * Unselected tab labels use the tertiary text color; the selected label and the indicator use
     * the accent when the theme enables it, otherwise primary text color and primary color
     * respectively.
     */
    private void applyTheme() {
        EdgeGlowUtil.setEdgeGlowColor(viewPager);
        tabLayout.setTabTextColors(ATHUtil.resolveColor(getContext(), android.R.attr.textColorTertiary),
                themeColors.useAccentColor ? themeColors.accentColor :
                        ATHUtil.resolveColor(getContext(), android.R.attr.textColorPrimary));
        tabLayout.setSelectedTabIndicatorColor(themeColors.useAccentColor ? themeColors.accentColor :
                themeColors.primaryColor);
        tabLayout.setBackgroundColor(ATHUtil.resolveColor(getContext(), R.attr.colorBackgroundElevation0));
        applyTabTint();
    }

    /**
     * The adapter comes from the host; selecting page 1 marks the comments tooltip task done, so
     * showCommentsTooltip no longer shows it once the user has visited that page.
     */
    private void setupViewPager() {
        viewPager.setAdapter(host.getPagerAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (position == 1) {
                    AppPreferences.setTaskDone("comments_tooltip_shown", true);
                }
            }
        });
        // Must follow setAdapter so the TabLayout builds its tabs from the adapter's pages.
        tabLayout.setupWithViewPager(viewPager);
        // Puts a 14 dp gap between pages, painted with the elevation0 background so it blends with
        // the tab bar.
        viewPager.setPageMargin(AppUtils.dpToPx(14.0F));
        viewPager.setPageMarginDrawable(new ColorDrawable(ATHUtil.resolveColor
                (getContext(), R.attr.colorBackgroundElevation0)));
        updateTabVisibility();
    }


    /**
     * Re-tints the tabs against the elevation3 background and then sets scaleY to -1 on every tab
     * label; a null label list is skipped.
     */
    private void applyTabTint () {
        ATH.setTabColorsAuto(getContext(), tabLayout,
                ATHUtil.resolveColor(getContext(), R.attr.colorBackgroundElevation3));

        //flip tab labels
        List<TextView> tabViews = VideoderUtils.getTabTextViews(tabLayout);
        if (tabViews != null) {
            for (int i = 0; i < tabViews.size(); i++) {
                tabViews.get(i).setScaleY(-1);
            }
        }
    }


    /**
     * After 350 ms, and only while a host is still attached, clears the favorite flag on the
     * detail result; from then on onMaximized reports fragment visibility itself instead of
     * leaving it to the entry animation.
     */
    private void scheduleInfoRefresh() {
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (null != getContext()) {
                    presenter.getDetailResult().setFavorite(false);
                }
            }
        }, 350);
    }


    /**
     * Two cases by detail flags. With neither favorite nor expanded set, the status bar animator
     * is made opaque black and visible. With favorite set, the root fades in from alpha 0 and 105%
     * scale to normal over 300 ms, and the same black status bar is applied.
     */
    private void applyInitialAnimation() {

        if (!presenter.getDetailResult().isFavorite() && !presenter.getDetailResult().isExpanded()) {
            getPlayerActivity().getStatusBarAnimator().setStartColor(0xFF000000);
            getPlayerActivity().getStatusBarAnimator().setAlpha(1.0F);
            getPlayerActivity().getStatusBarAnimator().setVisible(true);
        }


        if (presenter.getDetailResult().isFavorite()) {
            rootView.setAlpha(0f);
            rootView.setScaleX(1.05f);
            rootView.setScaleY(1.05f);

            // Gives the pager a solid elevation3 background only while the entry animation runs;
            // the end handler removes it.
            viewPager.setBackgroundColor(ATHUtil.resolveColor(rootView.getContext(), R.attr.colorBackgroundElevation3));

            rootView.animate().alpha(1.0f).scaleY(1).scaleX(1).setDuration(300).setListener
                    (new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // The view may have been destroyed during the 300 ms animation, so the
                            // end handler does nothing when no context is left.
                            if (getContext() != null) {
                                VideoderUtils.setBackgroundCompat(viewPager, null);
                                getPlayerActivity().onFragmentVisibilityChanged(
                                        playerHelper.isFullyExpanded(), "FragmentMediaDetailLarge");
                            }
                        }
                    }).start();


            getPlayerActivity().getStatusBarAnimator().setStartColor(0xFF000000);
            getPlayerActivity().getStatusBarAnimator().setAlpha(1.0F);
            getPlayerActivity().getStatusBarAnimator().setVisible(true);
        }
    }


    /**
     * Connects DraggableController to the detail result flags, the main activity and the header
     * helpers.
     */
    private DraggableController.Host playerCallbacks = new DraggableController.Host() {
        @Override
        public boolean isActive() {
            return getContext() != null;
        }

        // Returns the detail result's expanded flag, which setMinimized below writes, so the
        // controller reads back exactly the state it last reported.
        @Override
        public boolean isMinimized() {
            return presenter.getDetailResult().isExpanded();
        }

        // Reads the enabled flag that setFullyShown writes.
        @Override
        public boolean isFullyShown() {
            // A new detail (enabled) enters sliding up to fully shown.
            return presenter.getDetailResult().isEnabled();
        }

        // Dragging is locked whenever the current configuration is landscape.
        @Override
        public boolean isLocked() {
            return isLandscape();
        }

        @Override
        public Activity getActivity() {
            return host.getActivity();
        }

        // Maps the horizontal drag to preview alpha on a log scale. Example with offset 0.25: 1.8
        // × 0.25 = 0.45, (1 − 0.45) × 100 = 55, newAlpha = 45, alpha = 1 − log(45)/log(100) ≈
        // 0.17. From about 0.56 upward newAlpha is 100 and alpha is 0.
        @Override
        public void setHorizontalOffset(float slideOffset) {
            int newAlpha = 100 - (int) ((1 - Math.min(1.8f * slideOffset, 1)) * 100);
            // At offset 0 newAlpha is 0 and log(0) is not finite, so that case is set to full
            // opacity directly.
            float alpha = slideOffset != 0 ? (float) (1 - Math.log(newAlpha) / Math.log(100)) : 1f;

            previewHelper.setAlpha(alpha);

            // Controls are animated only while the player is visible, shown at offset 0 and hidden
            // for any other offset.
            if (previewHelper.isPlayerVisible()) {
                previewHelper.animateControls(slideOffset == 0);
            }
        }

        // Status bar animator alpha falls as the container slides, e.g. offset 0.3 gives 0.7,
        // while toolbar and header follow the same offset.
        @Override
        public void setVerticalOffset(float slideOffset) {
            getMainView().getStatusBarAnimator().setAlpha(1 - slideOffset);
            toolbarHelper.setProgress(slideOffset);
            headerHelper.applyScale(slideOffset);
        }

        // Removal of the detail from the main view is deferred 200 ms and skipped without a main
        // view; any exception it throws is swallowed.
        @Override
        public void onClosed() {
            rootView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (getMainView() != null) {
                            getMainView().removeMediaDetail();
                        }
                    } catch (Exception e) {
                        // ignored
                    }
                }
            }, 200);
        }

        // Hides the overlay and controls, paints the status bar black and reports the fragment as
        // hidden; the play icon becomes INVISIBLE, the exact state fadeInPlayIcon later checks.
        @Override
        public void onMinimized() {
            statusBarHelper.setOverlayVisible(false, true);
            previewHelper.animateControls(false);
            getMainView().getStatusBarAnimator().setStartColor(Color.BLACK);
            getMainView().onFragmentVisibilityChanged(false, "FragmentMediaDetailLarge");
            playIcon.setVisibility(View.INVISIBLE);

            // The info page is told about the collapse only when its fragment can be found.
            if (getInfoPageView() != null) {
                getInfoPageView().onPlayerCollapsed();
            }
        }

        // Reverses onMinimized: hides the status bar animator, shows overlay and controls, and
        // registers user activity so the controls stay up.
        @Override
        public void onMaximized() {
            getMainView().getStatusBarAnimator().setVisible(false);
            statusBarHelper.setOverlayVisible(true, true);
            previewHelper.animateControls(true);
            previewHelper.onUserActivity();

            fadeInPlayIcon();


            // While the favorite flag is still set, the entry animation's end handler reports
            // visibility instead.
            if (!presenter.getDetailResult().isFavorite()) {
                getMainView().onFragmentVisibilityChanged(true, "FragmentMediaDetailLarge");
            }

            // In landscape a maximized player with no visible preview loads one automatically.
            if (presenter.isLandscape() && !previewHelper.isPlayerVisible()) {
                loadPreview();
            }

            getMainView().updateInsets();
            ((Activity) getMainView()).getWindow().setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(ATHUtil.resolveColor(getContext(), R.attr.colorBackgroundElevation3)));
        }

        // Fades the icon in only in portrait, with no visible player, and only from INVISIBLE;
        // loadPreview sets it GONE, so after a preview load the icon stays hidden. The fade goes
        // from 0 to 1 over 150 ms.
        private void fadeInPlayIcon() {

            if (!presenter.isLandscape() && !previewHelper.isPlayerVisible() &&
                    playIcon.getVisibility() ==
                            View.INVISIBLE) {

                playIcon.setVisibility(View.VISIBLE);


                playIcon.setAlpha(0f);

                playIcon.animate().alpha(1f).setDuration(150).start();
            }
        }

        // Before a drag, the status bar animator and system UI are shown and insets updated, and
        // the info page is notified.
        @Override
        public void onDragStarted() {
            if (getMainView() != null) {
                getMainView().getStatusBarAnimator().setVisible(true);
                getMainView().updateInsets();
                ((BaseActivity) getMainView()).showSystemUi();
            }

            if (getInfoPageView() != null) {
                getInfoPageView().onPlayerDragStarted();
            }
        }

        @Override
        public void setFullyShown(boolean fullyShown) {
            presenter.getDetailResult().setEnabled(fullyShown);
        }

        @Override
        public void setMinimized(boolean minimized) {
            presenter.getDetailResult().setExpanded(minimized);
        }

        // Casts the activity to MainView; both ternary branches yield getContext(), so this is
        // null exactly when no host is attached.
        @Override
        public MainView getMainView() {
            return (MainView) (
                    getContext() == null ? null : getContext());
        }

        // Used before aspectHelper is assigned: 1.77777 in landscape, 2.7 otherwise; afterwards
        // the helper's current ratio.
        @Override
        public float getBackgroundOffset() {
            if (aspectHelper == null) {
                return presenter.isLandscape() ? 1.77777F : 2.7F;
            } else {
                return aspectHelper.getAspectRatio();
            }
        }
    };

    /**
     * Connects the preview player to orientation, fullscreen and theater state, preference writes
     * and presenter navigation.
     */
    private PreviewViewHelper.PreviewActionListener previewCallbacks = new PreviewViewHelper.PreviewActionListener() {
        @Override
        public void onPlaybackStarted() {

        }

        @Override
        public boolean isContextAvailable() {
            return getContext() != null;
        }

        @Override
        public boolean canGoFullscreen() {
            return isLandscape();
        }

        // Fullscreen requests are honored only in landscape; in portrait they are dropped.
        @Override
        public void onFullscreenChanged(boolean fullscreen) {

            if (canGoFullscreen()) {
                setFullscreen(fullscreen);
            }
        }

        // Theater mode holds in portrait while the container is not fully expanded.
        @Override
        public boolean isTheaterMode() {
            return !canGoFullscreen() && !playerHelper.isFullyExpanded();
        }

        // Acts only when the container is fully collapsed, and then maximizes it; in any other
        // state the request does nothing.
        @Override
        public void onMinimizeRequested() {
            if (playerHelper.isFullyCollapsed()) {
                playerHelper.maximize();
            }
        }

        @Override
        public Activity getPlayerActivity() {
            return host.getActivity();
        }

        // Forwards the height argument unchanged to setScreenOrientation on the main view.
        @Override
        public void onViewClicked(int height) {
            MediaDetailLargeView.this.getPlayerActivity().setScreenOrientation(height);
        }

        @Override
        public boolean isHostPaused() {
            return !host.isInForeground();
        }

        // Persists the user's chosen stream as preview preferences, see handlePreviewPacket.
        @Override
        public void onPacketSelected(PreviewViewHelper.PreviewInfo.PreviewPacket packet) {
            handlePreviewPacket(packet);
        }

        @Override
        public void onPlaybackSpeedChanged(PreviewViewHelper.PlaybackSpeed playbackSpeed) {
            handlePreviewEvent(playbackSpeed);
        }

        @Override
        @Nullable
        public PreviewViewHelper.PreviewInfo providePreviewInfo(Context context, boolean replay) {
            return presenter.createPreviewInfo(context, replay);
        }

        // In portrait, dragging is disabled while theater mode is locked and re-enabled when
        // unlocked; in landscape drag lock is left to isLocked.
        @Override
        public void onTheaterModeChanged(boolean locked) {
            if (!canGoFullscreen()) {
                playerHelper.setDraggingEnabled(!locked);
            }
        }

        // Completion asks the presenter to show the next media; close and release requests below
        // map to playNext and playPrevious.
        @Override
        public void onPlaybackCompleted() {
            presenter.showNextMedia();
        }

        @Override
        public void onCloseRequested() {
            presenter.playNext();
        }

        @Override
        public void onPlayerReleased() {
            presenter.playPrevious();
        }
    };

    /**
     * Lets the up-next holder start media through the presenter, tagged with its own source
     * string.
     */
    private UpNextViewHolder.UpNextCallback autoPlayCallbacks = new UpNextViewHolder.UpNextCallback() {
        @Override
        public void playMedia(Media media) {
            presenter.playMedia(media, "media_detail_auto_play");
        }

        // Auto-play needs the preference on, the info page selected (or landscape), and no playing
        // player. Example: preference on, portrait, comments page selected gives false; a null
        // helper or player counts as not playing.
        @Override
        public boolean isAutoPlay() {
            return AppPreferences.isAutoPlayNextVideoEnabled() &&
                    (viewPager.getCurrentItem() == 0 ||
                            isLandscape()) &&
                    (previewHelper == null ||
                            previewHelper.getPlayer() == null ||
                            !previewHelper.getPlayer().isPlaying());
        }

        // Up-next stays enabled only while a host is attached.
        @Override
        public boolean isUpNextEnabled() {
            return getContext() != null;
        }
    };

    @Override
    public BannerHelper getBannerHelper() {
        return statusBarHelper;
    }

    @Override
    public void pausePreview() {
        if (previewHelper != null) {
            previewHelper.pausePlayback();
        }
    }

    @Override
    public void setPreviewControlsVisible(boolean visible) {
        previewHelper.animateControls(visible);
    }

    @Override
    public boolean isPlayerCollapsed() {
        return playerHelper.isFullyCollapsed();
    }

    @Override
    public boolean isPlayerExpanded() {
        return playerHelper.isFullyExpanded();
    }

    @Override
    public boolean isPreviewShowing() {
        return previewHelper.isPlayerVisible();
    }

    @Override
    public void minimizePlayer() {
        playerHelper.minimize();
    }

    @Override
    public void updateTopViewMargins() {
        playerHelper.updateTopViewMargins();
    }

    @Override
    public void onInfoTabReselected() {
        InfoView minimizedView = getInfoPageView();
        if (null != minimizedView) {
            minimizedView.onReselected();
        }
    }

    /**
     * Returns -99 when the info page fragment cannot be found; getScrollOffset below uses the same
     * value.
     */
    @Override
    public int getFirstVisiblePosition() {
        InfoView minimizedView = getInfoPageView();
        if (null != minimizedView) {
            return minimizedView.getFirstVisiblePosition();
        }
        return -99;
    }

    @Override
    public int getScrollOffset() {
        InfoView minimizedView = getInfoPageView();
        if (null != minimizedView) {
            return minimizedView.getScrollOffset();
        }
        return -99;
    }

    /**
     * Shows the comments hint only once: not yet marked done, info page selected, more than one
     * page, at least 3 total downloads and no info overlay showing.
     */
    private void showCommentsTooltip() {

        if (host != null &&
                !AppPreferences.isTaskDone("comments_tooltip_shown") &&
                viewPager.getCurrentItem() == 0 &&
                host != null && host.getPagerAdapter() != null
                && host.getPagerAdapter().getCount() > 1 &&
                AppPreferences.getTotalDownloads() >= 3 && !isInfoOverlayShowing()) {
            TextView tabView = null;

            List<TextView> tabViews = VideoderUtils.getTabTextViews(tabLayout);

            // The second tab label is the anchor, so at least two label views are required;
            // otherwise nothing is shown.
            if (!VideoderUtils.isEmpty(tabViews) && tabViews.size() >= 2) {
                tabView = tabViews.get(1);
            }

            if (tabView != null) {
                // The tooltip dismisses itself after 7 s if not tapped.
                tooltip = new Tooltip.TooltipBuilder(getContext())
                        .setText(R.string.showcase_comments)
                        .setAutoDismissDelay(7000L)
                        .setBackgroundColorRes(R.color.default_day_accent_color)
                        .setMaxTextWidth(AppUtils.dpToPx(250.0F))
                        .setVerticalMargin(AppUtils.dpToPx(14.0F))
                        .setHorizontalMargin(AppUtils.dpToPx(10.0F))
                        .setParent(rootView)
                        .setAnchorView(tabView)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Tapping removes the tooltip, clears the reference and switches
                                // to the comments page while it still exists; any exception here
                                // is swallowed.
                                try {
                                    if (tooltip != null) {
                                        tooltip.removeFromParent();
                                    }
                                    tooltip = null;
                                    if (host.getPagerAdapter().getCount() > 1)
                                        viewPager.setCurrentItem(1);
                                } catch (Exception ignored) {

                                }
                            }
                        })
                        .build();

                tooltip.show();

                // Marked done right after showing, so it will not appear again while that
                // preference stays set.
                AppPreferences.setTaskDone("comments_tooltip_shown", true);
            }
        }
    }



    /**
     * Does nothing once onDestroy has cleared host; otherwise re-reports visibility and recomputes
     * the aspect for the new orientation before the helpers see the configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        if (host != null) {
            getPlayerActivity().onFragmentVisibilityChanged(playerHelper.isFullyExpanded(), "FragmentMediaDetailLarge");
            updateAspect();
            // Landscape passes the landscape status bar color resource; portrait passes -99.
            getPlayerActivity().getStatusBarAnimator().setStatusBarState(isLandscape() ? host.getActivity().getResources()
                    .getColor(R.color.video_landscape_status_bar_color) : -99);
            // Every configuration change shows the system UI, whatever the orientation.
            setFullscreen(true);

            playerHelper.updateForConfiguration(configuration, false);
            previewHelper.onConfigurationChanged(configuration);

            if (isLandscape()) {
                // The minimize button is hidden in landscape and shown in portrait.
                minimizeButton.setVisibility(View.GONE);
            } else {
                minimizeButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Releases the preview, restores the status bar and reports the fragment hidden; these calls
     * need host, so they run before it is cleared.
     */
    @Override
    public void onDestroy() {
        if (previewHelper != null) {
            previewHelper.release();
        }

        playerHelper.removeKeyboardListener();
        getPlayerActivity().getStatusBarAnimator().setVisible(true);
        getPlayerActivity().onFragmentVisibilityChanged(false, "FragmentMediaDetailLarge");
        // From here getContext returns null, which the delayed runnables and callbacks treat as
        // "detached".
        host = null;
    }

    @Override
    public void setInfoDragSelectActive(boolean active, int position) {
        if (null != getInfoPageView()) {
            getInfoPageView().setDragSelectActive(active, position);
        }
    }

    /**
     * Pairs with hideLoading: the pulse animator runs on the progress_bar container until
     * hideLoading stops it.
     */
    @Override
    public void showLoading() {
        loadingHelper.showLoading();
        progressIndicator.start((ViewGroup) rootView.findViewById(R.id.progress_bar));
    }

    @Override
    public void hideLoading() {
        loadingHelper.hideProgress();
        progressIndicator.stop();
    }

    /**
     * Runs inline when already on the main thread, preserving call order; otherwise queues on the
     * main handler.
     */
    @Override
    public void post(Runnable runnable) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    /**
     * Always queued, even from the main thread.
     */
    @Override
    public void postDelayed(Runnable runnable, long time) {
        handler.postDelayed(runnable, time);
    }

    @Override
    public void stopPreview() {
        previewHelper.stop();
        autoPlayHelper.hide();
    }

    @Override
    public void resumePreview() {
        previewHelper.resumePlayback();
    }

    /**
     * Null whenever host is null, i.e. after onDestroy.
     */
    @Override
    public Context getContext() {
        return host != null ? host.getActivity() : null;
    }

    @Override
    public SpacedFeedAdapter getFeedAdapter() {
        return getInfoPageView() != null ? getInfoPageView().getFeedAdapter() : null;
    }

    @Override
    public SpacedFeedAdapter getSecondaryFeedAdapter() {
        return getInfoPageView() != null ? getInfoPageView().getSecondaryFeedAdapter() : null;
    }

    /**
     * Reads the live configuration, unlike presenter.isLandscape, and is false without a context.
     */
    private boolean isLandscape() {
        return getContext() != null &&
                getContext().getResources().getConfiguration().orientation ==
                        Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * true shows the system UI and false hides it; the host activity must be a BaseActivity.
     */
    public void setFullscreen(boolean fullscreen) {
        if (fullscreen) {
            ((BaseActivity) host.getActivity()).showSystemUi();
        } else {
            ((BaseActivity) host.getActivity()).hideSystemUi();
        }
    }


    @Override
    public void setMediaList(MediaListViewModel listViewModel) {
        if (getInfoPageView() != null) {
            getInfoPageView().setMediaList(listViewModel);
        }
    }

    private MainView getPlayerActivity() {
        return (MainView) getContext();
    }


    /**
     * Stores the chosen stream so later previews reuse it. Media type 2 records a manual media
     * type; a preferred local packet clears the manual resolution; otherwise the video height
     * wins, falling back to the quality string.
     */
    private void handlePreviewPacket(PreviewViewHelper.PreviewInfo.PreviewPacket loadListener) {
        FormatInfo format = loadListener.getPrimaryFormat();

        if (FormatInfoMediaType.getMediaType(format) == 2) {
            AppPreferences.setManualMediaTypeForPreview();
        } else {
            if (loadListener.isPreferLocal()) {
                AppPreferences.setManualResForPreview(false);
            } else {
                // Example: a 720-pixel stream stores 720; a height of 0 falls through to the
                // quality check, and a blank quality stores nothing.
                int highProgressiveHeight = format.getVideoHeight();
                if (highProgressiveHeight > 0) {
                    AppPreferences.setManualResHeightForPreview(highProgressiveHeight);
                } else {
                    if (!AppUtils.StringUtils.isBlankOrInvalid(new String[]{format.getQuality()})) {
                        AppPreferences.setManualQualityForPreview(format.getQuality());
                    }
                }
            }
        }
    }

    private void handlePreviewEvent(PreviewViewHelper.PlaybackSpeed playbackSpeed) {
        AppPreferences.setManualPlaybackSpeedForPreview(playbackSpeed);
    }

    /**
     * Requires host, so it must not be called after onDestroy.
     */
    @Override
    public void close() {
        host.close();
    }

    /**
     * A preview in error is retried, then the info page and pager data are refreshed.
     */
    @Override
    public void onDataLoaded() {
        if (previewHelper.hasError()) {
            loadPreview();
        }

        if (getInfoPageView() != null) {
            getInfoPageView().onDataLoaded();
        }

        // Page data carries whether comments exist and their count.
        host.getPagerAdapter().setPageData(createPagePosition());

        // Tab visibility and tint are reapplied after the page data is set, since both work on the
        // tab views the TabLayout holds now.
        updateTabVisibility();

        applyTabTint();

        showCommentsTooltip();
        updateBackdrop();

    }

    /**
     * Sets the banner to the media's medium thumbnail over a black placeholder, but only when an
     * info item has a links section at position 2 and the URL is not blank; the loop stops at the
     * first match.
     */
    private void updateBackdrop () {
        MediaDetailLargeInfoView infoView = presenter.getInfoView();
        MediaDetailResult detailResult = presenter.getDetailResult();

        if (infoView != null && infoView.getItemCount() > 0
            && detailResult != null && detailResult.getMedia() != null &&
                detailResult.getMedia().getMedia() != null &&
                !AppUtils.StringUtils.isBlankOrInvalid(new String[]{detailResult.getMedia().getMedia().getThumbnailMediumResUrl()})) {

            for (int i = 0; i < infoView.getItemCount(); i++) {
                MediaDetailLargeAdapterItem adapterItem = infoView.getItem(i);
                if (adapterItem != null && adapterItem.getLinksSection() != null &&
                        adapterItem.getLinksSection().getPosition() == 2) {
                    statusBarHelper.setLowResUrl(detailResult.getMedia().getMedia().getThumbnailMediumResUrl());
                    statusBarHelper.setPlaceholder(new ColorDrawable(Color.BLACK));
                    break;
                }
            }
        }
    }

    /**
     * Any null level between result and media yields a comment count of 0.
     */
    private MediaDetailPagerAdapter.PageData createPagePosition () {
        long commentCount = presenter.getDetailResult() == null ? 0 :
                presenter.getDetailResult().getMedia() == null ? 0 :
                        presenter.getDetailResult().getMedia().getMedia() == null ? 0 :
                                presenter.getDetailResult().getMedia().getMedia().getCommentsCount();
        return new MediaDetailPagerAdapter.PageData(
                presenter.hasComments(),
                commentCount);
    }

    /**
     * Zero or one tab hides the tab bar entirely.
     */
    private void updateTabVisibility() {
        if (tabLayout.getTabCount() <= 1) {
            tabLayout.setVisibility(View.GONE);
        } else {
            tabLayout.setVisibility(View.VISIBLE);
        }
    }



    @Override
    public void refreshInfo() {
        if (getInfoPageView() != null) {
            getInfoPageView().refresh();
        }
    }

    @Override
    public void setPlaylistDragSelectActive(boolean active, int position) {
        if (null != getInfoPageView()) {
            getInfoPageView().setPlaylistDragSelectActive(active, position);
        }
    }


    /**
     * Clears the stored preview info so loadPreview builds a fresh one.
     */
    @Override
    public void reloadPreview() {
        previewHelper.setPreviewInfo((PreviewViewHelper.PreviewInfo) null);
        loadPreview();
    }

    /**
     * The play icon loads the preview only while VISIBLE; the minimize button always minimizes.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.minimize_button:
                minimizePlayer();
                break;

            case R.id.play_icon:
                if (view.getVisibility() == View.VISIBLE) {
                    loadPreview();
                }
                break;

        }
    }

    @Override
    public int getPreviewPosition() {
        return (int) previewHelper.getCurrentPosition();
    }


    @Override
    public void setPreviewNavigationEnabled(boolean prevEnabled, boolean nextEnabled) {

        if (previewHelper.isPlayerVisible())
            previewHelper.setNavigationEnabled(prevEnabled, nextEnabled);
    }


    /**
     * Every branch ends with the preview slot showing something: an offline message, a loading
     * state, a cannot-preview message, or the preview itself. updateAspect runs after showPreview
     * because it reads previewHelper.isPlayerVisible(). The play icon and banner are hidden in both the
     * offline and online paths. The description is always expanded, whatever the outcome.
     */
    private void loadPreview() {

        // Offline: the preview slot shows the no-connection message, with no info and a false last
        // argument.
        if (!AppUtils.NetworkUtils.isNetworkAvailable(host.getActivity())) {
            previewHelper.loadPreview((PreviewViewHelper.PreviewInfo) null, host.getActivity().getString(R.string.no_internet_connection), false);
            updateAspect();
            playIcon.setVisibility(View.GONE);
            statusBarHelper.setBannerVisibility(View.GONE, false);
        } else {
            if (presenter.isDownloading()) {

                // While downloading, the slot gets no info and no message, with true as the last
                // argument.
                previewHelper.loadPreview((PreviewViewHelper.PreviewInfo) null, null, true);
            } else {

                if (null != presenter.getDetailError()) {
                    previewHelper.loadPreview((PreviewViewHelper.PreviewInfo) null, host.getActivity().getString(
                            R.string.cannot_preview), false);

                } else {
                    // Built with replay true; null info, no packets, or an empty selected locale
                    // all lead to the cannot-preview message.
                    PreviewViewHelper.PreviewInfo previewInfo = presenter.createPreviewInfo(getContext(), true);

                    //handle preview cannot be played
                    if (null == previewInfo || VideoderUtils.isEmpty(previewInfo.getPackets())
                            || VideoderUtils.isLocalePacketsEmpty(previewInfo.getSelectedLocale())) {

                        previewHelper.loadPreview((PreviewViewHelper.PreviewInfo) null, host.getActivity().getString(
                                R.string.cannot_preview), false);

                    } else {
                        previewHelper.loadPreview(previewInfo, null, false);
                    }
                }
            }
            updateAspect();
            playIcon.setVisibility(View.GONE);
            statusBarHelper.setBannerVisibility(View.GONE, false);
        }
        // Auto-play is enabled on every branch, including offline and error cases.
        presenter.enableAutoPlay();
    }


    /**
     * Current landscape picks type 2; a visible player picks 1; otherwise the presenter's
     * landscape flag chooses between 1 and 0.
     */
    private void updateAspect() {
        if (isLandscape()) {
            aspectHelper.applyAspectType(2);
        } else if (previewHelper.isPlayerVisible()) {
            aspectHelper.applyAspectType(1);
        } else {
            if (presenter.isLandscape()) {
                aspectHelper.applyAspectType(1);
            } else {
                aspectHelper.applyAspectType(0);
            }
        }
    }

    @Override
    public void startPreview() {
        loadPreview();
    }

    @Override
    public void showUpNext(Media media) {
        autoPlayHelper.show(media);
    }

    @Override
    public void restorePlayerState() {
        playerHelper.restoreState();
    }

    @Override
    public void restoreScrollPosition(Pair<Integer, Integer> snapshot) {
        if (getInfoPageView() != null) {
            getInfoPageView().restoreScrollPosition(snapshot);
        }
    }

    @Override
    public Pair<Integer, Integer> getScrollPosition() {
        return getInfoPageView() == null ? null : getInfoPageView().getScrollPosition();
    }

    @Override
    public void stopPlaylistScroll() {
        if (getInfoPageView() != null) {
            getInfoPageView().stopPlaylistScroll();
        }
    }

    /**
     * Looks up the fragment at page 0 as an InfoPageFragment; null when the adapter is missing,
     * empty or the fragment is not found. Many methods forward to the info page only after this
     * check.
     */
    @Nullable
    public InfoView getInfoPageView() {
        MediaDetailPagerAdapter pagerAdapter = host.getPagerAdapter();
        if (pagerAdapter != null) {
            if (pagerAdapter.getCount() > 0) {
                InfoPageFragment infoPageFragment = (InfoPageFragment) pagerAdapter.findFragment(0, InfoPageFragment.class);
                if (infoPageFragment != null) {
                    return infoPageFragment.getInfoView();
                }
            }
        }
        return null;
    }

    /**
     * Handles back only on the comments page: it first pops the comments stack, otherwise returns
     * to the info page, and consumes the press either way.
     */
    @Override
    public boolean onBackPressed() {
        if (null == host.getPagerAdapter() || viewPager.getCurrentItem() != 1) return false;
        if (canPopCommentsStack()) {
            return true;
        } else {
            selectInfoTab();
            return true;
        }
    }

    @Override
    public void showAd(BaseAd ad) {
        if (getInfoPageView() != null) {
            getInfoPageView().showAd(ad);
        }
    }

    @Override
    public void removeAd(BaseAd ad) {
        if (getInfoPageView() != null) {
            getInfoPageView().removeAd(ad);
        }
    }



    /**
     * Any exception during lookup or popping counts as nothing popped.
     */
    private boolean canPopCommentsStack() {
        try {
            MediaDetailPagerAdapter pagerAdapter = host.getPagerAdapter();
            if (pagerAdapter != null) {
               CommentsFragment commentsFragment =  (CommentsFragment) pagerAdapter.findFragment(1, CommentsFragment.class);
               if (commentsFragment != null) {
                   return commentsFragment.popBackStack();
               }
            }
        } catch (Exception e) {
        }

        return false;
    }

    /**
     * Animated switch to page 0; exceptions are ignored.
     */
    private void selectInfoTab() {
        try {
            viewPager.setCurrentItem(0, true);
        } catch (Exception e) {
            //ignored exception
        }
    }



    /**
     * Any exception thrown while finding the page or asking for its overlay is printed and the
     * result is false.
     */
    public boolean isInfoOverlayShowing() {
        try {
            MediaDetailPagerAdapter pagerAdapter = host.getPagerAdapter();
            if (pagerAdapter != null) {
                if (pagerAdapter.getCount() > 0) {
                    InfoPageFragment infoPageFragment = (InfoPageFragment) pagerAdapter.findFragment(0, InfoPageFragment.class);
                    InfoView infoView = infoPageFragment.getInfoView();
                    return infoView.isShowingOverlay();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
