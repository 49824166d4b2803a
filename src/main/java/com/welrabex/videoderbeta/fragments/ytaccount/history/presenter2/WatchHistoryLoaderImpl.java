/*
 * Fetches watch history page by page through YtApiExtractor and keeps the pages merged in one
 * WatchHistoryData. load cancels any running request, stores the view, and then either reports a
 * kept error again or sends a request built from the last continuation. The task's callback
 * returns to onResponse, which parses the result and either merges the page or stores the error.
 * Results reach the view only through its runOnUi, and each posted task checks the view again,
 * since detachView may clear it first. A kept error blocks both loading and canLoadMore until
 * clearError or a network retry removes it.
 */
package com.welrabex.videoderbeta.fragments.ytaccount.history.presenter2;

import android.content.Context;

import com.welrabex.videoderbeta.extractor.YtApiExtractor;
import com.welrabex.videoderbeta.utils.VideoderUtils;

import minelio.norderia.com.internal.AppUtils;
import minelio.norderia.com.internal.api.yt_api.impl.watch_history.model.WatchHistoryArgument;
import minelio.norderia.com.internal.api.yt_api.impl.watch_history.model.WatchHistoryData;
import minelio.norderia.com.internal.api.yt_api.impl.watch_history.model.WatchHistoryError;
import minelio.norderia.com.internal.api.yt_api.impl.watch_history.model.WatchHistoryResponse;
import minelio.norderia.com.internal.libs.response.AsyncOperation;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class WatchHistoryLoaderImpl implements WatchHistoryLoader, AsyncOperation.ResponseCallback {
    /**
     * True from requestHistory until the response is parsed or the request is cancelled.
     */
    protected boolean loading;
    protected YtApiExtractor requestTask;
    protected WatchHistoryLoader.View2 view;
    protected WatchHistoryData history;
    /**
     * Kept until clearError or a retry in load; while it is set, load only reports it again.
     */
    protected WatchHistoryError error;

    @Override
    public void onResponse(Object response) {
        // The task must deliver a JSONObject; this cast sits outside the catch in parseResponse.
        JSONObject result = (JSONObject) response;

        parseResponse(result);
    }

    @Override
    public void load(Context context, View2 view) {
        // Cancelling first keeps at most one request per loader, and the old task loses its
        // callback before the new one starts.
        cancelRequest();
        this.view = view;
        if (error != null) {
            // An error with code 1 is dropped once the network is available, so the request is
            // tried again; any other kept error is only reported again.
            if (error.getCode() == 1) {
                if (AppUtils.NetworkUtils.isNetworkAvailable(context)) {
                    error = null;
                }
            }
        }

        if (error != null) {
            if (view != null) {
                view.onError(error);
            }
        } else {
            requestHistory(context);
        }
    }

    private void requestHistory(Context context) {
        loading = true;
        JSONObject payLoad = null;
        try {
            payLoad = new JSONObject();
            // If building the argument fails, the request still goes out with whatever the payload
            // holds at that point.
            payLoad.put("watchHistoryArgument", buildRequestBody());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        YtApiExtractor.RunParams runParams = new YtApiExtractor.RunParams(11, payLoad);
        requestTask = new YtApiExtractor(context, runParams);
        requestTask.setCallback(this);
        requestTask.start();
    }

    private JSONObject buildRequestBody() throws JSONException {
        JSONObject json = new JSONObject();
        WatchHistoryArgument arg = new WatchHistoryArgument();
        // The first request sends an empty argument; later ones carry the continuation and
        // previous URL of the last merged page.
        WatchHistoryData history = this.history;
        if (history != null) {
            arg.setContinuationData(history.getContinuation());
            arg.setPreviousUrl(this.history.getPreviousUrl());
        }

        arg.toJson(json);
        return json;
    }

    public void parseResponse(JSONObject response) {
        try {
            // Cleared before parsing so a failed parse still ends the loading state.
            loading = false;
            WatchHistoryResponse historyResponse = new WatchHistoryResponse(response);

            if (!historyResponse.isSuccess()) {
                WatchHistoryError error = historyResponse.getError();
                notifyError(error);
            } else {
                WatchHistoryData data = historyResponse.getResult();
                mergeHistory(data);
            }
        } catch (Exception e) {
            // Any exception while parsing or merging is reported as an error with code 2.
            notifyError(new WatchHistoryError(2));
            e.printStackTrace();
        }
    }

    private void mergeHistory(WatchHistoryData newHistory) {
        if (history == null) {
            history = newHistory;
        } else {
            // Later pages append their items and replace the continuation and previous URL. For
            // example, a kept history of 20 items plus a 10-item page gives 30 kept items, while
            // onHistoryLoaded receives only the 10-item page.
            if (newHistory.getItems() != null) {
                if (history.getItems() == null) {
                    history.setItems(new ArrayList());
                }
                history.getItems().addAll(newHistory.getItems());
            }

            history.setContinuation(newHistory.getContinuation());
            history.setPreviousUrl(newHistory.getPreviousUrl());
        }

        if (view != null) {
            view.runOnUi(new Runnable() {
                @Override
                public void run() {
                    // Checked again because detachView may clear view before the posted task runs.
                    if (view != null) {
                        view.onHistoryLoaded(newHistory);
                    }
                }
            });
        }
    }

    private void notifyError(final WatchHistoryError error) {
        // Stored so that canLoadMore returns false and the next load reports it instead of sending
        // a request.
        this.error = error;

        if (view != null) {
            view.runOnUi(new Runnable() {
                @Override
                public void run() {
                    if (view != null) {
                        view.onError(error);
                    }
                }
            });
        }
    }

    // True when nothing failed and either nothing is loaded yet or a continuation is left
    @Override
    public boolean canLoadMore() {
        return error == null && (history == null || VideoderUtils.isNullOrEmpty(history.getItems())
                || !AppUtils.StringUtils.isBlankOrInvalid(history.getContinuation()));
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    @Override
    public WatchHistoryData getHistory() {
        return history;
    }

    @Override
    public void clearError() {
        error = null;
    }

    @Override
    public void clearHistory() {
        // With no history kept, the next request carries no continuation and starts again from the
        // first page.
        history = null;
    }

    @Override
    public void detachView() {
        // The view is dropped before cancelling, so callbacks posted afterwards find it null and
        // do nothing.
        view = null;
        cancelRequest();
    }

    private void cancelRequest() {
        loading = false;

        // The old task is cancelled and stripped of its callback and context, so it no longer
        // refers to this loader or the context.
        if (requestTask != null) {
            requestTask.cancel();
            requestTask.setCallback((AsyncOperation.ResponseCallback) null);
            requestTask.setContext(null);
        }
    }
}
