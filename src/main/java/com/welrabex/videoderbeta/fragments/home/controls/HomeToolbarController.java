/*
 * Drives the home screen's toolbar, tab strip and view pager, and shows the bottom banner ad. The
 * constructor looks up the views under rootView, makes sure the host holds a pager adapter and
 * binds the tabs to it, builds the HomeLayoutController that receives feed scroll offsets, wires
 * clicks and colours everything from ThemeStore. Toolbar clicks are forwarded to the
 * HomeController, while the HomeView methods let a presenter push tabs, login state, loading and
 * error states and ads back in. onFragmentResumed and onFragmentPaused must be called in pairs so
 * the download badge's register and unregister stay balanced. A delayed runnable shows one-time
 * tooltips that are gated by AppPreferences flags.
 */
package com.welrabex.videoderbeta.fragments.home.controls;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.base.MainView;
import com.welrabex.videoderbeta.base.ResultCallback;
import com.welrabex.videoderbeta.fragments.home.feed.HomeFeedFragment;
import com.welrabex.videoderbeta.fragments.home.model.HomeTab;
import com.welrabex.videoderbeta.fragments.home.presenter.HomeController;
import com.welrabex.videoderbeta.main.AppPreferences;
import com.welrabex.videoderbeta.ui.animation.DownloadBadgeHelper;
import com.welrabex.videoderbeta.ui.animation.ErrorViewHolder;
import com.welrabex.videoderbeta.ui.customviews.CircleView;
import com.welrabex.videoderbeta.ui.customviews.sparkbutton.SparkButton;
import com.welrabex.videoderbeta.utils.VideoderUtils;
import com.crashlytics.android.Crashlytics;
import com.facebook.drawee.view.SimpleDraweeView;
import com.norderia.ads.AdShowHelper;
import com.norderia.ads.feed.holder.FeedViewHolder;
import com.norderia.ads.fetch.core.model.ad.BaseAd;
import com.norderia.ads.fetch.core.model.ad.banner.BannerAd;
import com.evrolix.simpletutorialtooltip.Tooltip;
import com.kabouzeid.appthemehelper.ATH;
import com.kabouzeid.appthemehelper.ThemeStore;
import com.kabouzeid.appthemehelper.util.ATHUtil;
import com.kabouzeid.appthemehelper.util.ColorUtil;
import com.kabouzeid.appthemehelper.util.EdgeGlowUtil;
import com.kabouzeid.appthemehelper.util.MaterialValueHelper;
import com.kabouzeid.appthemehelper.util.TintHelper;
import minelio.norderia.com.internal.AppUtils;

import java.util.List;

/**
 * Acts both as the click listener for every toolbar button and as the HomeView that the home
 * presenter drives.
 */
public class HomeToolbarController implements View.OnClickListener,
        HomeView {
    /**
     * Owns the HomePagerAdapter, so a controller built later reuses the adapter already stored
     * there instead of creating a new one.
     */
    private HomeToolbarHost host;

    private ImageView backButton, webButton, downloadButton, loginButton;
    private View profileButton, searchHouse, loginIconsContainer;
    /**
     * Shows and hides the loading and error states for the home screen.
     */
    private ErrorViewHolder tapperView;
    private DownloadBadgeHelper downloadBadge;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private ViewGroup bottomAdParent;
    /**
     * Receives page and scroll offsets and toolbar or tab visibility requests. It is created after
     * setupViewPager and is handed feedListener.
     */
    private ToolbarListener feedPresenter;
    private View toolbarBackground;
    private View rootView;
    /**
     * Target of every toolbar action and of the ad callbacks.
     */
    private HomeController fragment;
    /**
     * Bound to the main looper, so runnables passed to postOnUi and postDelayed run on the UI
     * thread whichever thread posts them.
     */
    private Handler handler;

    public HomeToolbarController(HomeController fragment, View rootView, @NonNull HomeToolbarHost host) {
        this.rootView = rootView;
        this.fragment = fragment;
        this.host = host;
        this.backButton = rootView.findViewById(R.id.back_button);
        this.bottomAdParent = rootView.findViewById(R.id.bottom_ad_parent);
        this.searchHouse = rootView.findViewById(R.id.search_house);
        this.webButton = rootView.findViewById(R.id.toolbar_web_button);
        this.downloadButton = rootView.findViewById(R.id.toolbar_download_button);
        this.profileButton = rootView.findViewById(R.id.toolbar_profile_button);
        this.loginButton = rootView.findViewById(R.id.toolbar_login_button);
        this.loginIconsContainer = rootView.findViewById(R.id.toolbar_login_icons_container);
        this.tabLayout = rootView.findViewById(R.id.tab_layout);
        this.viewPager = rootView.findViewById(R.id.view_pager);
        this.toolbarBackground = rootView.findViewById(R.id.toolbar_bg);
        this.tapperView = new ErrorViewHolder(rootView);
        // refreshListener is a field initializer, so it is already assigned when the constructor
        // body reaches this line.
        this.downloadBadge = new DownloadBadgeHelper((SparkButton) rootView.findViewById(R.id.download_badge_spark_button),
                (TextView) rootView.findViewById(R.id.download_badge_text_view), refreshListener);
        setupViewPager();
        // feedListener is passed in so that visibility changes from the layout controller reach
        // every feed page.
        this.feedPresenter = new HomeLayoutController(rootView, feedListener);
        backButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        profileButton.setOnClickListener(this);
        webButton.setOnClickListener(this);
        searchHouse.setOnClickListener(this);
        handler = new Handler(Looper.getMainLooper());
        applyTheme();
        scheduleTooltips();
    }

    /**
     * Kept as a field so that pulseView's end listener can check whether the tooltip is still
     * showing and stop repeating once it is gone.
     */
    private Tooltip tooltip;

    /**
     * Draws an expanding, fading ring from the given view. The view is reset to invisible at 60%
     * size and then grows to six times its size over one second.
     */
    private void pulseView(View view) {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
            view.setAlpha(0f);
            view.setScaleX(0.60f);
            view.setScaleY(0.60f);

            // The three alpha keyframes hold 0.17 for the first half of the animated fraction and
            // then fade to 0. Scale has only an end value, so it runs from the 0.6 set just above.
            ObjectAnimator infoCircleAnim = ObjectAnimator.ofPropertyValuesHolder(view,
                    PropertyValuesHolder.ofFloat("alpha", 0.17f, 0.17f, 0f),
                    PropertyValuesHolder.ofFloat("scaleX", 6f),
                    PropertyValuesHolder.ofFloat("scaleY", 6f));
            infoCircleAnim.setDuration(1000);
            // A decelerate factor of 3 makes most of the growth happen early in the second.
            infoCircleAnim.setInterpolator(new DecelerateInterpolator(3f));
            infoCircleAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    try {
                        // Keeps pulsing while the tooltip is still shown
                        if (tooltip != null && tooltip.isShowing()) {
                            super.onAnimationEnd(animation);
                            // The same animator is restarted after a 700 ms pause. The loop ends
                            // once the tooltip is null or no longer showing, and any exception
                            // quietly stops it.
                            animation.setStartDelay(700l);
                            animation.start();
                        }
                    } catch (Exception e) {
                    }
                }
            });
            infoCircleAnim.start();
        }
    }

    /**
     * The adapter is created with the host fragment's child fragment manager only when the host
     * has none, so its page fragments belong to that fragment.
     */
    private void setupViewPager() {
        if (host.getAdapter() == null) {
            host.setAdapter(new HomePagerAdapter(host.getFragment().getChildFragmentManager()));
        }

        viewPager.setAdapter(host.getAdapter());
        tabLayout.setupWithViewPager(viewPager);
        // The 14 dp gap between pages is filled with the theme's background colour, so the gap
        // blends with the background while swiping.
        viewPager.setPageMargin(AppUtils.dpToPx(14f));
        viewPager.setPageMarginDrawable(new ColorDrawable(ATHUtil.resolveColor(getHostContext(),
                R.attr.colorBackgroundElevation0)));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Sends the new page, whether it is the first page and that page's current feed
                // position to feedPresenter, passing true as the third argument.
                feedPresenter.onScrollOffset(position == 0, getFeedOffset(position), true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Once a swipe settles, the visible page is force-refreshed. A null page or one
                // that is not a HomeFeedFragment throws, and the exception is ignored.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    int position = viewPager.getCurrentItem();
                    try {
                        ((HomeFeedFragment) host.getAdapter().getFragmentAt(position)).forceRefresh();
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    /**
     * Colours every toolbar element from the theme's primary colour. The theme counts as dark when
     * that colour is not light, and the text colour is chosen to contrast with it.
     */
    private void applyTheme() {
        Context context = rootView.getContext();
        int backgroundColor = ThemeStore.primaryColor(context);
        ThemeStore.accentColor(context);
        boolean darkTheme = !ColorUtil.isColorLight(backgroundColor);
        int primaryTextColor = MaterialValueHelper.getPrimaryTextColor(context, !darkTheme);
        toolbarBackground.setBackgroundColor(backgroundColor);
        EdgeGlowUtil.setEdgeGlowColor(viewPager);
        // Unselected tab text uses the primary text colour with its alpha scaled by 0.6. For
        // example, opaque white 0xFFFFFFFF becomes 0x99FFFFFF.
        tabLayout.setTabTextColors(ColorUtil.adjustAlpha(primaryTextColor, 0.6f), primaryTextColor);
        tabLayout.setSelectedTabIndicatorColor(primaryTextColor);
        // This runs after the manual tab colours above, so whatever it sets on the tab layout is
        // applied last.
        ATH.setTabColorsAuto(context, tabLayout, backgroundColor);
        TintHelper.setTint(backButton, primaryTextColor);
        TintHelper.setTint(((ImageView) searchHouse.findViewById(R.id.search_button)), primaryTextColor);
        TintHelper.setTint(downloadButton, primaryTextColor);
        TintHelper.setTint(webButton, primaryTextColor);
        TintHelper.setTint(loginButton, primaryTextColor);
        ((TextView) searchHouse.findViewById(R.id.search_text)).setTextColor(primaryTextColor);
        searchHouse.findViewById(R.id.search_line).setBackgroundColor(primaryTextColor);

        // Gives these four buttons a rounded state background whose colour depends on darkTheme,
        // then tints them again after the new background is applied.
        for (int id : new int[]{R.id.back_button, R.id.toolbar_download_button,
                R.id.toolbar_web_button, R.id.toolbar_login_button}) {
            ImageView imageView = rootView.findViewById(id);
            VideoderUtils.applyRoundedStateDrawable(imageView, 0, 0, darkTheme ? 0x33FFFFFF : 0x22000000, true);
            TintHelper.setTint(imageView, primaryTextColor);
        }

        VideoderUtils.applyRoundedStateDrawable(profileButton, 0,
                0, darkTheme ? 0x33FFFFFF : 0x22000000, true);
        // This circle behind the search bar is the view that pulseView animates while the search
        // tooltip is shown.
        CircleView circleView = rootView.findViewById(R.id.tapper_bg_circle);
        circleView.setFillColor(primaryTextColor);
    }

    @Override
    public boolean showFirstTab() {
        if (viewPager.getCurrentItem() != 0) {
            feedPresenter.setTabsShown(true);
            viewPager.setCurrentItem(0);
            Fragment fragment = host.getAdapter().getFragmentAt(0);
            if (fragment != null) {
                ((HomeFeedFragment) fragment).scrollToPosition(0, false);
            }
            return true;
        }
        return false;
    }

    /**
     * Returns the feed position of the given page, or 0 when that page's fragment is not created
     * yet. A page that is not a HomeFeedFragment throws ClassCastException.
     */
    public int getFeedOffset(int page) {
        HomeFeedFragment f = (HomeFeedFragment) host.getAdapter().getFragmentAt(page);
        if (f != null) {
            return f.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public void showAd(BaseAd ad) {
        // The layout is inflated with attachToRoot false and AdShowHelper adds it to
        // bottomAdParent. The cast means the ad must be a BannerAd.
        AdShowHelper.attachToGroup(new FeedViewHolder(LayoutInflater.from(rootView.getContext())
                .inflate(R.layout.item_ad_home_bottom, bottomAdParent, false), adListener), bottomAdParent, (BannerAd) ad);
    }

    @Override
    public void showLoading() {
        tapperView.showLoading();
    }

    @Override
    public void hideLoading() {
        tapperView.hideProgress();
    }

    @Override
    public int count() {
        // Reports the bottom ad container's measured height, which is 0 until the container has
        // been measured.
        return bottomAdParent.getMeasuredHeight();
    }

    @Override
    public void hideError() {
        tapperView.hideAll();
    }

    @Override
    public void onFragmentResumed() {
        // The badge registered here is unregistered in onFragmentPaused. After registering, the
        // toolbar is resynced to the current page's offset without the flag passed on page
        // selection.
        downloadBadge.register();
        feedPresenter.onScrollOffset(viewPager.getCurrentItem() == 0, getFeedOffset(viewPager.getCurrentItem()), false);
    }

    @Override
    public void setTabs(List<HomeTab> tab, boolean loadingDone) {
        // The adapter is only refreshed when the tab lists differ, which avoids
        // notifyDataSetChanged when the tabs are unchanged.
        if (!tabsEqual(host.getAdapter().getTabs(), tab)) {
            host.getAdapter().setTabs(tab);
            host.getAdapter().notifyDataSetChanged();
        }
        // Only requests the toolbar when there are at least two tabs. A single tab leaves its
        // visibility unchanged.
        if (tab.size() > 1) {
            feedPresenter.setToolbarShown(true, loadingDone);
        }
        // Colours are applied again on every call, so the tab layout is recoloured each time the
        // tabs are set.
        ATH.setTabColorsAuto(rootView.getContext(), tabLayout,
                ThemeStore.primaryColor(rootView.getContext()));
    }

    /**
     * Null-safe and order-sensitive comparison using each element's equals. Two nulls are equal
     * and one null is not. For example, [A, B] against [B, A] fails at index 0.
     */
    private boolean tabsEqual(List<HomeTab> tab1, List<HomeTab> tab2) {
        if (tab1 == null && tab2 == null) {
            return true;
        }
        if (tab1 != null && tab2 == null) {
            return false;
        }
        if (tab1 == null && tab2 != null) {
            return false;
        }
        if (tab1.size() != tab2.size()) {
            return false;
        }
        for (int i = 0; i < tab1.size(); i++) {
            if (!tab1.get(i).equals(tab2.get(i))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public Context getHostContext() {
        return rootView.getContext();
    }

    @Override
    public void setLoading(boolean isLoading) {
        // Always passes false as the first argument and passes the loading state as the second.
        feedPresenter.setToolbarShown(false, isLoading);
    }

    @Override
    public void postOnUi(Runnable runnable) {
        handler.post(runnable);
    }

    @Override
    public void setLoggedIn(boolean loggedIn, String message, String url) {
        // The hidden button is made INVISIBLE rather than GONE, so it keeps its place in the
        // layout when the user logs in or out.
        if (loggedIn) {
            profileButton.setVisibility(View.VISIBLE);
            loginButton.setVisibility(View.INVISIBLE);
            SimpleDraweeView profileIcon = profileButton.findViewById(R.id.toolbar_profile_button_image);
            // The profile image shows a flat placeholder colour until the image at url loads.
            profileIcon.getHierarchy().setPlaceholderImage(new ColorDrawable(0x22000000));
            profileIcon.setImageURI(url);
        } else {
            loginButton.setVisibility(View.VISIBLE);
            profileButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getCurrentPage() {
        return viewPager.getCurrentItem();
    }

    @Override
    public ToolbarListener getScrollListener() {
        return feedPresenter;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                fragment.openDrawer();
                break;
            case R.id.toolbar_download_button:
                // The download and web buttons act only at full alpha, so taps are ignored while
                // they are faded.
                if (v.getAlpha() == 1f) {
                    fragment.openDownloads();
                }
                break;
            case R.id.toolbar_profile_button:
                // The profile and login buttons check their shared container's alpha instead of
                // their own.
                if (loginIconsContainer.getAlpha() == 1f) {
                    fragment.toggleDrawer();
                }
                break;
            case R.id.toolbar_login_button:
                if (loginIconsContainer.getAlpha() == 1f) {
                    fragment.openYtAccount();
                }
                break;
            case R.id.toolbar_web_button:
                if (v.getAlpha() == 1f) {
                    fragment.openBrowser();
                }
                break;
            case R.id.search_house:
                fragment.openSearch();
                break;
        }
    }

    /**
     * Returns the context as a MainView when it implements that interface, and null otherwise. The
     * search tooltip's click handler uses it.
     */
    private MainView getHomeHost() {
        if (getHostContext() != null && getHostContext() instanceof MainView) {
            return (MainView) getHostContext();
        }
        return null;
    }

    /**
     * Runs 700 ms after construction. The search bar tooltip takes priority. Its flag is only set
     * once it is shown, so the view-all branch is reached only after that or after the input
     * screen has been opened.
     */
    private void scheduleTooltips() {
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getHostContext() != null) {
                    try {
                        // Each tooltip is skipped once and shown on a later run
                        if (!AppPreferences.isTaskDone("search_bar_tooltip_shown") && !AppPreferences.isTaskDone("fragment_input_opened_once")) {
                            // The first eligible run only records the delay flag. A later
                            // controller whose run finds that flag set builds and shows the
                            // tooltip.
                            if (!AppPreferences.isTaskDone("search_bar_tooltip_delayed_once")) {
                                AppPreferences.setTaskDone("search_bar_tooltip_delayed_once", true);
                            } else {
                                tooltip = new Tooltip.TooltipBuilder(getHostContext())
                                        .setAnchorView(searchHouse)
                                        .setParent((ViewGroup) rootView)
                                        .setVerticalMargin(-AppUtils.dpToPx(5f))
                                        .setBackgroundColorRes(R.color.default_day_accent_color)
                                        .setAutoDismissDelay(8000L)
                                        .setGravity(3)
                                        .setMaxTextWidth((int) (AppUtils.getScreenWidth(host.getActivity())
                                                - AppUtils.dpToPx(80f)))
                                        .setText(R.string.search_bar_tooltip_text)
                                        .setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                if (getHostContext() != null && getHomeHost() != null) {
                                                    // Tapping the tooltip opens search through the
                                                    // MainView, provided the context still implements
                                                    // it.
                                                    getHomeHost().showSearch(null, false, false, true);
                                                }
                                            }
                                        })
                                        .build();
                                tooltip.show();
                                pulseView(rootView.findViewById(R.id.tapper_bg_circle));
                                AppPreferences.setTaskDone("search_bar_tooltip_shown", true);
                            }
                        } else if (getCurrentPage() == 0 && getFeedOffset(0) < AppUtils.dpToPx(30f) && !AppPreferences.isTaskDone("view_all_sites_tooltip_shown") && !AppPreferences.isTopSitesViewAllClicked()) {
                            if (!AppPreferences.isTaskDone("view_all_tooltip_delayed_once")) {
                                AppPreferences.setTaskDone("view_all_tooltip_delayed_once", true);
                            } else {
                                if (getHomeHost() != null) {
                                    HomeFeedFragment f = ((HomeFeedFragment) host.getAdapter().getFragmentAt(0));
                                    if (f != null) {
                                        // The shown flag is set only when page 0's fragment
                                        // exists, so a missing fragment leaves the step to a later
                                        // run.
                                        f.refresh();
                                        AppPreferences.setTaskDone("view_all_sites_tooltip_shown", true);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A failure during tooltip setup is printed and logged to Crashlytics
                        // instead of crashing the screen.
                        Crashlytics.logException(e);
                    }
                }
            }
        }, 700l);
    }

    @Override
    public void postDelayed(Runnable runnable, long delay) {
        // Uses the main-looper handler, so the delay is counted on the UI thread's queue.
        handler.postDelayed(runnable, delay);
    }

    @Override
    public void onFragmentPaused() {
        downloadBadge.unregister();
    }

    /**
     * When the download badge reports a result, the tabs are shown again.
     */
    private ResultCallback refreshListener = new ResultCallback() {
        @Override
        public void onResult(Object result) {
            feedPresenter.setTabsShown(true);
        }
    };

    /**
     * Pushes the layout controller's visibility state to every page as its refreshing flag,
     * skipping pages whose fragment is not created. Any exception is printed and ignored.
     */
    private HomeLayoutController.VisibilityListener feedListener = new HomeLayoutController.VisibilityListener() {
        @Override
        public void onVisibilityChanged(boolean visible) {
            try {
                if (host.getAdapter() != null) {
                    for (int i = 0; i < host.getAdapter().getCount(); i++) {
                        Fragment fragment = host.getAdapter().getFragmentAt(i);
                        HomeFeedFragment f = ((HomeFeedFragment) fragment);
                        if (f != null) {
                            f.setRefreshing(visible);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Both this listener and retryClickListener reload through the HomeController.
     */
    private View.OnClickListener refreshClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            fragment.reload();
        }
    };

    private View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            fragment.reload();
        }
    };

    /**
     * Forwards the bottom ad's text, load and removal events to the HomeController. It reports ad
     * position 2 for every index and view type 1.
     */
    private FeedViewHolder.FeedViewHolderHost adListener = new FeedViewHolder.FeedViewHolderHost() {
        @Override
        public void setTextAt(int type, String text) {
            fragment.onToast(type, text);
        }

        @Override
        public void onAdRemoved(int adPosition) {
            fragment.onAdError(adPosition);
        }

        @Override
        public void setAdAt(int adPosition, BaseAd ad) {
            fragment.onAdLoaded(adPosition, ad);
        }

        @Override
        public int getAdPositionAt(int index) {
            return 2;
        }

        @Override
        public int getContainerId() {
            return R.id.ad_container;
        }

        @Override
        public int getViewType() {
            return 1;
        }
    };

    /**
     * Supplies what the controller cannot get from rootView: the activity used for screen width,
     * the fragment whose child manager backs the pager, and storage for the shared adapter.
     */
    public interface HomeToolbarHost {
        AppCompatActivity getActivity();

        void setAdapter(HomePagerAdapter pagerAdapter);

        Fragment getFragment();

        HomePagerAdapter getAdapter();
    }
}
