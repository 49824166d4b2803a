/*
 * The UI operations the presenter needs from the search screen. They cover the keyboard, the
 * loading indicator, the status bar, the query text, a context and running work on the main
 * thread.
 */
package com.welrabex.videoderbeta.fragments.preferences.search.view;

import android.app.Activity;
import android.content.Context;

public interface SearchView {
    void setStatusBarColor();

    void showKeyboard();

    void showSearchIndicator();

    void hideSearchIndicator();

    void hideKeyboard();

    Context getContext();

    void post(Runnable runnable);

    String getQuery();

    interface ActivityProvider {
        Activity getActivity();
    }
}
