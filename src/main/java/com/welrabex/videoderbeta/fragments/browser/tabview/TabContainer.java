/*
 * Builds a tab's content as a FrameLayout held here plus a SitesPresenter that renders into it,
 * then forwards lifecycle, back-press, scrolling and count calls to that presenter through the
 * SitesView interface. The listener passed in goes only to the presenter. Release clears the
 * presenter reference, so it has to be the last call made on a TabContainer.
 */
package com.welrabex.videoderbeta.fragments.browser.tabview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.welrabex.videoderbeta.fragments.browser.sites.view.SitesPresenter;
import com.welrabex.videoderbeta.fragments.browser.sites.view.SitesView;
import com.welrabex.videoderbeta.utils.CountProvider;

public class TabContainer implements CountProvider {
    private ViewGroup container;
    private SitesView controller;

    public TabContainer(Context context, SitesView.Listener controller) {
        container = new FrameLayout(context);
        this.controller = new SitesPresenter(container, controller);
    }

    public void onPause() {
        controller.pause();
    }

    public void onResume(boolean showWebView) {
        controller.resume(showWebView);
    }

    /**
     * A second call finds the reference already null and does nothing.
     */
    public void release() {
        if (controller != null) {
            controller.release();
            controller = null;
        }
    }

    public View getView() {
        return container;
    }

    public boolean handleBack() {
        return controller.handleBack();
    }

    public void pause() {
        controller.pause();
    }

    public void scrollToPosition(int position) {
        controller.scrollToPosition(position);
    }


    @Override
    public int count() {
        return controller.count();
    }
}
