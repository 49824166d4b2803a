/*
 * Handles the dialog's two buttons: cancel just dismisses, and remove clears the selection of a
 * MainView host before dismissing. Every call does nothing while no view is attached.
 */
package com.welrabex.videoderbeta.utils.sponsored.presenter;

import android.content.Context;
import android.support.annotation.Nullable;

import com.welrabex.videoderbeta.base.MainView;
import com.welrabex.videoderbeta.utils.sponsored.view.SponsoredView;

public class SponsoredPresenterImpl implements SponsoredPresenter {
    @Nullable
    private SponsoredView view;
    
    @Override
    public void openDetails() {
        Context context = view == null ? null : view.getContext();
        // When the context is null or not a MainView, nothing happens and the dialog stays open.
        if (context != null && context instanceof MainView){
            MainView mainView = (MainView) context;
            mainView.clearSelection();
            view.dismiss();
        }
    }

    @Override
    public void dismissView() {
        if(view != null){
            view.dismiss();
        }
    }

    @Override
    public void attachView(@Nullable SponsoredView view) {
        this.view = view;
    }
}
