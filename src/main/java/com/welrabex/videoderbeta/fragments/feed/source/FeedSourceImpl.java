/*
 * Loads a feed page by page through YtApiExtractor and merges the pages into one result. load
 * cancels any running request, then either repeats a stored error or starts a fetch. That fetch's
 * JSON carries the argument, updated with the last page's continuation and with its offset as the
 * session id. The response is parsed in onResponse and either merged into result or stored as
 * error, and the outcome reaches the callback through its post method. A stored error blocks
 * further fetching until clearError, except that an error with code 1 is dropped on load when the
 * network is available.
 */
package com.welrabex.videoderbeta.fragments.feed.source;

import android.content.Context;
import android.support.annotation.NonNull;

import com.welrabex.videoderbeta.extractor.YtApiExtractor;

import minelio.norderia.com.internal.AppUtils;
import minelio.norderia.com.internal.api.yt_api.impl.feeds.model.FeedItemsFetchResponse;
import minelio.norderia.com.internal.api.yt_api.impl.feeds.model.argument.FeedFetchArgument;
import minelio.norderia.com.internal.api.yt_api.impl.feeds.model.result.FeedItemsFetchError;
import minelio.norderia.com.internal.api.yt_api.impl.feeds.model.result.FeedItemsFetchResult;
import minelio.norderia.com.internal.libs.response.AsyncOperation;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedSourceImpl implements FeedSource, AsyncOperation.ResponseCallback {


    protected FeedFetchArgument argument;


    /**
     * Set by load and cleared by detach; the posted runnables check it again because detach can
     * run between post and run.
     */
    protected FeedCallback callback;

    /**
     * The in-flight extractor, replaced on every fetch.
     */
    protected YtApiExtractor request;

    /**
     * Pages merged so far; its continuation and offset drive the next request.
     */
    protected FeedItemsFetchResult result;

    /**
     * While set, load repeats it instead of fetching and needsLoad returns false.
     */
    protected FeedItemsFetchError error;

    /**
     * True from startFetch until parseResponse or cancelRequest.
     */
    protected boolean loading;


    /**
     * Entry point for the extractor's reply, which is cast to JSONObject for parsing.
     */
    @Override
    public void onResponse(Object response) {
        parseResponse((JSONObject) response);
    }

    public FeedSourceImpl(@NonNull FeedFetchArgument argument) {
        this.argument = argument;
    }


    @Override
    public void load(Context context, FeedCallback callback, boolean abandonPrevious) {
        // Cancelling first also unhooks the old request's callback, so its late reply cannot be
        // merged alongside the new one.
        cancelRequest();
        this.callback = callback;
        // Only a code 1 error is retried, and only when the network is up; any other stored error
        // is repeated below without fetching.
        if (error != null && error.getCode() == 1) {
            if (AppUtils.NetworkUtils.isNetworkAvailable(context)) {
                error = null;
            }
        }
        if (error != null) {
            if (this.callback != null) {
                this.callback.onError(error);
            }
        } else {
            startFetch(context);
        }
    }

    @Override
    public FeedFetchArgument getArgument() {
        return argument;
    }

    private void startFetch(Context context) {
        loading = true;
        JSONObject runParams = null;
        try {
            runParams = new JSONObject();
            // If put throws, the empty runParams object is still sent and the fetch goes ahead.
            runParams.put("feedItemsFetchArgument", buildRequestJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        YtApiExtractor.RunParams runParams1 = new YtApiExtractor
                .RunParams(5, runParams);
        request = new YtApiExtractor(context, runParams1);
        request.setCallback(this);
        request.start();
    }

    private JSONObject buildRequestJson() throws JSONException {
        JSONObject json = new JSONObject();
        String sessionId = null;
        String continuation = null;
        // On the first page both stay null, so no continuation is sent; later pages send the last
        // continuation and use the stored offset as the session id.
        if (result != null) {
            continuation = result.getContinuation();
            sessionId = result.getOffset();
        }
        // The argument is changed in place, so getArgument afterwards reflects the last paging
        // state; unlisted types are sent without paging fields.
        switch (argument.getType()) {
            case 1:
                argument.homeFeed().setSessionId(sessionId);
                argument.homeFeed().setContinuation(continuation);
                break;
            case 2:
                argument.channelFeed().setSessionId(sessionId);
                argument.channelFeed().setContinuation(continuation);
                break;
            case 3:
                argument.subscribersFeed().setSessionId(sessionId);
                argument.subscribersFeed().setContinuation(continuation);
                break;
            case 4:
                argument.subscribedChannelsFeed().setSessionId(sessionId);
                argument.subscribedChannelsFeed().setContinuation(continuation);
                break;
            case 5:
                argument.recommendedFeed().setSessionId(sessionId);
                argument.recommendedFeed().setContinuation(continuation);
                break;
            default:
                break;
        }
        if (argument != null) {
            argument.fillJson(json);
        }
        return json;
    }

    public void parseResponse(JSONObject response) {
        try {
            // Cleared before parsing so that the error paths also end the loading state.
            loading = false;
            FeedItemsFetchResponse feedResponse = new FeedItemsFetchResponse(response);
            if (!feedResponse.isSuccess()) {
                reportError(feedResponse.getError());
            } else {
                mergeResult(feedResponse.getResult());
            }
        } catch (Exception e) {
            e.printStackTrace();
            reportError(new FeedItemsFetchError(2));

        }
    }

    /**
     * The first page becomes result; each later page appends its items and replaces continuation
     * and offset, so 20 items plus a 20-item page gives 40. The callback receives only the new
     * page.
     */
    private void mergeResult(final FeedItemsFetchResult newResult) {
        if (result == null) {
            result = newResult;
        } else {
            if (newResult.getItems() != null) {
                if (result.getItems() == null) {
                    result.setItems(new ArrayList());
                }
                result.getItems().addAll(newResult.getItems());
            }
            result.setContinuation(newResult.getContinuation());
            result.setOffset(newResult.getOffset());
        }

        if (callback != null) {
            callback.post(new Runnable() {
                @Override
                public void run() {
                    // detach may have cleared the callback between post and run.
                    if (callback != null)
                        callback.onResult(newResult);
                }
            });
        }
    }

    private void reportError(final FeedItemsFetchError newError) {
        this.error = newError;
        if (callback != null) {
            callback.post(new Runnable() {
                @Override
                public void run() {
                    // Delivers the value passed to this method, not the error field read when run.
                    if (callback != null)
                        callback.onError(newError);
                }
            });
        }
    }

    @Override
    public boolean needsLoad() {
        // A stored error stops loading until it is cleared.
        if (error != null) {
            return false;
        }
        if (result != null) {
            // False only when the result has at least one item and an empty continuation, the last
            // page; a result with zero items or a continuation still needs loading.
            return !(result.getItems() != null && result.getItems().size() != 0
                    && AppUtils.StringUtils.isEmpty(result.getContinuation()));

        }
        return true;
    }

    @Override
    public FeedItemsFetchResult getResult() {
        return result;
    }

    @Override
    public void clearError() {
        this.error = null;
    }

    @Override
    public void clearResult() {
        // The next fetch then sends no continuation and starts again from the first page.
        this.result = null;
    }

    @Override
    public void detach() {
        callback = null;
        cancelRequest();
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    /**
     * Also unhooks this object and the Context from the old request so a cancelled request cannot
     * report back here.
     */
    private void cancelRequest() {
        loading = false;
        if (request != null) {
            request.cancel();
            request.setCallback((AsyncOperation.ResponseCallback) null);
            request.setContext(null);
        }
    }
}
