/*
 * Declares what the account settings screen calls on its presenter: attaching or detaching the
 * view, building and refreshing the list, handling row clicks, signing out, switching account,
 * going back and tracking on resume.
 */
package com.welrabex.videoderbeta.fragments.ytaccount.account_settings.presenter;

import android.support.annotation.Nullable;

import com.welrabex.videoderbeta.fragments.ytaccount.account_settings.presenter.list.SettingsListPresenter;
import com.welrabex.videoderbeta.fragments.ytaccount.account_settings.view.AccountSettingsView;

public interface AccountSettingsPresenter {
    void attachView(@Nullable AccountSettingsView view);

    void loadItems();

    void onItemClick(int position);

    void signOut(boolean isSwitchingAccount);

    void openSwitchAccount();

    void navigateBack();

    SettingsListPresenter getAdapter();

    void onResume();
}
