/*
 * Drives the account settings screen by building a list whose first row is the stored account and
 * whose next rows are three menu entries, then handing it to a SettingsListPresenter bound to the
 * view's adapter. Most actions check the attached view first, so calls made after attachView(null)
 * do nothing; the view's Context is cast to MainView for navigation and to Activity for going
 * back. Clicks map a row position back to its SettingsItem type to open history, watch later or
 * preferences. Sign-out runs through SignOutHelper with a host that posts to the UI thread and
 * reports the result with a toast.
 */
package com.welrabex.videoderbeta.fragments.ytaccount.account_settings.presenter;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.activities.ActivityPreferences;
import com.welrabex.videoderbeta.analytics.ScreenTracker;
import com.welrabex.videoderbeta.base.MainView;
import com.welrabex.videoderbeta.config.YtConfigBus;
import com.welrabex.videoderbeta.fragments.ytaccount.SignOutHelper;
import com.welrabex.videoderbeta.fragments.ytaccount.account_settings.model.AccountInfo;
import com.welrabex.videoderbeta.fragments.ytaccount.account_settings.model.AdapterItem;
import com.welrabex.videoderbeta.fragments.ytaccount.account_settings.model.SettingsItem;
import com.welrabex.videoderbeta.fragments.ytaccount.account_settings.presenter.list.SettingsListPresenter;
import com.welrabex.videoderbeta.fragments.ytaccount.account_settings.presenter.list.SettingsListPresenterImpl;
import com.welrabex.videoderbeta.fragments.ytaccount.account_settings.view.AccountSettingsView;
import com.welrabex.videoderbeta.mvp.view.adapter.FeedAdapter;
import com.welrabex.videoderbeta.ui.animation.CustomToast;

import minelio.norderia.com.internal.AppUtils;
import minelio.norderia.com.internal.api.yt_api.account.YtAccountInfo;
import minelio.norderia.com.internal.api.yt_api.account.YtAccountStore;
import minelio.norderia.com.internal.model.MediaList;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class PresenterImpl implements AccountSettingsPresenter {

    /**
     * Null while detached; most methods check it before using its Context.
     */
    private AccountSettingsView view;

    /**
     * Created once and kept across attachView calls; only the adapter it feeds is swapped.
     */
    private SettingsListPresenter listPresenter = new SettingsListPresenterImpl();

    @Override
    public void attachView(@Nullable AccountSettingsView view) {
        this.view = view;
        // On attach the rows are built right away and bound with the view's adapter; on detach the
        // adapter is cleared by passing null.
        if (view != null) {
            listPresenter.bindAdapter(view.getAdapter(), buildItems());
        } else {
            listPresenter.setAdapter((FeedAdapter) null);
        }
    }

    private void updateItems() {
        // Rebuilds the whole list from the account store each time rather than patching rows;
        // while detached buildItems gives null, which is passed on as is.
        List<AdapterItem> list = buildItems();
        listPresenter.setItems(list);
    }

    private List<AdapterItem> buildItems() {
        // Returns null when no view is attached, since both the account lookup and the strings
        // need its Context. Otherwise the order is fixed: account header at position 0, then the
        // menu rows at 1 to 3.
        if (view != null) {
            List<AdapterItem> list = new ArrayList<>();
            list.add(buildAccountItem());
            list.addAll(buildMenuItems());
            return list;
        }
        return null;
    }

    private AdapterItem buildAccountItem() {
        // Only the user inside info is null-checked; with no user all three values stay null and
        // the header row later hides its title, subtitle and image.
        YtAccountInfo info = YtAccountStore.loadAccountInfoOrDefault(view.getContext());
        String name = null;
        String subTitle = null;
        String imageURI = null;

        if (info.getUser() != null) {
            name = info.getUser().getName();
            subTitle = info.getUser().getEmail();
            imageURI = info.getUser().getImageLink();
        }
        AccountInfo accountInfo = new AccountInfo();
        accountInfo.setTitle(name);
        accountInfo.setSubtitle(subTitle);
        accountInfo.setImageUrl(imageURI);

        return new AdapterItem(accountInfo);
    }

    // Item types: 1 = watch history, 3 = watch later, 4 = application settings
    private List<AdapterItem> buildMenuItems() {
        // Each row gets a fresh SettingsItem; the codes passed to its constructor must match the
        // cases in onItemClick or a click on that row does nothing. No subtitle is set, so
        // ItemViewHolder hides that line.
        List<AdapterItem> list = new ArrayList<>();

        SettingsItem item = new SettingsItem(1);
        item.setTitle(getString(R.string.watch_history));
        item.setIcon(R.drawable.ic_watch_history);
        list.add(new AdapterItem(item));

        item = new SettingsItem(3);
        item.setTitle(getString(R.string.watch_later));
        item.setIcon(R.drawable.ic_watch_later);
        list.add(new AdapterItem(item));

        item = new SettingsItem(4);
        item.setTitle(getString(R.string.application_settings));
        item.setIcon(R.drawable.ic_nav_settings);
        list.add(new AdapterItem(item));

        return list;
    }

    private String getString(@StringRes int stringRes) {
        // Falls back to an empty string when detached; buildMenuItems reaches this only through
        // buildItems, which has already checked the view.
        if (view != null) {
            return view.getContext().getString(stringRes);
        } else {
            return "";
        }
    }

    @Override
    public void loadItems() {
        // Replaces the rows in the list presenter without rebinding the adapter, unlike
        // attachView.
        updateItems();
    }

    @Override
    public void onItemClick(int position) {
        // Needs both a view and a MainView host; getMainView casts the Context, so the hosting
        // Activity must implement MainView.
        if (view != null && getMainView() != null) {
            // With the list from buildItems, positions 1, 2 and 3 hold types 1, 3 and 4 in that
            // order.
            AdapterItem adapterItem = listPresenter.getItem(position);
            SettingsItem item = adapterItem.getSettingsItem();
            // A type with no matching case is ignored.
            switch (item.getType()) {
                case 1:
                    getMainView().showWatchHistory();
                    break;

                case 3:
                    openWatchLater();
                    break;

                case 4:
                    // Preferences open as a separate Activity started from the view's Context, not
                    // through MainView.
                    view.getContext().startActivity(new Intent(view.getContext(), ActivityPreferences.class));
                    break;
            }
        }
    }

    private void openWatchLater() {
        if (getMainView() != null) {
            // The list is built from a fixed id and address; only its title is set before MainView
            // shows it.
            MediaList mediaList = new MediaList("WL", "https://www.youtube" +
                    ".com/playlist?list=WL");
            mediaList.setTitle(getString(R.string.watch_later));
            getMainView().showMediaList(mediaList);
        }
    }

    @Override
    public void signOut(boolean isSwitchingAccount) {
        if (view != null) {
            // Done first, and only when a view is attached, before SignOutHelper starts.
            YtConfigBus.getInstance().stopFetch();
            // Each callback re-checks view, as it may run after attachView(null); the result is
            // then dropped without a toast.
            SignOutHelper.SignOutHost host = new SignOutHelper.SignOutHost() {
                @Override
                public void post(Runnable runnable) {
                    if (view != null) {
                        view.runOnUiThread(runnable);
                    }
                }

                @Override
                public void setSignedIn(boolean signedIn) {
                    if (view != null) {
                        // A false flag is treated as failure: the toast shows a generic error when
                        // the network is available and a no-connection message otherwise.
                        if (!signedIn) {
                            CustomToast.makeText(view.getContext(),
                                    AppUtils.NetworkUtils.isNetworkAvailable(view.getContext()) ?
                                            R.string.error : R.string.no_internet_connection)
                                    .show();
                        } else {
                            // On success the toast uses the application Context, then MainView, if
                            // present, is told the account changed.
                            CustomToast.makeText(view.getContext().getApplicationContext(), R
                                    .string.signed_out_successfully).show();

                            if (getMainView() != null) {
                                getMainView().onAccountChanged();
                            }
                        }
                    }
                }
            };

            // isSwitchingAccount is passed through as is.
            new SignOutHelper().signOut(view.getContext(), isSwitchingAccount, host);
        }
    }

    @Override
    public void openSwitchAccount() {
        if (view != null) {
            // Switching account only closes the parent screen; no sign-out happens here.
            view.closeParent();
        }
    }

    @Override
    public void navigateBack() {
        // The Context must be an Activity, or the cast throws ClassCastException.
        if (view != null && view.getContext() != null) {
            ((Activity) view.getContext()).onBackPressed();
        }
    }

    @Override
    public SettingsListPresenter getAdapter() {
        // Despite the name, returns the SettingsListPresenter itself, not the view's adapter.
        return listPresenter;
    }

    private MainView getMainView() {
        if (view != null) {
            // Unchecked cast: the hosting Activity must implement MainView, or this throws
            // ClassCastException.
            return (MainView) view.getContext();
        } else {
            return null;
        }
    }

    @Override
    public void onResume() {
        trackScreenIfVisible();
    }

    private void trackScreenIfVisible() {
        // Tracking runs only with a view, a MainView host and the navigation drawer closed; the
        // fixed screen name is what the tracker records.
        if (view != null && getMainView() != null && !getMainView().isDrawerOpen()) {
            ScreenTracker.trackScreen("Fragment Youtube Account Settings", view.getContext());
        }
    }

    @Retention(RetentionPolicy.SOURCE)
    private @interface ListItemType {
    }
}
