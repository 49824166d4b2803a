package com.welrabex.videoderbeta.fragments.ytaccount.signin.view;

import android.content.Context;

/**
 * runOnUi is how background callbacks reach this view.
 */
public interface SignInView {
    Context getContext();

    void showTitle(String url);

    void showLink(String link);

    void hideYoutubeControls();

    void showYoutubeControls();

    void runOnUi(Runnable runnable);
}
