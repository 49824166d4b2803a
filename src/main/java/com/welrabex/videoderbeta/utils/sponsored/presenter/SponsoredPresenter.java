/*
 * Contract the sponsored view calls on button clicks; attachView(null) detaches the current view.
 */
package com.welrabex.videoderbeta.utils.sponsored.presenter;

import android.support.annotation.Nullable;

import com.welrabex.videoderbeta.utils.sponsored.view.SponsoredView;

public interface SponsoredPresenter {
    void openDetails();
    void attachView(@Nullable SponsoredView view);
    void dismissView();
}
