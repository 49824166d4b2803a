/*
 * Loads related media for one Media through a YtApiExtractor and adds each returned page to a
 * single RelatedMediasResult. load first cancels any running request, then either sends a stored
 * error again or starts a fetch whose JSON argument carries the media, continuation data and
 * previous URL. The response is parsed into either merged items and paging fields or a stored
 * error, and both outcomes go to the current listener if one is set. A stored error blocks further
 * fetches and makes canLoadMore false until load clears it.
 */
package com.welrabex.videoderbeta.fragments.media_detail.related;

import android.content.Context;
import android.support.annotation.NonNull;

import com.welrabex.videoderbeta.extractor.YtApiExtractor;
import com.welrabex.videoderbeta.utils.VideoderUtils;

import minelio.norderia.com.internal.api.yt_api.impl.related.model.RelatedMediasArgument;
import minelio.norderia.com.internal.api.yt_api.impl.related.model.RelatedMediasError;
import minelio.norderia.com.internal.api.yt_api.impl.related.model.RelatedMediasResponse;
import minelio.norderia.com.internal.api.yt_api.impl.related.model.RelatedMediasResult;
import minelio.norderia.com.internal.libs.response.AsyncOperation;
import minelio.norderia.com.internal.model.Media;
import minelio.norderia.com.internal.model.MediaWithOptionsWrapper;
import minelio.norderia.com.internal.AppUtils.NetworkUtils;
import minelio.norderia.com.internal.AppUtils.StringUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RelatedMediasLoaderImpl implements RelatedMediasLoader, AsyncOperation.ResponseCallback {

    /**
     * Replaced on every fetch; holds the extractor of the current or last request.
     */
    private YtApiExtractor loader;
    private RelatedMediasListener listener;
    /**
     * Stays set after a failure, so later load calls report it instead of fetching.
     */
    private RelatedMediasError error;
    private boolean loading;
    private RelatedMediasResult result;

    public RelatedMediasLoaderImpl(@NonNull Media media) {
        result = new RelatedMediasResult(media);
    }

    public RelatedMediasLoaderImpl(@NonNull RelatedMediasResult result) {
        this.result = result;
    }

    @Override
    public void load(Context context, RelatedMediasListener listener) {
        // Clearing the old extractor's callback first stops a previous request's response from
        // being merged or sent to the new listener.
        cancelRequest();
        this.listener = listener;
        // An error with code 1 is dropped once the network is reachable again, so the request is retried
        if (error != null && error.getCode() == 1 && NetworkUtils.isConnected(context)) {
            error = null;
        }
        if (error != null) {
            if (listener != null) {
                listener.onError(error);
            }
        } else {
            fetchFromNetwork(context);
        }
    }

    /**
     * Keeps the listener, so load can set a new one; cancel also drops it so no callback is
     * delivered.
     */
    private void cancelRequest() {
        loading = false;
        if (loader != null) {
            loader.cancel();
            loader.setCallback(null);
            loader.setContext(null);
        }
    }


    @Override
    public void cancel() {
        listener = null;
        cancelRequest();
    }

    @Override
    public RelatedMediasResult getResult() {
        return result;
    }

    @Override
    public boolean canLoadMore() {
        // Example: no error, items present and non-empty continuation data gives true; items
        // present with empty continuation data gives false; no items gives true so the first page
        // can load.
        return error == null && (result == null || VideoderUtils.isNullOrEmpty(result.getItems())
                || !StringUtils.isEmpty(new String[]{result.getContinuationData()}));
    }

    private void fetchFromNetwork(Context context) {
        loading = true;
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();

            // If building the argument throws, the trace is printed and the request still starts,
            // with a JSON object that lacks the argument key.
            jsonObject.put("relatedMediasArgument", buildArgument());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Run type 8 is paired with the JSON parameters; this object receives the response through
        // setCallback.
        YtApiExtractor.RunParams params = new YtApiExtractor.RunParams(8, jsonObject);
        loader = new YtApiExtractor(context, params);
        loader.setCallback(this);
        loader.start();
    }

    private JSONObject buildArgument() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        RelatedMediasArgument relatedMediasArgument = new RelatedMediasArgument(result.getMedia());
        if (result != null) {
            relatedMediasArgument.setContinuationData(result.getContinuationData());
            relatedMediasArgument.setPreviousUrl(result.getPreviousUrl());
        }
        relatedMediasArgument.toJson(jsonObject);
        return jsonObject;
    }

    @Override
    public void onResponse(Object response) {
        // The response is cast to JSONObject before parsing.
        onJsonResponse(((JSONObject) response));
    }

    public void onJsonResponse(JSONObject jsonResponse) {
        try {
            loading = false;
            RelatedMediasResponse response = new RelatedMediasResponse(jsonResponse);
            if (!response.isSuccess()) {
                setError(response.getError());
            } else {
                mergeResult(response.getResult());
            }
        } catch (Exception e) {
            e.printStackTrace();
            setError(new RelatedMediasError(2));
        }
    }

    /**
     * Items from the new page are appended. Continuation data and previous URL are overwritten
     * with the page's values, even when null, which ends paging in canLoadMore. The listener gets
     * only the new page: 20 held plus 10 new leaves 30 stored and passes 10.
     */
    private void mergeResult(RelatedMediasResult result) {
        if (this.result == null) {
            this.result = result;
        } else {
            if (result.getItems() != null) {
                if (this.result.getItems() == null) {
                    this.result.setItems(new ArrayList<MediaWithOptionsWrapper>());
                }
                this.result.getItems().addAll(result.getItems());
            }
            this.result.setContinuationData(result.getContinuationData());
            this.result.setPreviousUrl(result.getPreviousUrl());
        }
        if (listener != null) {
            listener.onSuccess(result.getItems());
        }
    }

    private void setError(RelatedMediasError error) {
        // Stored so that load and canLoadMore see the failure until it is cleared.
        this.error = error;
        if (listener != null) {
            listener.onError(this.error);
        }
    }

}
