/*
 * Contract for fetching and caching one uploader's channel details. load reports back through
 * LoaderCallback, whose runOnView lets the callback choose where results are delivered, and
 * clearError or clearChannel drop cached state so that the next load fetches again.
 */
package com.welrabex.videoderbeta.fragments.uploader.loader;

import android.content.Context;

import minelio.norderia.com.internal.api.yt_api.impl.channel_details.model.ChannelDetails;
import minelio.norderia.com.internal.api.yt_api.impl.channel_details.model.tab.ChannelError;
import minelio.norderia.com.internal.model.Uploader;

public interface UploaderLoader {

    void load(Context context, LoaderCallback callback);

    void clearError();

    void clearChannel();

    Uploader getUploader();

    void release();

    ChannelDetails getChannel();

    interface LoaderCallback {
        void runOnView(Runnable runnable);

        void onLoaded(ChannelDetails details);

        void onLoadError(ChannelError channelError);
    }

}
