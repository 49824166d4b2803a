/*
 * Drives the home screen. It holds a nullable view, an ad and a tabs model, and sends navigation
 * requests to the MainView that hosts the view. On resume it shows tabs straight from the model's
 * memory, or asks the model to load them, and then shows the stored account's login state. The
 * model answers through the ViewCallback methods. Each answer is posted to the view and re-checks
 * the view, because setView(null) or onPause may have run in between.
 */
package com.welrabex.videoderbeta.fragments.home.presenter;

import android.content.Context;
import android.support.annotation.Nullable;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.analytics.EventTracker;
import com.welrabex.videoderbeta.analytics.ScreenTracker;
import com.welrabex.videoderbeta.base.MainView;
import com.welrabex.videoderbeta.fragments.home.controls.HomeView;
import com.welrabex.videoderbeta.fragments.home.model.HomeTab;
import com.welrabex.videoderbeta.fragments.home.tabs.HomeTabsModel;
import com.welrabex.videoderbeta.fragments.home.tabs.HomeTabsModelImpl;
import com.welrabex.videoderbeta.utils.VideoderUtils;

import minelio.norderia.com.internal.api.yt_api.account.YtAccountInfo;
import minelio.norderia.com.internal.api.yt_api.account.YtAccountStore;
import minelio.norderia.com.internal.api.yt_api.impl.home_feed_channels.model.HomeFeedChannelsError;

import com.norderia.ads.fetch.core.model.ad.BaseAd;

import java.util.ArrayList;
import java.util.List;

public class HomePresenter implements HomeTabsModel.ViewCallback, HomeController {

    @Nullable
    private HomeView view;

    /**
     * Stays set after setView(null) destroys the ad, so hasAdData keeps returning true and the
     * next attach shows the same object again.
     */
    private BaseAd adData;

    private HomeTabsModel tabsModel;

    public HomePresenter() {
        tabsModel = new HomeTabsModelImpl();
    }

    @Override
    public boolean hasAdData() {
        return adData != null;
    }

    @Override
    public void setView(@Nullable HomeView view) {
        this.view = view;
        // Attaching replays the held ad through setAdData, which also schedules main-screen
        // tracking. Detaching destroys the ad but keeps the reference.
        if (this.view != null) {
            if (adData != null) {
                setAdData(adData);
            }
        } else {
            if (adData != null) {
                adData.destroy();
            }
        }
    }

    @Override
    public void setAdData(BaseAd adData) {
        this.adData = adData;
        if (this.view != null) {
            view.showAd(this.adData);
            // Tracking goes through postDelayed with a delay of 10 instead of running inline. The
            // runnable looks up the host again because the view may have been cleared by then.
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (null != getMainActivity()) {
                        getMainActivity().trackMainScreen();
                    }
                }
            }, 10);
        }
    }

    private void showTabs() {
        if (view != null) {
            // With tabs in memory, deliverCached applies the current login state to that same list
            // in place, so setTabs shows a login change made while paused.
            if (tabsModel.getTabs() != null && tabsModel.getTabs().size() > 0) {
                view.hideError();
                view.hideLoading();
                tabsModel.deliverCached(this);
                view.setTabs(tabsModel.getTabs(), /*shouldCacheTabs*/ false);
            } else {
                // With nothing in memory, the model checks its error, then the disk cache, then
                // the network, and replies through onTabsLoaded, onLoadFailed or onError.
                view.setLoading(false);
                view.showLoading();
                tabsModel.loadTabs(view.getHostContext(), this);
            }
        }
    }

    @Override
    public void openSearch() {
        if (null != getMainActivity()) {
            getMainActivity().showSearch(null, false, false, true);
        }
    }

    @Override
    public void openBrowser() {
        if (null != getMainActivity()) {
            EventTracker.trackBrowserOpened("from_browser_icon");
            getMainActivity().showInBrowser((String) null);
        }
    }

    @Override
    public void openDrawer() {
        if (null != getMainActivity()) {
            getMainActivity().toggleDrawer();
        }
    }

    @Override
    public void toggleDrawer() {
        if (null != getMainActivity()) {
            getMainActivity().toggleDrawer();
        }
    }

    @Override
    public void onTabsLoaded(List<HomeTab> tabs, final boolean shouldCacheTabs) {
        if (view != null) {
            final List<HomeTab> finalTabs = tabs;
            view.postOnUi(new Runnable() {
                @Override
                public void run() {
                    if (view != null) {
                        view.hideLoading();
                        view.setTabs(finalTabs, !shouldCacheTabs);
                    }
                }
            });
        }
    }

    @Override
    public void onLoadFailed() {
        if (view != null) {
            view.postOnUi(new Runnable() {
                @Override
                public void run() {
                    if (view != null) {
                        view.hideLoading();
                        List<HomeTab> tabs = new ArrayList<>();
                        tabs.add(HomeTab.ofCategory(getHomeTitle()));
                        view.setTabs(tabs, false);
                    }
                }
            });
        }
    }

    @Override
    public void onError(HomeFeedChannelsError error) {
        if (view != null) {
            view.postOnUi(new Runnable() {
                @Override
                public void run() {
                    if (view != null) {
                        view.hideLoading();
                    }
                }
            });
        }
    }

    @Override
    public void onStopCompat() {

    }

    @Override
    public void onPause() {
        if (null != tabsModel) {
            tabsModel.detach();
        }
        if (view != null) {
            view.hideLoading();
        }
    }

    @Override
    public void openYtAccount() {
        if (view != null && null != getMainActivity()) {
            getMainActivity().openYtAccount();
        }
    }

    @Override
    public void openDownloads() {
        if (view != null && null != getMainActivity()) {
            getMainActivity().showDownloads();
        }
    }

    @Override
    public void onResume() {
        showTabs();
        updateLoginState();
    }

    private void updateLoginState() {
        if (view != null) {
            // The avatar URL and the email, which is used as the username, are null when no user
            // is stored.
            YtAccountInfo accountInfo = YtAccountStore.loadAccountInfoOrDefault(view.getHostContext());
            boolean logginValid = accountInfo.hasUser();
            String avatarUrl = logginValid ? accountInfo.getUser().getImageUrl() : null;
            String username = logginValid ? accountInfo.getUser().getEmail() : null;
            view.setLoggedIn(logginValid, username, avatarUrl);

        }
    }

    @Override
    public void releaseAd() {
        if (adData != null) {
            adData.release();
        }
    }

    /**
     * Assumes the host context implements MainView. Returns null only when no view is attached.
     */
    private MainView getMainActivity() {
        if (null != view) {
            return (MainView) view.getHostContext();
        }
        return null;
    }

    @Override
    public String getSubscriptionsTitle() {
        if (view != null) {
            return view.getHostContext().getString(R.string.subscribtions);
        }
        return "";
    }

    @Override
    public String getHomeTitle() {
        if (view != null) {
            return view.getHostContext().getString(R.string.home);
        }
        return "";
    }

    @Override
    public void reload() {
        tabsModel.detach();
        tabsModel.clearCache();
        tabsModel.clearError();
        if (view != null) {
            view.showLoading();
            tabsModel.loadTabs(view.getHostContext(), this);
        }
    }

    @Override
    public void onFragmentShown() {
        trackScreen();
    }

    private void trackScreen() {
        if (view != null && null != getMainActivity() && !getMainActivity().isDrawerOpen()) {
            ScreenTracker.trackScreen("Fragment Home", view.getHostContext());
        }
    }

    @Override
    public void onAdLoaded(int index, BaseAd ad) {

    }

    @Override
    public void onAdError(int errorCode) {
        if (null != getMainActivity()) {
            getMainActivity().clearSelection();
        }
    }

    @Override
    public boolean isLoggedIn(@Nullable Context context) {
        // Falls back to the view's host context when context is null, which is what deliverCached
        // and setChannels pass. Returns false if there is no context at all.
        Context ctx = context == null ? (view == null ? null : view.getHostContext()) : context;
        if (null != ctx) {
            YtAccountInfo accountInfo = YtAccountStore.loadAccountInfoOrDefault(ctx);
            if (null != accountInfo) {
                return accountInfo.hasUser();
            }
        }
        return false;
    }

    @Override
    public void onToast(int toastType, String msg) {
        VideoderUtils.showAppNotFoundMessage(msg);
    }
}
