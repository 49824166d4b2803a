package com.welrabex.videoderbeta.fragments.ytaccount.common;

import android.content.Context;

/**
 * View contract for account screens: content visibility, errors and refresh.
 */
public interface YtAccountView {
    void showError();

    void hideContent();

    void showContent();

    void refresh();

    String getAccountName();

    Context getContext();
}
