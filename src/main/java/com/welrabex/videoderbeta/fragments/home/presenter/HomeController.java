package com.welrabex.videoderbeta.fragments.home.presenter;

import android.support.annotation.Nullable;

import com.norderia.ads.fetch.core.model.ad.BaseAd;
import com.welrabex.videoderbeta.fragments.home.controls.HomeView;

/**
 * What the home fragment and its toolbar ask of the home presenter: the view it drives, the
 * screen's life cycle, the toolbar actions and the ad shown on the home screen.
 */
public interface HomeController {

    boolean hasAdData();

    void setView(@Nullable HomeView view);

    void setAdData(BaseAd adData);

    void openSearch();

    void openBrowser();

    void openDrawer();

    void toggleDrawer();

    void onStopCompat();

    void onPause();

    void openYtAccount();

    void openDownloads();

    void onResume();

    void releaseAd();

    void reload();

    void onFragmentShown();

    void onAdLoaded(int index, BaseAd ad);

    void onAdError(int errorCode);

    void onToast(int toastType, String msg);
}
