/*
 * Declares the operations a preference screen's view offers its presenter: context, title, loading
 * state, main-thread and delayed running, scrolling to and highlighting an item, animation and
 * tooltip control and status bar coloring, plus a nested supplier of the hosting activity.
 */
package com.welrabex.videoderbeta.fragments.preferences.preferencefragment.view;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;

public interface PreferenceView {

    Context getContext();

    void setTitle(String title);

    void showLoading();
    void hideLoading();

    void runDelayed(Runnable runnable, long ms);

    void scrollToItem(int preferenceKeyId);

    void setAnimationsEnabled(boolean animationsEnabled);

    void showTooltip(int customColors, String s);

    void applyStatusBarColor();

    void runOnUiThread(Runnable runnable);

    interface ActivityProvider {
        AppCompatActivity getActivity();
    }
}
