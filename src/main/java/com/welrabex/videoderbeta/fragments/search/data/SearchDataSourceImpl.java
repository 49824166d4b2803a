/*
 * Runs a search through YtApiExtractor and merges the returned pages into one SearchResult. start
 * cancels any running task, then either re-reports a stored error or sends a request built from
 * the query, a filter or the stored continuation, and the stored mode and previous URL. The
 * extractor answers through onResponse, which parses a SearchResponse and either merges the page
 * or records the error, then delivers through the callback's post. A stored error blocks later
 * searches until cancel clears it.
 */
package com.welrabex.videoderbeta.fragments.search.data;

import android.content.Context;

import com.welrabex.videoderbeta.extractor.YtApiExtractor;
import com.welrabex.videoderbeta.utils.VideoderUtils;

import minelio.norderia.com.internal.AppUtils;
import minelio.norderia.com.internal.api.yt_api.impl.search.model.SearchArgument;
import minelio.norderia.com.internal.api.yt_api.impl.search.model.SearchError;
import minelio.norderia.com.internal.api.yt_api.impl.search.model.SearchResponse;
import minelio.norderia.com.internal.api.yt_api.impl.search.model.SearchResult;
import minelio.norderia.com.internal.libs.response.AsyncOperation;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchDataSourceImpl implements SearchDataSource, AsyncOperation.ResponseCallback {

    @Override
    public void onResponse(final Object o) {
        handleResponse((JSONObject) o);
    }

    /**
     * loading is true from runSearch until a response or a cancel; a set error makes start report
     * it instead of searching; result holds every page merged so far.
     */
    protected boolean loading;
    protected SearchError error;
    protected SearchResult result;
    protected YtApiExtractor task;
    protected SearchCallback callback;
    private String query;

    public SearchDataSourceImpl(String query) {
        this.query = query;
    }

    @Override
    public void start(final Context context, final String continuation, final SearchCallback callback) {
        cancelTask();
        this.callback = callback;

        if (error != null) {
            // Only error code 1 is dropped, and only once the network is available again; any
            // other stored error is reported straight back without a request.
            if ((error.getCode() == 1) &&
                    AppUtils.NetworkUtils.isNetworkAvailable(context)) {
                error = null;
            }
        }
        if (error != null) {
            // Reported synchronously on the caller's thread, not through post.
            if (callback != null)
                callback.onError(error);
        } else {
            runSearch(context, continuation);
        }
    }

    private void runSearch(final Context context, final String continuation) {
        this.loading = true;
        JSONObject requestJson = null;
        try {
            requestJson = new JSONObject();
            requestJson.put("searchArgument", buildRequestJson(continuation));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final YtApiExtractor.RunParams runParams = new YtApiExtractor.RunParams(
                6,
                requestJson
        );
        task = new YtApiExtractor(context, runParams);
        task.setCallback(this);
        task.start();
    }

    private JSONObject buildRequestJson(String continuation) throws JSONException {
        final JSONObject result = new JSONObject();

        // Takes the mode from the stored result, or 1 when nothing has loaded yet.
        SearchArgument searchArgument = new SearchArgument(this.result != null ? this.result.getMode() : 1);
        searchArgument.setKeyword(query);
        if (!AppUtils.StringUtils.isBlankOrInvalid(continuation)) {
            searchArgument.setFilterData(continuation);
        } else {
            if (this.result != null)
                searchArgument.setContinuationData(this.result.getContinuationData());
        }
        if (this.result != null) {
            searchArgument.setPreviousUrl(this.result.getPreviousUrl());
        }

        searchArgument.toJson(result);

        return result;
    }

    public void handleResponse(final JSONObject response) {
        try {
            // Cleared before parsing, so a failed parse still ends the loading state.
            this.loading = false;
            SearchResponse searchResponse = new SearchResponse(response);
            if (!searchResponse.isSuccess()) {
                handleError(searchResponse.getError());
            } else {
                handleResult(searchResponse.getResult());
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception during parsing or handling is reported as a SearchError with code 2.
            handleError(new SearchError(2));
        }
    }

    private void handleResult(final SearchResult incomingResult) {
        if (result == null) {
            result = incomingResult;
        } else {
            // New normal results are appended, creating the list if needed. Continuation and
            // previous URL always take the newest page's values, while filters are kept from the
            // first page that had any.
            if (incomingResult.getNormalResults() != null) {
                if (result.getNormalResults() == null)
                    result.setNormalResults(new ArrayList<>());
                result.getNormalResults().addAll(incomingResult.getNormalResults());
            }
            result.setContinuationData(incomingResult.getContinuationData());
            if (result.getFilters() == null) {
                result.setFilters(incomingResult.getFilters());
            }
            result.setPreviousUrl(incomingResult.getPreviousUrl());
        }

        if (callback != null) {
            // The runnable checks callback again because release may clear it before the posted
            // code runs. Listeners get only the incoming page, not the merged result.
            callback.post(new Runnable() {
                @Override
                public void run() {
                    if (SearchDataSourceImpl.this.callback != null)
                        SearchDataSourceImpl.this.callback.onResult(incomingResult);
                }
            });
        }
    }

    private void handleError(final SearchError error) {
        this.error = error;
        if (callback != null) {
            callback.post(new Runnable() {
                @Override
                public void run() {
                    if (SearchDataSourceImpl.this.callback != null)
                        SearchDataSourceImpl.this.callback.onError(error);
                }
            });
        }
    }

    @Override
    public boolean isSearchNeeded() {
        boolean tryLoading = false;
        if (this.error == null) {
            // A search is needed when there is no error and either nothing has loaded, the loaded
            // result has no normal results, or a continuation remains. Example: 20 results with a
            // blank continuation gives false.
            if (result == null || VideoderUtils.isNullOrEmpty(this.result.getNormalResults())
                    || !AppUtils.StringUtils.isBlankOrInvalid(this.result.getContinuationData()))
                tryLoading = true;
        }
        return tryLoading;
    }

    @Override
    public SearchResult getResult() {
        return result;
    }

    @Override
    public void cancel() {
        // Also clears the stored error, unlike release, so the next start searches again.
        this.error = null;
        cancelTask();
    }

    @Override
    public void clearResult() {
        this.result = null;
    }

    @Override
    public void release() {
        this.callback = null;
        cancelTask();
    }

    private void cancelTask() {
        loading = false;
        // Detaches this object and the context from the old task; the merged result is kept.
        if (task != null) {
            task.cancel();
            task.setCallback(null);
            task.setContext(null);
        }
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    @Override
    public String getQuery() {
        return query;
    }

    @Override
    public void setQuery(String query) {
        this.query = query;
    }
}
