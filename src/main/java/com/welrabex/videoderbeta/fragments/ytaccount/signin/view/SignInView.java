/*
 * Web-page surface the sign-in presenter drives: loading URLs, running scripts, a loading
 * indicator and posting work to the UI thread.
 */
package com.welrabex.videoderbeta.fragments.ytaccount.signin.view;

import android.content.Context;

public interface SignInView {
    Context getContext();

    void loadUrl(String url);

    void runScript(String script);

    void hideLoading();

    void showLoading();

    void runOnUi(Runnable runnable);
}
