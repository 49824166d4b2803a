/*
 * Declares the account screens a view can switch between, plus a key and a Context.
 */
package com.welrabex.videoderbeta.fragments.ytaccount.common;

import android.content.Context;

public interface YtAccountView {
    void showSignInIntro();

    void showFreshSignIn();

    void showAccountSettings();

    void showSignIn();

    String getKey();

    Context getContext();
}
