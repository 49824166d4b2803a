/*
 * Binds the browser screen's toolbar widgets, looked up by id under one root view, to a
 * BrowserController. Clicks go to the controller through onClick and two lambdas, and the
 * controller sends page state back through the ToolbarView methods: URL, load progress, tab count,
 * favicon, back/forward state and the hosted tab view. Almost every update method first checks
 * controller.isAttached() and does nothing when it is false. The toolbar slides by animating the
 * progress-bar container's translationY between 0 and minus the action bar height, and
 * updateTabTranslation moves the hosted tab view by the same visible height. Passing a list to
 * showOverflowMenu opens the overflow popup, and passing null closes it.
 */
package com.welrabex.videoderbeta.fragments.browser.toolbar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.base.ResultCallback;
import com.welrabex.videoderbeta.fragments.browser.container.presenter.BrowserController;
import com.welrabex.videoderbeta.fragments.browser.menu.ToolbarMenuAdapter;
import com.welrabex.videoderbeta.fragments.browser.tabview.TabInfo;
import com.welrabex.videoderbeta.fragments.browser.utils.BrowserUtils;
import com.welrabex.videoderbeta.main.AppPreferences;
import com.welrabex.videoderbeta.ui.animation.ConsumeTouchListener;
import com.welrabex.videoderbeta.ui.animation.HideOnAnimationEnd;
import com.welrabex.videoderbeta.utils.Logger;
import com.welrabex.videoderbeta.utils.LoadingIndicator;
import com.welrabex.videoderbeta.utils.VideoderUtils;
import com.welrabex.videoderbeta.utils.url.UrlHelper;
import com.kabouzeid.appthemehelper.ThemeStore;
import com.kabouzeid.appthemehelper.util.ATHUtil;
import com.kabouzeid.appthemehelper.util.ColorUtil;
import com.kabouzeid.appthemehelper.util.MaterialValueHelper;
import com.kabouzeid.appthemehelper.util.TintHelper;
import com.evrolix.simpletutorialtooltip.Tooltip;

import minelio.norderia.com.internal.AppUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class BrowserToolbar implements View.OnClickListener, ToolbarView {
    /**
     * One shared instance is reused every time a tab view is added, so the tab view always fills
     * tabContainer.
     */
    private static final ViewGroup.LayoutParams MATCH_PARENT_PARAMS = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    /**
     * Decides which navigation arrow the constructor mirrors.
     */
    private boolean isRtl;
    private ImageView backButton;
    private ProgressBar progressBar;
    private ImageView forwardButton;
    private ImageView homeButton;
    private View tabsCountButton;
    private TextView tabsCountText;
    private ImageView reloadButton;
    private ImageView stopButton;
    private ImageView faviconView;
    private LoadingIndicator loadingIndicator;
    private TextView addressText;
    private BrowserController controller;
    private ImageView moreOptionsButton;
    private ListPopupWindow overflowPopup;
    private ToolbarMenuAdapter overflowAdapter;
    /**
     * Height in pixels, resolved once in the constructor; it is also the distance the toolbar
     * slides up when hidden.
     */
    private int actionBarSize;
    /**
     * The tab view now hosted at index 0 of tabContainer; null until the first setTabView call.
     */
    private View tabView;
    private View rootView;
    private FrameLayout tabContainer;
    private View incognitoLabel;
    private Tooltip downloadTooltip;
    private FloatingActionButton downloadButton;
    private View progressBarContainer;
    private Toolbar toolbar;
    /**
     * The current slide animation. setToolbarVisible replaces it and stopTabCountAnimation cancels
     * it.
     */
    private ValueAnimator translationAnimator;
    private View blockAdsMessage;
    private View turnOnButton, cancelAdsButton;
    private View addressBar;
    /**
     * Non-null from the start of a shake until its end or cancel handler clears it, so a second
     * shake cannot start while one is running.
     */
    private ObjectAnimator downloadAnimator;

    /**
     * Given to the LoadingIndicator. Any result, whatever its value, slides the toolbar back into
     * view.
     */
    private ResultCallback showToolbarListener = new ResultCallback() {
        @Override
        public void onResult(Object result) {
            if(rootView != null)
            {
                setToolbarVisible(true);
            }
        }
    };
    // Dispatches the chosen overflow entry to the controller, then closes the popup.
    private ToolbarMenuAdapter.ToolbarMenuListener overflowListener = new ToolbarMenuAdapter.ToolbarMenuListener() {
        @Override
        public void onOptionSelected(String option) {
            if (controller.isAttached() && rootView != null) {
                // The chosen entry is matched against localized menu strings. An entry that
                // matches none of them does nothing here, but the popup still closes below.
                if (option.equals(rootView.getContext().getString(R.string.manage_sites))) {
                    controller.showManageSites();
                } else if (option.equals(rootView.getContext().getString(R.string.share))) {
                    controller.shareCurrentUrl();
                } else if (option.equals(rootView.getContext().getString(R.string.action_new_tab))) {
                    controller.openNewTab();
                } else if (option.equals(rootView.getContext().getString(R.string.action_new_incognito_tab))) {
                    controller.openNewIncognitoTab();
                } else if (option.equals(rootView.getContext().getString(R.string.close_other_tabs))) {
                    controller.closeOtherTabs();
                } else if (option.equals(rootView.getContext().getString(R.string.close_tab))) {
                    controller.closeCurrentTab();
                }  else if (option.equals(rootView.getContext().getString(R.string.history))) {
                    controller.showHistory();
                }
            }

            if(rootView != null)
            {
                // A null list makes showOverflowMenu dismiss the popup. This runs even when the
                // controller is detached, so the popup closes after every selection.
                showOverflowMenu(null);
            }
        }

        // Unlike a normal option, toggling ad blocking leaves the popup open.
        @Override
        public void onAdBlockToggled(boolean blockAds) {
            if (controller.isAttached() && rootView != null) {
                controller.setAdBlockerEnabled(blockAds);
            }
        }
    };

    /**
     * Every view is looked up under rootView, so the layout must contain each of these ids. The
     * LoadingIndicator is bound to whichever tab is active when the constructor runs. applyTheme
     * runs last because it needs the fields assigned here.
     */
    public BrowserToolbar(View rootView, BrowserController controller) {
        this.rootView = rootView;
        this.controller = controller;
        isRtl = VideoderUtils.isRtlLayout(rootView.getContext());

        backButton = (ImageView) rootView.findViewById(R.id.bottom_back_button);
        forwardButton = (ImageView) rootView.findViewById(R.id.bottom_forward_button);
        homeButton = (ImageView) rootView.findViewById(R.id.bottom_home_button);
        tabsCountButton = rootView.findViewById(R.id.bottom_tabs_count_button);
        tabsCountText = (TextView) rootView.findViewById(R.id.bottom_tabs_count_text);
        moreOptionsButton = (ImageView) rootView.findViewById(R.id.bottom_more_options);
        incognitoLabel = rootView.findViewById(R.id.incognito_label);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
        progressBarContainer = rootView.findViewById(R.id.toolbar_progress_bar_house);
        addressBar = rootView.findViewById(R.id.address_bar);
        addressText = (TextView) rootView.findViewById(R.id.address_text_view);
        reloadButton = (ImageView) rootView.findViewById(R.id.web_reload);

        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);

        stopButton = (ImageView) rootView.findViewById(R.id.web_cross);
        faviconView = (ImageView) rootView.findViewById(R.id.fav_icon);
        loadingIndicator = new LoadingIndicator(rootView, controller.getActiveTab(), showToolbarListener);
        tabContainer = (FrameLayout) rootView.findViewById(R.id.tab_view_container);
        downloadButton = (FloatingActionButton) rootView.findViewById(R.id.web_download);
        blockAdsMessage = rootView.findViewById(R.id.block_ads_message_house);
        turnOnButton = rootView.findViewById(R.id.turn_on);
        cancelAdsButton = rootView.findViewById(R.id.cancel);


        blockAdsMessage.findViewById(R.id.card_view).setOnTouchListener(new ConsumeTouchListener());

        // Only one of the two arrows gets a 180° Y rotation, mirroring it horizontally; the layout
        // direction decides which one.
        if (this.isRtl) {
            backButton.setRotationY(180);
        } else {
            forwardButton.setRotationY(180);
        }

        actionBarSize = ATHUtil.resolveDimension(rootView.getContext(), R.attr.actionBarSize);

        VideoderUtils.applyThemeToHorizontalProgressWithMax(progressBar);
        reloadButton.setImageResource(R.drawable.ic_action_navigation_refresh);
        stopButton.setImageResource(R.drawable.ic_action_close_inverse);
        // The stop button starts hidden. updateStopReloadButtons shows stop or reload later, once
        // load progress arrives.
        stopButton.setVisibility(View.GONE);


        backButton.setOnClickListener(this);
        forwardButton.setOnClickListener(this);
        homeButton.setOnClickListener(this);
        moreOptionsButton.setOnClickListener(this);
        tabsCountButton.setOnClickListener(this);
        reloadButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);
        addressBar.setOnClickListener(this);
        addressText.setOnClickListener(this);
        downloadButton.setOnClickListener(this);

        // The lambdas forward to static helpers that receive the controller explicitly; the
        // clicked view is passed but never read.
        turnOnButton.setOnClickListener(v -> onTurnOnClicked(controller, v));
        cancelAdsButton.setOnClickListener(v -> onCancelAdsClicked(controller, v));

        applyTheme();
    }

    private static void onTurnOnClicked(BrowserController controller, View v) {
        controller.enableAdBlocker();
    }


    private static void onCancelAdsClicked(BrowserController controller, View v) {
        controller.dismissAdBlockerHint();
    }

    private void applyTheme() {
        int primaryColor = ThemeStore.primaryColor(rootView.getContext());
        int accentColor = ThemeStore.accentColor(rootView.getContext());
        int textColor;
        int linksColor;
        // linksColor is asked for a text color for a light background exactly when the primary
        // color is light, so the download icon contrasts with the toolbar background set below.
        boolean primaryColorDark = !ColorUtil.isColorLight(primaryColor);

        linksColor = MaterialValueHelper.getPrimaryTextColor(rootView.getContext(), !primaryColorDark);
        textColor = ATHUtil.resolveColor(rootView.getContext(), android.R.attr.textColorPrimary);

        ((TextView) turnOnButton).setTextColor(ThemeStore.accentColor(rootView.getContext()));

        toolbar.setBackgroundColor(primaryColor);
        TintHelper.setTint((ImageView) toolbar.findViewById(R.id.download_button), linksColor);
        TintHelper.setTint(backButton, textColor);
        TintHelper.setTint(forwardButton, textColor);
        TintHelper.setTint(homeButton, textColor);
        TintHelper.setTint(moreOptionsButton, textColor);

        // The tab-count badge is an outlined rounded rectangle with a 2dp corner radius and a 1dp
        // stroke, painted in the same primary text color as the badge text.
        int radius = AppUtils.dpToPx(2.0F);
        int strokeWidth = AppUtils.dpToPx(1.0F);

        RoundRectShape rr = new RoundRectShape(
                new float[]{radius, radius, radius, radius, radius, radius, radius, radius}, null, null);

        ShapeDrawable d = new ShapeDrawable(rr);
        d.getPaint().setColor(textColor);
        d.getPaint().setStrokeWidth(strokeWidth);
        d.getPaint().setStyle(Paint.Style.STROKE);
        d.getPaint().setDither(true);
        d.getPaint().setAntiAlias(true);

        Drawable[] drawables = new Drawable[]{d};

        LayerDrawable ld = new LayerDrawable(drawables);
        // A stroke is drawn centred on the shape edge, so the layer is inset by half the stroke
        // width to keep the outer half from being clipped. For example, a 3 px stroke gives k =
        // (int) 1.5 = 1.
        int k = (int) (strokeWidth / 2.0f);
        ld.setLayerInset(0, k, k, k, k);

        VideoderUtils.setBackgroundCompat(tabsCountText, ld);
        tabsCountText.setTextColor(textColor);

        // Reload and stop share the secondary text color for a light background, not the toolbar
        // colors used above.
        int webViewTextColor = MaterialValueHelper.getSecondaryTextColor(rootView.getContext(), true);
        TintHelper.setTint(reloadButton, webViewTextColor);
        TintHelper.setTint(stopButton, webViewTextColor);


        // The incognito label text uses the primary text color that matches the lightness of the
        // accent background.
        incognitoLabel.setBackgroundColor(accentColor);
        ((TextView) incognitoLabel).setTextColor(MaterialValueHelper.getPrimaryTextColor(rootView.getContext(), ColorUtil.isColorLight(accentColor)));
    }

    /**
     * A non-null list builds a new popup and adapter, sizes the popup to the adapter's widest row
     * and anchors it to the more-options button. A null list only dismisses the popup, if one was
     * ever built.
     */
    @Override
    public void showOverflowMenu(ArrayList<String> options) {
        if (options != null) {
            overflowPopup = new ListPopupWindow(rootView.getContext());
            overflowAdapter = new ToolbarMenuAdapter(rootView.getContext(), options, overflowListener);
            overflowPopup.setAdapter(overflowAdapter);
            overflowPopup.setContentWidth(overflowAdapter.measureMaxWidth());
            overflowPopup.setInputMethodMode(ListPopupWindow.INPUT_METHOD_NEEDED);
            overflowPopup.setModal(true);
            // On API 15 and below the popup is moved up by a dimension resource; on later versions
            // it gets no offset.
            overflowPopup.setVerticalOffset(Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 ? -(int) rootView.getContext().getResources().getDimension(R.dimen.download_overflow_popup_offset) : 0);
            overflowPopup.setAnchorView(moreOptionsButton);
            overflowPopup.show();
        } else if(overflowPopup != null) {
            overflowPopup.dismiss();
        }

    }

    @Override
    public void startTabCountAnimation() {
        if (loadingIndicator != null) {
            loadingIndicator.start();
        }
    }

    /**
     * Also cancels any toolbar slide in progress.
     */
    @Override
    public void stopTabCountAnimation() {
        if(translationAnimator != null) {
            translationAnimator.cancel();
        }

        if (loadingIndicator != null) {
            loadingIndicator.stop();
        }
    }

    /**
     * Returns early only when the bar is already in the requested state. A bar that is INVISIBLE
     * counts as neither, so a call with false still switches it to GONE.
     */
    public void setProgressBarVisible(boolean visible) {
        if (!visible && progressBar.getVisibility() == View.GONE
                || visible && progressBar.getVisibility() == View.VISIBLE) return;
        progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns early if the same view is already child 0. Otherwise the new view is detached from
     * any old parent, because addView rejects a view that still has one. The previous tab view is
     * removed, and the new one goes in at index 0, so the container's other children draw above
     * it.
     */
    @Override
    public void setTabView(View tabView) {
        if (!controller.isAttached()) {
            return;
        }

        if (tabContainer.getChildCount() > 0 && tabContainer.getChildAt(0) == tabView) {
            return;
        }

        Logger.debug("WindowContainerViewHelper", "Setting the tab view");

        removeFromParent(tabView);

        if (this.tabView != null) {
            removeFromParent(this.tabView);
        }

        tabContainer.addView(tabView, 0, MATCH_PARENT_PARAMS);
        tabView.requestFocus();
        this.tabView = tabView;
    }

    @Override
    public void reattachTabView() {
        if (!controller.isAttached()) {
            return;
        }

        if (tabView != null) {
            removeFromParent(tabView);
        }
    }
    @Override
    public void setLoadProgress(int progress) {
        if (!controller.isAttached()) {
            return;
        }

        // Any value below 100 counts as loading. For example, 45 shows stop and sets the bar to
        // 45, while 100 hides the bar and shows reload. The buttons are updated first, and both
        // stay hidden while the placeholder text is shown.
        boolean loading = progress < 100;
        updateStopReloadButtons(loading);
        if (loading) {
            progressBar.setProgress(progress);
            setProgressBarVisible(true);
        } else {
            setProgressBarVisible(false);
        }
    }

    @Override
    public void setBackEnabled(boolean enabled) {
        if (!controller.isAttached()) {
            return;
        }

        // A disabled button is dimmed to 30% opacity and also stops taking clicks.
        if (enabled) {
            backButton.setAlpha(1f);
        } else {
            backButton.setAlpha(.3f);
        }
        backButton.setEnabled(enabled);
    }

    @Override
    public void setForwardEnabled(boolean enabled) {
        if (!controller.isAttached()) {
            return;
        }

        if (enabled) {
            forwardButton.setAlpha(1f);
        } else {
            forwardButton.setAlpha(.3f);
        }
        forwardButton.setEnabled(enabled);
    }

    @Override
    public void setUrl(String urlText, boolean shorten) {
        if (!controller.isAttached()) {
            return;
        }
        if (urlText == null) {
            return;
        }
        if (shorten && !BrowserUtils.isBlankUrl(rootView.getContext(), urlText)) {
            try {
                addressText.setText(buildUrlSpan(urlText, true));
            } catch (Exception e) {
                urlText = urlText.replaceFirst("http://", "");
                urlText = urlText.replaceFirst("https://", "");
                urlText = UrlHelper.extractHost(urlText);


                addressText.setText(urlText);
            }
        } else {
            // Blank URLs show the search placeholder. The placeholder does not parse as a URL, so
            // it takes the plain-text fallback.
            if (BrowserUtils.isBlankUrl(rootView.getContext(), urlText)) {
                urlText = rootView.getContext().getString(R.string.search_or_url);
            }

            try {
                addressText.setText(buildUrlSpan(urlText, false));
            } catch (Exception e) {
                addressText.setText(urlText);
            }
        }
        // Hides both stop and reload when urlText, possibly rewritten above, is judged blank.
        if (BrowserUtils.isBlankUrl(rootView.getContext(), urlText)) {
            stopButton.setVisibility(View.GONE);
            reloadButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void setFavicon(Bitmap icon) {
        if (!controller.isAttached()) {
            return;
        }

        // A null icon is replaced with the default tab icon, so the favicon view never shows a
        // stale page's icon.
        if (icon == null) {
            icon = TabInfo.loadDefaultIcon(rootView.getContext());
        }

        faviconView.setImageBitmap(icon);
    }

    @Override
    public void setTabCount(int count) {
        if (!controller.isAttached()) {
            return;
        }

        // A count of zero shows a blank space instead of "0".
        if (count == 0) {
            tabsCountText.setText(" ");
        } else {
            tabsCountText.setText(String.valueOf(count));
        }
    }

    @Override
    public void setIncognitoLabelVisible(boolean visible) {
        if (!controller.isAttached()) {
            return;
        }

        if (incognitoLabel != null) {
            incognitoLabel.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void refreshOverflowMenu(boolean hostsChanged) {
        // Has no effect until the first overflow menu is built. After that, it clears the
        // adapter's force-show toggle flag and redraws the rows.
        if(overflowAdapter != null) {
            overflowAdapter.setForceShowToggle(false);
            overflowAdapter.notifyDataSetChanged();
        }
    }

    private SpannableStringBuilder buildUrlSpan(String url, boolean abbreviateUrl) throws MalformedURLException {
        URL urlObj = new URL(url);

        String scheme = urlObj.getProtocol();
        String url_host = urlObj.getHost();

        String strSpanning = abbreviateUrl ? scheme + "://" + url_host : url;

        SpannableStringBuilder ss = new SpannableStringBuilder(strSpanning);
        ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(
                rootView.getContext(), R.color.url_protocol_color)), 0, scheme.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(
                rootView.getContext(), R.color.url_host_color)), scheme.length() + 3, scheme.length() + 3 + url_host.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        return ss;
    }

    private void updateStopReloadButtons(boolean loading) {
        if (!controller.isAttached()) {
            return;
        }
        // While the address text is the search placeholder, both buttons are hidden whatever the
        // load state.
        if (addressText.getText().toString().equals(rootView.getContext().getString(R.string.search_or_url))) {
            stopButton.setVisibility(View.GONE);
            reloadButton.setVisibility(View.GONE);
        } else if (loading) {
            stopButton.setVisibility(View.VISIBLE);
            reloadButton.setVisibility(View.GONE);
        } else {
            stopButton.setVisibility(View.GONE);
            reloadButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Accepts null and views without a parent. Only a ViewGroup parent is asked to remove the
     * child.
     */
    private void removeFromParent(@Nullable View child) {
        if (child == null) {
            return;
        }
        ViewParent parent = child.getParent();
        if (parent instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) parent;
            group.removeView(child);
        }
    }

    /**
     * The translation runs from 0 (fully shown) to -actionBarSize (hidden). For example, with a 56
     * px bar and a translation of -20, 36 px are visible.
     */
    public float getVisibleHeight() {
        return actionBarSize + progressBarContainer.getTranslationY();
    }

    /**
     * When showing, the toolbar is made visible before the slide so it can be seen moving in. When
     * hiding, it stays visible until onToolbarSlide sees the fully hidden position. The old
     * animator's listeners are removed before it is cancelled so its frames stop moving the
     * container, and the new slide starts from the current translation, so reversing mid-slide
     * continues smoothly over 250 ms.
     */
    @Override
    public void setToolbarVisible(boolean shouldBeVisible) {
        if (!controller.isAttached()) {
            return;
        }

        if (shouldBeVisible)
            toolbar.setVisibility(View.VISIBLE);

        if(translationAnimator != null) {
            translationAnimator.removeAllUpdateListeners();
            translationAnimator.cancel();
        }

        translationAnimator = ValueAnimator.ofFloat(progressBarContainer.getTranslationY(),
                shouldBeVisible ? 0 : (-actionBarSize));
        translationAnimator.setDuration(250);
        translationAnimator.addUpdateListener(animation -> onToolbarSlide(animation));
        translationAnimator.start();
    }

    /**
     * Called on each animation frame. It moves the container, keeps the tab view under the
     * toolbar's visible part, and switches the toolbar to INVISIBLE only at exactly
     * -actionBarSize, back to VISIBLE anywhere else. Exceptions are swallowed.
     */
    private void onToolbarSlide(ValueAnimator animation) {
        try {
            if (!controller.isAttached()) {
                return;
            }

            float translation = (float) animation.getAnimatedValue();
            progressBarContainer.setTranslationY(translation);
            updateTabTranslation();

            if (progressBarContainer.getTranslationY() == -actionBarSize
                    && toolbar.getVisibility() == View.VISIBLE) {
                toolbar.setVisibility(View.INVISIBLE);
            }

            if (progressBarContainer.getTranslationY() != -actionBarSize
                    && toolbar.getVisibility() == View.INVISIBLE) {
                toolbar.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {

        }
    }

    /**
     * remove=true takes the tooltip out of its parent; otherwise dismiss() is called. In both
     * cases the reference is dropped so a new tooltip can be created.
     */
    @Override
    public void dismissTooltip(boolean remove) {
        if (!controller.isAttached()) {
            return;
        }

        if (downloadTooltip != null) {
            if (remove)
                downloadTooltip.removeFromParent();
            else
                downloadTooltip.dismiss();
            downloadTooltip = null;
        }
    }

    /**
     * Showing works only from GONE: the message fades in from 20dp lower over 200 ms after a 400
     * ms delay. setListener(null) clears the hide listener left by an earlier fade-out, because a
     * ViewPropertyAnimator keeps its listener across animations. Hiding works only from VISIBLE
     * and resets the start delay to 0, since that setting also persists.
     */
    @Override
    public void setBlockAdsVisible(boolean visible) {
        if (!controller.isAttached()) {
            return;
        }

        if (visible) {
            if (blockAdsMessage.getVisibility() == View.GONE) {
                blockAdsMessage.setVisibility(View.VISIBLE);
                blockAdsMessage.setAlpha(0f);
                blockAdsMessage.setTranslationY(AppUtils.dpToPx(20.0F));
                blockAdsMessage.animate().alpha(1f).translationY(0)
                        .setDuration(200)
                        .setStartDelay(400)
                        .setListener(null)
                        .start();
            }
        } else {
            if (blockAdsMessage.getVisibility() == View.VISIBLE) {
                blockAdsMessage.animate().alpha(0f).setStartDelay(0).translationY(AppUtils.dpToPx(20.0F)).setDuration(200)
                        .setListener(new HideOnAnimationEnd(blockAdsMessage))
                        .start();
            }
        }
    }

    /**
     * Unlike the other setters, this one does not check whether the controller is attached.
     */
    @Override
    public void setDownloadButtonVisible(boolean visible) {
        if (visible) {
            downloadButton.setVisibility(View.VISIBLE);
        } else {
            downloadButton.setVisibility(View.GONE);
        }
    }

    /**
     * Runs only while the button is visible and no shake is running. The button swings ±6dp three
     * times and settles at 0 over 750 ms, after a 500 ms delay.
     */
    @Override
    public void shakeDownloadButton() {
        if (!controller.isAttached()) {
            return;
        }
        if (downloadButton.getVisibility() == View.VISIBLE) {
            if (downloadAnimator != null && downloadAnimator.isRunning()) {
                return;
            }
            int translateOffset = AppUtils.dpToPx(6.0F);
            downloadAnimator = ObjectAnimator.ofFloat(downloadButton, "translationX",
                    translateOffset, -translateOffset, translateOffset, -translateOffset, translateOffset, -translateOffset, 0f);
            downloadAnimator.setDuration(750);
            downloadAnimator.setStartDelay(500);
            downloadAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // The tooltip is scheduled 250 ms after the shake. Clearing downloadAnimator
                    // lets the next shake start.
                    if (controller.isAttached()) {
                        rootView.postDelayed(() -> showDownloadTooltip(), 250l);
                        downloadButton.setRotationY(0f);
                        downloadAnimator = null;
                    }
                }

                // Shows the download hint once the shake is over, unless it was already used or is showing.
                private void showDownloadTooltip() {
                    if (controller.isAttached()) {
                        if (downloadButton.getVisibility() == View.VISIBLE && downloadButton.getAlpha() == 1.0f
                                && controller.getActiveTab() != null && !controller.getActiveTab().isPrivate()
                                && !AppPreferences.isTaskDone("browser_download_fab_clicked")
                                && (downloadTooltip == null || !downloadTooltip.isShowing())) {
                            // The tooltip is attached under rootView, so rootView must be a
                            // ViewGroup.
                            downloadTooltip = controller.getHost().getTutorialTooltips().createBrowserDownloadTooltip(downloadButton, (ViewGroup) rootView);
                            downloadTooltip.setOnClickListener(v -> onDownloadTooltipClicked(v));
                        }
                    }
                }

                private void onDownloadTooltipClicked(View v) {
                    controller.onDownloadClicked();
                }

                // Resets the same state as a normal end but schedules no tooltip; a failure here
                // is ignored.
                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    try {
                        downloadButton.setRotationY(0f);
                        downloadAnimator = null;
                    } catch (Exception e) {

                    }
                }
            });
            downloadAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            downloadAnimator.start();
        }
    }

    /**
     * Re-resolves the action bar height on every call instead of using actionBarSize, and adds the
     * controller's extra height.
     */
    @Override
    public int count() {
        return ATHUtil.resolveDimension(rootView.getContext(), R.attr.actionBarSize) + controller.getExtraHeight();
    }

    /**
     * Restores full-size FrameLayout params and unit scale, undoing any resize or scaling applied
     * to the view.
     */
    @Override
    public void resetLayout(View view) {
        view.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        view.setScaleY(1f);
        view.setScaleX(1f);
    }

    /**
     * Pushes the tab view down by the toolbar's visible height, so page content starts just below
     * it while the toolbar slides.
     */
    public void updateTabTranslation() {
        if (tabView != null) {
            tabView.setTranslationY(getVisibleHeight());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bottom_back_button:
                controller.goBack();
                break;
            case R.id.bottom_forward_button:
                controller.goForward();
                break;
            case R.id.bottom_home_button:
                controller.popActivityBackStack();
                break;
            case R.id.bottom_tabs_count_button:
                controller.showOpenedWindows();
                break;
            case R.id.bottom_more_options:
                controller.onMenuRequested();
                break;
            case R.id.web_reload:
                controller.reload();
                break;
            case R.id.web_cross:
                controller.stopLoading();
                break;
            // Tapping either the address bar or its text opens search.
            case R.id.address_bar:
            case R.id.address_text_view:
                controller.openSearch();
                break;
            case R.id.web_download:
                controller.onDownloadClicked();
                break;
            default:
                break;
        }
    }
}
