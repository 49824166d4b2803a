/*
 * Links a ChannelView to the UploaderLoaderImpl it creates for one uploader and acts as the
 * loader's callback. resume shows cached tabs or starts a load, and onLoaded or onLoadError then
 * arrives posted on the view to replace the loading state with tabs or an error screen. pause
 * releases the loader and remembers the selected tab for the next resume. setView(null) destroys
 * the current ad but keeps the reference, which a later setView passes to setAd again. Navigation
 * casts the view's context to MainView or Activity and does nothing while no view is attached.
 */
package com.welrabex.videoderbeta.fragments.uploader.presenter;

import android.app.Activity;
import android.support.annotation.Nullable;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.analytics.EventTracker;
import com.welrabex.videoderbeta.analytics.ScreenTracker;
import com.welrabex.videoderbeta.base.MainView;
import com.welrabex.videoderbeta.fragments.uploader.loader.UploaderLoader;
import com.welrabex.videoderbeta.fragments.uploader.loader.UploaderLoaderImpl;
import com.welrabex.videoderbeta.fragments.uploader.channel.ChannelView;
import com.welrabex.videoderbeta.utils.ErrorReporter;
import com.welrabex.videoderbeta.utils.VideoderUtils;

import minelio.norderia.com.internal.AppUtils;
import minelio.norderia.com.internal.api.yt_api.impl.channel_details.model.ChannelDetails;
import minelio.norderia.com.internal.api.yt_api.impl.channel_details.model.tab.ChannelError;
import minelio.norderia.com.internal.model.Uploader;

import com.norderia.ads.fetch.core.model.ad.BaseAd;

public class UploaderPresenterImpl implements UploaderLoader.LoaderCallback, UploaderPresenter {

    @Nullable
    private ChannelView view;
    /**
     * -99 means there is no tab to restore; restoreIndex ignores every negative value.
     */
    private int lastIndex = -99;
    private UploaderLoader loader;
    private BaseAd ad;

    public UploaderPresenterImpl(Uploader uploader) {
        this.loader = new UploaderLoaderImpl(uploader);
    }

    @Override
    public void resume() {
        loadContent();
        if (view != null) {
            // With a cached channel that has tabs, the loader is not called, so no request is
            // made, and the tab saved in pause is applied again.
            if (loader.getChannel() != null && loader.getChannel().getTabs() != null && loader.getChannel().getTabs().size() > 0) {
                view.hideError();
                view.hideLoading();
                view.showTabs(loader.getChannel().getTabs(), false);
                restoreIndex();
            } else {
                view.setHeaderVisible(false);
                view.showLoading();
                // The result comes back through runOnView as onLoaded or onLoadError.
                loader.load(view.getContext(), this);
            }
        }
    }

    private void loadContent() {
        // The screen is tracked only when the host's drawer is closed.
        if (view != null && getPageViewOrNull() != null && !getPageViewOrNull().isDrawerOpen()) {
            ScreenTracker.trackScreen("Fragment Channel Detail", view.getContext());
        }
    }

    private void restoreIndex() {
        try {
            // For example, lastIndex 3 with two tabs is out of range and skipped; in every case
            // the index is reset so that it is applied at most once, and any exception is
            // swallowed.
            if (lastIndex >= 0 && lastIndex < loader.getChannel().getTabs().size()) {
                view.setCurrentTab(lastIndex, false);
            }
            lastIndex = -99;
        } catch (Exception e) {
        }
    }

    private MainView getPageViewOrNull() {
        // The cast throws ClassCastException if the view's context does not implement MainView.
        return view != null ? (MainView) view.getContext() : null;
    }

    @Override
    public void pause() {
        if (loader != null) {
            // Release cancels an in-flight request and drops this callback, while the loader keeps
            // any cached channel or error.
            loader.release();
        }
        if (view != null) {
            view.hideLoading();
            // Saved here so that restoreIndex can select the same tab after resume.
            lastIndex = view.getCurrentTabIndex();
        }
    }

    @Override
    public void destroy() {
        if (ad != null) {
            ad.release();
        }
    }

    @Override
    public void setView(@Nullable ChannelView view) {
        this.view = view;
        if (view != null) {
            // The title from the passed-in uploader is shown right away, before the channel is
            // loaded.
            if (!AppUtils.StringUtils.isBlankOrInvalid(loader.getUploader().getTitle())) {
                view.setTitle(loader.getUploader().getTitle());
            }
            // An ad set before this view existed is shown on the new view.
            if (ad != null) {
                setAd(ad);
            }
        } else {
            if (ad != null) {
                ad.destroy();
            }
        }
    }

    @Override
    public void retry() {
        // Unlike resume, the cached channel and error are cleared, so load always starts a new
        // request and skips its network-available check.
        loader.release();
        loader.clearChannel();
        loader.clearError();
        if (view != null) {
            view.showLoading();
            loader.load(view.getContext(), this);
        }
    }

    @Override
    public void goBack() {
        if (view != null) {
            ((Activity) view.getContext()).onBackPressed();
        }
    }

    @Override
    public void openSearch() {
        if (getPageViewOrNull() != null) {
            getPageViewOrNull().showSearch(null, true, false, true);
        }
    }

    @Override
    public void openBrowser() {
        if (getPageViewOrNull() != null) {
            EventTracker.trackBrowserOpened("from_browser_icon");
            getPageViewOrNull().showBrowser(false);
        }
    }

    @Override
    public void openDownloads() {
        if (getPageViewOrNull() != null) {
            getPageViewOrNull().showDownloads();
        }
    }

    @Override
    public ChannelDetails getChannel() {
        return loader.getChannel();
    }

    @Override
    public void reportChannelError() {
        if (view != null && view.getContext() != null) {
            new ErrorReporter().reportChannelError(view.getContext(), loader.getUploader(), loader.getChannel());
        }
    }

    @Override
    public void showMessage(int color, String message) {
        VideoderUtils.showAppNotFoundMessage(message);
    }

    @Override
    public void onAdLoaded(int type, BaseAd ad) {

    }

    @Override
    public void onTabSelected(int position) {
        if (getPageViewOrNull() != null) {
            getPageViewOrNull().clearSelection();
        }
    }

    @Override
    public void setAd(final BaseAd ad) {
        this.ad = ad;
        if (view != null) {
            view.showBottomAd(ad);
            // Tracking runs through the view 10 ms after the ad is shown, and only if a view is
            // still attached at that moment.
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getPageViewOrNull() != null) {
                        getPageViewOrNull().trackMainScreen();
                    }
                }
            }, 10);
        }
    }

    @Override
    public boolean hasAd() {
        return ad != null;
    }

    @Override
    public void onLoadError(ChannelError error) {
        if (view != null) {
            view.hideLoading();
            String title = null;
            String message = null;
            // For codes other than 1 and 2, the title stays null, the image stays -99 and no
            // buttons are offered.
            int image = -99;
            boolean showRetry = false;
            boolean showGoToMainSite = false;
            // 1: no network, 2: any other error
            switch (error.getCode()) {
                // Code 2 gives the unknown_error title with retry and go-to-main-site buttons.
                case 2: {
                    title = view.getContext().getString(R.string.unknown_error);
                    showGoToMainSite = true;
                    showRetry = true;
                    break;
                }
                // Code 1 has no retry button; the next load drops this error once the network is
                // available again.
                case 1: {
                    image = R.drawable.ic_no_internet;
                    title = view.getContext().getString(R.string.no_internet_connection);
                    message = view.getContext().getString(R.string.no_internet_connection_sub);
                    showGoToMainSite = true;
                    break;
                }
            }
            view.showError(title, message, false, image, showGoToMainSite, null, showRetry);
        }
    }

    @Override
    public void runOnView(Runnable runnable) {
        // With no view attached the runnable is dropped, so the result survives only in the
        // loader's cache.
        if (view != null) {
            view.post(runnable);
        }
    }

    @Override
    public void onLoaded(ChannelDetails details) {
        if (view != null) {
            view.hideLoading();
            view.showTabs(details.getTabs(), true);
            // The title comes from the loaded channel's uploader, which may differ from the one
            // passed in.
            view.setTitle(details.getUploader().getTitle());
        }
    }
}
