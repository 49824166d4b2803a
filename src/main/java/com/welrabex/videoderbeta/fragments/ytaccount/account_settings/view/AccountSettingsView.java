/*
 * Operations a presenter needs from the settings screen: UI-thread dispatch, its list adapter, a
 * context and closing the parent.
 */
package com.welrabex.videoderbeta.fragments.ytaccount.account_settings.view;

import android.content.Context;

import com.welrabex.videoderbeta.mvp.view.adapter.FeedAdapter;

public interface AccountSettingsView {
    void runOnUiThread(Runnable runnable);
    FeedAdapter getAdapter();
    void closeParent();
    Context getContext();
}
