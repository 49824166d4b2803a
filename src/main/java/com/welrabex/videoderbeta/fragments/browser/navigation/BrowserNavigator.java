/*
 * Declares how the browser screen swaps its child content, reports the showing child's count and
 * receives lifecycle calls.
 */
package com.welrabex.videoderbeta.fragments.browser.navigation;

import android.support.v4.app.Fragment;

import com.welrabex.videoderbeta.utils.CountProvider;

public interface BrowserNavigator extends CountProvider {

    void showAction(String action);

    void showOpenedWindows();

    void showHistory();

    Fragment getCurrentFragment();

    void onDestroy();

    void onResume();

    void onPause();
}
