/*
 * Decides whether the account page shows the sign-in intro or the account settings: from the
 * stored account at attach time, then from config-bus updates. attach stores the view, loads the
 * saved account or a default, updates the view and starts a bus fetch. Results arrive through
 * onAccountInfoChanged only between register and unregister. Every view call checks for null, so
 * updates after setView(null) are ignored.
 */
package com.welrabex.videoderbeta.fragments.ytaccount.presenter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.welrabex.videoderbeta.fragments.ytaccount.common.YtAccountView;
import com.welrabex.videoderbeta.config.YtConfigBus;
import minelio.norderia.com.internal.api.yt_api.account.YtAccountInfo;
import minelio.norderia.com.internal.api.yt_api.account.YtAccountStore;

public class YtAccountPresenterImpl implements YtAccountPresenter, YtConfigBus.ConfigListener {

    @Nullable
    private YtAccountView view;

    @Override
    public void attach(@NonNull YtAccountView view) {
        this.view = view;
        refresh();
    }

    private void refresh() {
        if (view != null) {
            YtAccountInfo accountInfo = YtAccountStore.loadAccountInfoOrDefault(view.getContext());
            updateState(accountInfo);
            YtConfigBus.getInstance().startFetch();
        }
    }

    private void updateState(@NonNull YtAccountInfo accountInfo) {
        if (view != null) {
            if (!accountInfo.hasUser()) {
                view.showSignInIntro();
            } else {
                view.showAccountSettings();
            }
        }
    }

    @Override
    public String getKey() {
        return view != null ? view.getKey() : "Invalid";
    }

    /**
     * The bus's new account (after sign-in or a settings sync) decides what the page shows.
     */
    @Override
    public void onAccountInfoChanged(YtAccountInfo accountInfo) {
        updateState(accountInfo);
    }

    @Override
    public void setView(@Nullable YtAccountView view) {
        // Unlike attach, this does not refresh, so a new view keeps what it shows until the next
        // bus update.
        this.view = view;
    }

    @Override
    public void unregister() {
        YtConfigBus.getInstance().removeListener(this);
    }

    @Override
    public void register() {
        YtConfigBus.getInstance().addListener(this);
    }
}
