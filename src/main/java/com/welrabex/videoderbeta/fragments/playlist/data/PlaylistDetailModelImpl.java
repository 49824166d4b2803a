/*
 * Loads a playlist's details page by page through a YtApiExtractor run, adding each page's items
 * to one accumulated PlaylistDetailResult. load cancels any running request and drops a stored
 * connection error once the network is back. It then either reports the stored error or starts a
 * request whose JSON carries the current continuation data and previous URL. Responses are parsed,
 * then merged or stored as an error, and every notification from a response goes through
 * Callback.post. detach clears the callback, so tasks already posted report nothing.
 */
package com.welrabex.videoderbeta.fragments.playlist.data;

import android.content.Context;

import com.welrabex.videoderbeta.extractor.YtApiExtractor;
import com.welrabex.videoderbeta.utils.VideoderUtils;

import minelio.norderia.com.internal.api.yt_api.impl.playlist.model.PlaylistDetailArgument;
import minelio.norderia.com.internal.api.yt_api.impl.playlist.model.PlaylistDetailError;
import minelio.norderia.com.internal.api.yt_api.impl.playlist.model.PlaylistDetailResponse;
import minelio.norderia.com.internal.api.yt_api.impl.playlist.model.PlaylistDetailResult;
import minelio.norderia.com.internal.libs.response.AsyncOperation;
import minelio.norderia.com.internal.model.MediaList;
import minelio.norderia.com.internal.AppUtils.NetworkUtils;
import minelio.norderia.com.internal.AppUtils.StringUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PlaylistDetailModelImpl implements PlaylistDetailModel, AsyncOperation.ResponseCallback {
    /**
     * Accumulated result across pages; later pages are merged into it, not swapped in.
     */
    protected PlaylistDetailResult result;
    /**
     * Last failure; while set, shouldLoad is false and load reports it instead of requesting.
     */
    protected PlaylistDetailError error;
    protected Callback callback;
    protected YtApiExtractor request;
    protected boolean loading;

    public PlaylistDetailModelImpl(MediaList mediaList) {
        result = new PlaylistDetailResult(mediaList);
    }

    public PlaylistDetailModelImpl(PlaylistDetailResult result) {
        this.result = result;
    }


    @Override
    public void load(Context context, Callback callback) {
        cancelRequest();
        this.callback = callback;
        // Only code 1 is cleared here, and only when the network is available; other codes remain
        // until clearError.
        if (error != null) //reset connection error
            if (error.getCode() == 1 && NetworkUtils.isNetworkAvailable(context))
                error = null;
        if (error != null) {
            // A stored error is reported directly on the calling thread, not through post.
            if (callback != null)
                callback.onError(error);
            return;
        }
        startRequest(context);
    }

    private void startRequest(Context context) {
        loading = true;
        JSONObject params = null;
        try {
            params = new JSONObject();
            params.put("playlistDetailArgument", buildRequestBody());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        YtApiExtractor.RunParams runParams = new YtApiExtractor.RunParams(7, params);
        request = new YtApiExtractor(context, runParams);
        request.setCallback(this);
        request.start();
    }

    private JSONObject buildRequestBody() throws JSONException {
        JSONObject obj = new JSONObject();
        PlaylistDetailArgument argument = new PlaylistDetailArgument(result.getMediaList());
        if (result != null) {
            // Sending the stored continuation data and previous URL makes the request ask for the
            // page after the last merged one.
            argument.setContinuationData(result.getContinuationData());
            argument.setPreviousUrl(result.getPreviousUrl());
        }
        argument.toJson(obj);
        return obj;
    }

    @Override
    public void onResponse(Object response) {
        parseResponse((JSONObject) response);
    }

    public void parseResponse(JSONObject response) {
        try {
            // Cleared before parsing so isLoading is false after both success and failure.
            loading = false;
            PlaylistDetailResponse resultResponse = new PlaylistDetailResponse(response);
            if (!resultResponse.isSuccess()) {
                notifyError(resultResponse.getError());
            } else {
                mergeResult(resultResponse.getResult());
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception while parsing or merging is turned into an error with code 2.
            notifyError(new PlaylistDetailError(2));
        }
    }

    /**
     * Items are appended, while paging data and media list are replaced by the incoming values.
     * With 20 items held and a 20-item page arriving, the result holds 40, yet the callback
     * receives only the incoming page of 20.
     */
    private void mergeResult(final PlaylistDetailResult incoming) {
        if (result == null)
            result = incoming;
        else {
            if (incoming.getItems() != null) {
                if (result.getItems() == null)
                    result.setItems(new ArrayList<>());
                result.getItems().addAll(incoming.getItems());
            }
            result.setContinuationData(incoming.getContinuationData());
            result.setPreviousUrl(incoming.getPreviousUrl());
            result.setMediaList(incoming.getMediaList());
        }
        if (callback != null)
            callback.post(new Runnable() {
                @Override
                public void run() {
                    // Checked again inside the task because detach may clear the callback after
                    // posting but before the task runs.
                    if (callback != null)
                        callback.onResult(incoming);
                }
            });
    }

    /**
     * The error is stored before posting; the task reports the error passed here, even when it is
     * cleared before the task runs.
     */
    private void notifyError(final PlaylistDetailError error) {
        this.error = error;
        if (callback != null)
            callback.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null)
                        callback.onError(error);
                }
            });
    }

    @Override
    public boolean shouldLoad() {
        // True when there is no error and either nothing is loaded yet or a usable continuation
        // value remains; with 50 items and blank continuation data it gives false.
        return (error == null && (result == null || VideoderUtils.isNullOrEmpty(result.getItems()) || !StringUtils.isBlankOrInvalid(new String[]{result.getContinuationData()})));
    }

    @Override
    public PlaylistDetailResult getResult() {
        return result;
    }

    @Override
    public void clearError() {
        error = null;
    }

    @Override
    public void resetResult() {
        // Builds a fresh result from the same media list, so the merged items and paging state
        // held before are dropped.
        result = new PlaylistDetailResult(result.getMediaList());
    }


    @Override
    public void detach() {
        callback = null;
        cancelRequest();
    }

    private void cancelRequest() {
        // Also unhooks this model as the old request's callback and drops its context reference.
        loading = false;
        if (request != null) {
            request.cancel();
            request.setCallback((AsyncOperation.ResponseCallback) null);
            request.setContext(null);
        }
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    @Override
    public MediaList getMediaList() {
        return result.getMediaList();
    }
}
