/*
 * Contract for loading one channel tab page by page. start fetches a page or reports a stored
 * error, canLoadMore and isLoading guide paging, and results come back through PresenterCallback.
 */
package com.welrabex.videoderbeta.fragments.uploader.page.tab;

import android.content.Context;
import android.os.Bundle;

import minelio.norderia.com.internal.api.yt_api.impl.channel_details.model.tab.ChannelError;
import minelio.norderia.com.internal.api.yt_api.impl.channel_details.model.tab.ChannelTab;

public interface UploaderPagePresenter
{
    void start(Context context, PresenterCallback callback);
    void restoreState(Bundle outState);
    boolean canLoadMore();
    ChannelTab getTab();
    void saveState(Bundle outState);
    void clearError();
    void resetTab();
    void detach();
    boolean isLoading();

    /**
     * The implementation hands runOnView the Runnable that calls showTab or showError, so the host
     * decides where delivery runs.
     */
    interface PresenterCallback
    {
        void showError(ChannelError error);
        void showTab(ChannelTab tab);
        void runOnView(Runnable runnable);
    }
}
