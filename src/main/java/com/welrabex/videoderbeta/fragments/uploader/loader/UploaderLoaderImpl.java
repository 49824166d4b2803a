/*
 * Fetches channel details for one Uploader through YtApiExtractor and caches either the resulting
 * ChannelDetails or a ChannelError. load answers from the cache when it can and otherwise starts a
 * request. The JSON reply comes back through onResponse, parseResponse turns it into a result, and
 * notifyLoaded or notifyError stores that result before posting it through callback.runOnView.
 * release and cancelRequest only unhook the callback and the running request, so the cached state
 * survives and a later load can answer from it without a network call.
 */
package com.welrabex.videoderbeta.fragments.uploader.loader;

import android.content.Context;

import com.welrabex.videoderbeta.extractor.YtApiExtractor;
import com.welrabex.videoderbeta.utils.VideoderUtils;

import minelio.norderia.com.internal.AppUtils;
import minelio.norderia.com.internal.api.yt_api.impl.channel_details.model.ChannelArgument;
import minelio.norderia.com.internal.api.yt_api.impl.channel_details.model.ChannelDetails;
import minelio.norderia.com.internal.api.yt_api.impl.channel_details.model.ChannelDetailsResponse;
import minelio.norderia.com.internal.api.yt_api.impl.channel_details.model.tab.ChannelError;
import minelio.norderia.com.internal.libs.response.AsyncOperation;
import minelio.norderia.com.internal.model.Uploader;

import org.json.JSONException;
import org.json.JSONObject;

public class UploaderLoaderImpl implements UploaderLoader, AsyncOperation.ResponseCallback {

    private ChannelDetails channel;
    private ChannelError error;
    protected boolean loading;

    private Uploader uploader;
    private YtApiExtractor request;
    private LoaderCallback callback;

    @Override
    public void onResponse(Object response) {
        parseResponse((JSONObject) response);
    }

    public UploaderLoaderImpl(Uploader uploader) {
        this.uploader = uploader;
    }

    @Override
    public void load(Context context, LoaderCallback callback) {
        // Any earlier request is cancelled and unhooked before the new callback is stored, so at
        // most one request per loader is started and tracked.
        cancelRequest();
        this.callback = callback;
        // a stored network error (code 1) is dropped once the network is back
        if (error != null && error.getCode() == 1) {
            if (AppUtils.NetworkUtils.isNetworkAvailable(context)) {
                error = null;
            }
        }
        // A cached error takes precedence over a cached channel, and a channel whose tab list is
        // null or empty counts as not loaded, so it is fetched again.
        if (this.error != null) {
            if (callback != null) {
                callback.onLoadError(error);
            }

        } else if (channel != null && channel.getTabs() != null && channel.getTabs().size() > 0) {
            if (callback != null) {
                callback.onLoaded(channel);
            }

        } else {
            loading = true;
            JSONObject data = null;
            // If building the argument throws JSONException, the request still starts, with data
            // an empty JSONObject that has no "channelArgument" key.
            try {
                data = new JSONObject();
                data.put("channelArgument", buildArgument());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            YtApiExtractor.RunParams params = new YtApiExtractor.RunParams(9, data);
            this.request = new YtApiExtractor(context, params);
            this.request.setCallback(this);
            this.request.start();
        }
    }

    /**
     * Wraps the uploader's web page URL in a ChannelArgument and writes it into a fresh
     * JSONObject, which load nests under "channelArgument".
     */
    private JSONObject buildArgument() throws JSONException {
        JSONObject data = new JSONObject();
        ChannelArgument argument = new ChannelArgument(uploader.getWebPageUrl());
        argument.toJson(data);
        return data;
    }


    /**
     * The request field is not nulled; cancelling also clears the extractor's callback and context
     * so that the cancelled request keeps no reference to this loader or to the Context.
     */
    private void cancelRequest() {
        loading = false;
        if (request != null) {
            request.cancel();
            request.setCallback(null);
            request.setContext(null);
        }
    }

    @Override
    public void clearError() {
        error = null;
    }

    @Override
    public void clearChannel() {
        channel = null;
    }

    @Override
    public Uploader getUploader() {
        return uploader;
    }

    @Override
    public void release() {
        // The callback is cleared before cancelling, and the cached channel and error are kept for
        // the next load.
        callback = null;
        cancelRequest();
    }

    @Override
    public ChannelDetails getChannel() {
        return channel;
    }

    /**
     * A successful response without tabs is still reported as error code 2, which matches load's
     * rule that a channel without tabs is not loaded. When the response carries an uploader it
     * replaces the stored one, so later getUploader calls return the server's version. Any
     * exception thrown while parsing also becomes code 2.
     */
    public void parseResponse(JSONObject object) {
        try {
            loading = false;
            ChannelDetailsResponse response = new ChannelDetailsResponse(object);
            if (!response.isSuccess()) {
                notifyError(response.getError());

            } else {
                if (response.getResult().getUploader() != null) {
                    this.uploader = response.getResult().getUploader();
                }
                if (VideoderUtils.isNullOrEmpty(response.getResult().getTabs())) {
                    notifyError(new ChannelError(2));

                } else {
                    notifyLoaded(response.getResult());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            notifyError(new ChannelError(2));
        }
    }

    /**
     * The error is stored before posting so that a later load replays it even when no callback is
     * present; the posted runnable checks callback again because release may null it between
     * posting and running.
     */
    private void notifyError(final ChannelError error) {
        this.error = error;
        if (callback != null) {
            callback.runOnView(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onLoadError(error);
                    }
                }
            });
        }
    }

    /**
     * The channel is cached before posting, which lets the presenter's resume show it even if the
     * posted runnable never runs.
     */
    private void notifyLoaded(final ChannelDetails details) {
        this.channel = details;
        if (callback != null) {
            callback.runOnView(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onLoaded(details);
                    }
                }
            });
        }
    }
}
