/*
 * Holds the drawer's logic. It builds the drawer items from account, premium and remote config
 * state, keeps them in a DrawerItemStore bound to the view's adapter, and picks the update button
 * state. Almost every method returns early or yields an empty result while view is null, so
 * setView must be given a view first. onResume runs loadData, which refreshes the items, the
 * update button, the header and the app name. Item taps are dispatched by item id, so they stay
 * correct when optional items are missing.
 */
package com.welrabex.videoderbeta.fragments.navdrawer.presenter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.widget.Toast;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.activities.ActivityAbout;
import com.welrabex.videoderbeta.activities.ActivityMain;
import com.welrabex.videoderbeta.activities.ActivityPreferences;
import com.welrabex.videoderbeta.activities.ActivityWebView;
import com.welrabex.videoderbeta.activities.BaseActivity;
import com.welrabex.videoderbeta.analytics.EventTracker;
import com.welrabex.videoderbeta.appinit.config.UpdateConfig;
import com.welrabex.videoderbeta.appinit.config.remote.RemoteConfig;
import com.welrabex.videoderbeta.base.MainView;
import com.welrabex.videoderbeta.fragments.navdrawer.model.DrawerItem;
import com.welrabex.videoderbeta.fragments.navdrawer.model.UpdateButtonViewModel;
import com.welrabex.videoderbeta.fragments.navdrawer.datasource.DrawerDataSource;
import com.welrabex.videoderbeta.fragments.navdrawer.datasource.DrawerItemStore;
import com.welrabex.videoderbeta.fragments.navdrawer.view.NavDrawerView;
import com.welrabex.videoderbeta.main.AppPreferences;
import com.welrabex.videoderbeta.plugindownloader.plugin_downloader.PluginPacket;
import com.welrabex.videoderbeta.ui.animation.CustomToast;
import com.welrabex.videoderbeta.update.UpdateManager;
import com.welrabex.videoderbeta.utils.AppShareDialog;
import com.welrabex.videoderbeta.utils.CommonUtils;
import com.crashlytics.android.Crashlytics;
import com.kabouzeid.appthemehelper.ThemeStore;

import android_file.io.LocalFile;
import minelio.norderia.com.internal.api.yt_api.account.YtAccountInfo;
import minelio.norderia.com.internal.api.yt_api.account.YtAccountStore;

import java.util.ArrayList;
import java.util.List;

public class NavDrawerPresenterImpl implements NavDrawerPresenter {

    private NavDrawerView view;
    private DrawerDataSource dataSource;

    /**
     * Created here so the view can read it through getDataSource before setView is called.
     */
    public NavDrawerPresenterImpl() {
        this.dataSource = new DrawerItemStore();
    }

    @Override
    public void setView(@Nullable NavDrawerView view) {
        this.view = view;
        if (view != null) {
            dataSource.bindItems(view.getAdapter(), buildDrawerItems());
        } else {
            dataSource.setListener(null);
        }
    }

    @Override
    public void loadData() {
        // Each step checks view on its own, so with no view the whole call does nothing.
        refreshItems();
        checkForUpdate();
        refreshHeader();
        updateAppName();
    }

    /**
     * When premium is unlocked it shows the watermark and the premium app name; otherwise both
     * revert, so a change in premium status shows on the next resume.
     */
    private void updateAppName() {
        if (view != null) {
            if (AppPreferences.isPremiumUnlocked()) {
                view.setPremiumWatermarkVisible(true);
                view.setAppName(view.getViewContext().getString(R.string.app_name_premium));
            } else {
                view.setPremiumWatermarkVisible(false);
                view.setAppName(view.getViewContext().getString(R.string.app_name));
            }
        }
    }

    private void refreshItems() {
        List<DrawerItem> list = buildDrawerItems();
        dataSource.setItems(list);
    }

    @Override
    public void checkForUpdate() {
        try {
            if (view != null) {
                UpdateConfig updateConfig = RemoteConfig.getInstance().getUpdateConfig();
                if (updateConfig != null && updateConfig.isUpdateAvailable()) {
                    if (UpdateManager.isUpdateDownloading()) {
                        view.showUpdateButton(new UpdateButtonViewModel(3));
                    } else if (UpdateManager.hasUpdateFile(updateConfig, view.getViewContext())) {
                        view.showUpdateButton(new UpdateButtonViewModel(4));
                    } else if (updateConfig.isUpdateAvailable()) {
                        view.showUpdateButton(new UpdateButtonViewModel(2));
                    } else {
                        view.showUpdateButton(new UpdateButtonViewModel(1));
                    }
                } else {
                    view.showUpdateButton(new UpdateButtonViewModel(1));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    private void refreshHeader() {
        if (view != null) {
            // The header switch follows ThemeStore's dark flag, so it matches the theme after each
            // resume.
            boolean decorAvailable = ThemeStore.isDark(view.getViewContext());

            view.setNightMode(decorAvailable);
            view.setAppVersion(CommonUtils.getAppVersionName(view.getViewContext()));
        }
    }

    /**
     * Returns null when there is no view. Otherwise the order is fixed: sign-in, settings, like,
     * share, then remove ads when allowed, and about last.
     */
    private List<DrawerItem> buildDrawerItems() {
        if (view != null) {
            RemoteConfig remoteConfig = RemoteConfig.getInstance();
            List<DrawerItem> list = new ArrayList<>();
            Context context = view.getViewContext();

            // item ids: 1 sign in, 2 settings, 3 like, 4 share, 5 remove ads, 6 about
            YtAccountInfo ytAccountInfo = YtAccountStore.loadAccountInfo(context, true);
            if (!ytAccountInfo.hasUser()) {
                list.add(new DrawerItem(1, getText(R.string.sign_in_shortest), getText(R.string.nav_sign_in_sub_title), null, R.drawable.ic_nav_sign_in, true, false));
            } else {
                list.add(new DrawerItem(1, ytAccountInfo.getUser().getName(), getText(R.string.nav_signed_in_sub_title), ytAccountInfo.getUser().getImageUrl(), -99, true, false));
            }

            list.add(new DrawerItem(2, getText(R.string.settings), null, null, R.drawable.ic_nav_settings, true, false));

            boolean hasSocialDialogPosBeenTaken = shouldShowLikeBadge();
            list.add(new DrawerItem(3, getText(R.string.like_me_on_fb), null, null, R.drawable.ic_nav_like, true, hasSocialDialogPosBeenTaken));

            list.add(new DrawerItem(4, getText(R.string.nav_share), null, null, R.drawable.ic_nav_share, true, false));

            // Remove ads needs a remote config and no premium, and the premium config must be
            // absent or allow it in the drawer. When it is omitted, about moves up from the sixth
            // position to the fifth.
            boolean showRemoveAds = remoteConfig != null && !AppPreferences.isPremiumUnlocked() && (remoteConfig.getPremiumConfig() == null || remoteConfig.getPremiumConfig().isShowInDrawer());
            if (showRemoveAds) {
                list.add(new DrawerItem(5, getText(R.string.remove_ads), null, null, R.drawable.ic_nav_remove_ads, true, false));
            }

            list.add(new DrawerItem(6, getText(R.string.about), null, null, R.drawable.ic_nav_about, true, false));

            return list;
        }
        return null;
    }

    /**
     * True only while the drawer is open and the social action with key 1 is not yet recorded.
     * openFacebookLike records it, so after that tap this returns false.
     */
    private boolean shouldShowLikeBadge() {
        return view != null && view.isOpen() && !AppPreferences.hasSocialDialogPosActionBeenTaken(1);
    }

    /**
     * Uses the view's context to read resources; without a view it returns "" instead.
     */
    private String getText(@StringRes int resId) {
        if (view != null) {
            return view.getViewContext().getString(resId);
        }
        return "";
    }

    @Override
    public void onResume() {
        loadData();
    }

    @Override
    public void onDrawerClosed() {
        if (view != null) {
            if (getMainView() != null) {
                getMainView().hideKeyboard();
            }
            view.scrollToTop();
            dataSource.setItemChecked(3, false);
        }
    }

    @Override
    public void onPause() {
        // Clears the like badge on pause; onDrawerOpened sets it again from shouldShowLikeBadge.
        if (view != null) {
            dataSource.setItemChecked(3, false);
        }
    }

    @Override
    public void onDrawerOpened() {
        // Recorded before maybeShowShareTooltip, so that method's hasOpenedDrawerV2 check already
        // passes on this first open.
        AppPreferences.setHasOpenedDrawerV2(true);
        hideKeyboardIfPossible();

        maybeShowShareTooltip();
        boolean checked = shouldShowLikeBadge();
        dataSource.setItemChecked(3, checked);
    }

    private void maybeShowShareTooltip() {
        // Shows the tooltip only when the drawer has been opened, the share item hasn't been
        // clicked and the download count is at least 1. shareApp marks the task done, which stops
        // further tooltips.
        if (view != null) {
            if (AppPreferences.hasOpenedDrawerV2() &&
                    !AppPreferences.isTaskDone("drawer_share_app_clicked") &&
                    AppPreferences.getTotalDownloads() >= 1)
                view.showShareTooltip();
        }
    }

    private void hideKeyboardIfPossible() {
        if (getMainView() != null) {
            getMainView().hideKeyboard();
        }
    }

    @Override
    public void setNightMode(boolean nightMode) {
        if (view != null) {
            if (getMainView() != null) {
                EventTracker.trackDrawerAction("night_mode_toggled");
                ThemeStore.toggleDark(view.getViewContext(), false);
                CommonUtils.refreshThemeResources();
                EventTracker.trackNightMode(ThemeStore.isDark(view.getViewContext()));
                ((BaseActivity) getMainView()).openDetailDelayed();
            }
        }
    }

    @Override
    public void onWhatsNewClicked() {
        if (view != null && view.getViewContext() != null) {
            EventTracker.trackDrawerAction("whats_new");
            Intent intent = new Intent(view.getViewContext(), ActivityWebView.class);
            intent.putExtra("extra_url", CommonUtils.appendClientParams(view.getViewContext(), "https://www.vendor.example/whatsnew"));
            intent.putExtra("extra_title", getText(R.string.what_is_new));
            view.getViewContext().startActivity(intent);
        }
    }

    @Override
    public void onContactSupportClicked() {
        if (view != null) {
            EventTracker.trackDrawerAction("contact_support");
            // A false result from sendEmailWithLog means the email could not be sent, and a toast
            // reports it.
            if (!CommonUtils.sendEmailWithLog(view.getViewContext(), "", "", getText(R.string.support_email))) {
                CustomToast.makeText(view.getViewContext(), R.string.app_unavail, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onItemClicked(int position) {
        switch (dataSource.getItem(position).getId()) {
            case 1: {
                handleSignIn();
                break;
            }
            case 3: {
                openFacebookLike();
                break;
            }
            case 2: {
                openPreferences();
                break;
            }
            case 4: {
                shareApp();
                break;
            }
            case 6: {
                openAbout();
                break;
            }
            case 5: {
                openRemoveAds();
                break;
            }
        }
    }

    private void openAbout() {
        if (view != null) {
            view.getViewContext().startActivity(new Intent(view.getViewContext(), ActivityAbout.class));
            EventTracker.trackDrawerAction("about");
        }
    }

    private void openFacebookLike() {
        if (view != null) {
            try {
                EventTracker.trackDrawerAction("like_fb");
                // The badge is cleared and the action recorded before launching, so both stay in
                // effect even if starting the activity throws and the toast is shown.
                dataSource.setItemChecked(3, false);
                AppPreferences.setSocialDialogPosActionBeenTaken(1, true);
                view.getViewContext().startActivity(CommonUtils.createFacebookIntent(view.getViewContext()));
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                Crashlytics.logException(throwable);
                CustomToast.makeText(view.getViewContext(), R.string.app_unavail, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void openRemoveAds() {
        // Only tracks the tap and asks the main view to clear its selection.
        if (getMainView() != null) {
            EventTracker.trackDrawerAction("remove_ads");
            getMainView().clearSelection();
        }
    }

    private void openPreferences() {
        if (getMainView() != null) {
            EventTracker.trackDrawerAction("setting");
            // A non-null main view implies view is set, because getMainView returns null without
            // one.
            Intent intent = new Intent(view.getViewContext(), ActivityPreferences.class);
            view.getViewContext().startActivity(intent);
        }
    }

    private void shareApp() {
        if (view != null) {
            EventTracker.trackDrawerAction("share");
            // Marks the share task done, so maybeShowShareTooltip stops offering the tooltip.
            AppPreferences.setTaskDone("drawer_share_app_clicked", true);
            new AppShareDialog(view.getViewContext()).showApkShare();
        }
    }

    private void handleSignIn() {
        if (view != null && getMainView() != null) {
            // The tracked action depends on whether an account is stored. The drawer closes before
            // the sign-in screen opens.
            EventTracker.trackDrawerAction(YtAccountStore.loadAccountInfoOrDefault(view.getViewContext()).hasUser() ? "manage_profile" : "sign_in");
            view.close();
            getMainView().openSignIn();
        }
    }

    @Override
    public DrawerDataSource getDataSource() {
        return dataSource;
    }

    @Override
    public void onUpdateClicked(UpdateButtonViewModel model) {
        switch (model.getType()) {
            case 4: {
                installUpdate();
                break;
            }
            case 1:
            case 2: {
                EventTracker.trackDrawerAction("check_update");
                ((ActivityMain) view.getViewContext()).updateController.checkForUpdate(true);
                break;
            }
        }
    }

    // Opens the downloaded update APK with the package installer
    private void installUpdate() {
        if (view != null) {
            UpdateConfig updateConfig = RemoteConfig.getInstance().getUpdateConfig();
            if (updateConfig != null) {
                // The packet supplies the file name. The APK is looked for in the external plugin
                // temp directory and opened with the Android package MIME type.
                PluginPacket packet = CommonUtils.buildUpdatePluginPacket(updateConfig, false);
                Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(
                        Uri.fromFile(new LocalFile(CommonUtils.getExternalPluginTempPath(view.getViewContext()), packet.getFileName()).getFile()),
                        "application/vnd.android.package-archive"
                );

                try {
                    view.getViewContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    CustomToast.makeText(view.getViewContext(), R.string.app_unavail, Toast.LENGTH_SHORT).show();
                }
            } else {
                // Without a config, reloading resets the button, because checkForUpdate then shows
                // type 1.
                loadData();
            }
        }
    }

    /**
     * Returns null whenever there is no view, so callers check it before use.
     */
    private MainView getMainView() {
        if (view != null)
            return view.getMainView();
        return null;
    }

}
