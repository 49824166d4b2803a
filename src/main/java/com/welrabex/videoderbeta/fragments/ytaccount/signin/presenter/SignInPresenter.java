/*
 * Contract for the sign-in web page: open the login page, react to URL changes, inject the login
 * script, go back and track the screen on resume.
 */
package com.welrabex.videoderbeta.fragments.ytaccount.signin.presenter;

import android.support.annotation.Nullable;

import com.welrabex.videoderbeta.fragments.ytaccount.signin.view.SignInView;

public interface SignInPresenter {
    void onResume();

    void runLoginScript();

    void attachView(@Nullable SignInView view);

    void goBack();

    void loadLoginPage();

    void onUrlChanged(String url);
}
