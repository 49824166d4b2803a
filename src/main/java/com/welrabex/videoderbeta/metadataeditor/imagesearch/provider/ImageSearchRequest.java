/*
 * Runs one image-search query through YtApiExtractor and turns its JSON reply into an
 * ImageSearchResult. search first resets any earlier loader, then either replays a stored error or
 * sends a request whose argument holds the query plus continuation data from the stored result, so
 * calling search again on the same instance asks for the next page. Replies are merged into the
 * stored result and reported through the listener's postToUi; cancel nulls the listener and
 * detaches the loader.
 */
package com.welrabex.videoderbeta.metadataeditor.imagesearch.provider;

import android.content.Context;

import com.welrabex.videoderbeta.extractor.YtApiExtractor;

import minelio.norderia.com.internal.AppUtils;
import minelio.norderia.com.internal.api.yt_api.impl.image_search.model.ImageSearchArgument;
import minelio.norderia.com.internal.api.yt_api.impl.image_search.model.ImageSearchError;
import minelio.norderia.com.internal.api.yt_api.impl.image_search.model.ImageSearchImage;
import minelio.norderia.com.internal.api.yt_api.impl.image_search.model.ImageSearchResponse;
import minelio.norderia.com.internal.api.yt_api.impl.image_search.model.ImageSearchResult;
import minelio.norderia.com.internal.libs.response.AsyncOperation;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageSearchRequest implements ImageSearchProvider, AsyncOperation.ResponseCallback {
    protected ResultListener listener;
    protected ImageSearchError error;
    protected ImageSearchResult result;
    protected YtApiExtractor loader;
    protected boolean loading;

    private String query;

    public ImageSearchRequest(String query) {
        this.query = query;
    }

    @Override
    public void search(Context context, ResultListener listener) {
        // Detaches any earlier loader so a repeated search does not get two replies.
        resetLoader();

        this.listener = listener;

        // a no-internet error is retried once the network is available again
        if (error != null && error.getCode() == 1
                && AppUtils.NetworkUtils.isNetworkAvailable(context)) {
            error = null;
        }

        // A stored error, such as code 2 from a failed parse, is reported again at once on the
        // caller's thread, not through postToUi, and no new request is sent.
        if (error != null) {
            if (listener != null) {
                listener.onError(error);
            }
        } else {
            executeRequest(context);
        }
    }

    private void executeRequest(Context context) {
        loading = true;
        // If building the argument throws, the trace is printed and the request still goes out
        // with a body lacking the argument.
        JSONObject body = null;
        try {
            body = new JSONObject();
            body.put("imageSearchArgument", buildArgument());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 17 is the image search feature code
        YtApiExtractor.RunParams runParams = new YtApiExtractor.RunParams(17, body);
        loader = new YtApiExtractor(context, runParams);
        loader.setCallback(this);
        loader.start();
    }

    private JSONObject buildArgument() throws JSONException {
        JSONObject body = new JSONObject();
        ImageSearchArgument argument = new ImageSearchArgument();
        argument.setQuery(query);
        // The first call has no result, so only the query is sent; later calls add the stored
        // continuation data.
        if (result != null) {
            argument.setContinuationData(result.getContinuationData());
        }
        argument.toJson(body);

        return body;
    }

    @Override
    public void onResponse(Object data) {
        handleResponse((JSONObject) data);
    }

    public void handleResponse(JSONObject bodyJson) {
        try {
            loading = false;

            // Any exception while parsing or merging becomes error code 2, which is stored so the
            // next search replays it.
            ImageSearchResponse searchResponse = new ImageSearchResponse(bodyJson);
            ImageSearchResult result = searchResponse.getResult();
            mergeResult(result);
        } catch (Exception e) {
            e.printStackTrace();
            error = new ImageSearchError(2);
            reportError(error);
        }
    }

    private void mergeResult(final ImageSearchResult newResult) {
        // A first page is stored as it is. Later pages are appended: 20 stored images plus 20 new
        // give 40 from getResult, while onResult receives only the 20 new.
        if (result == null) {
            result = newResult;
        } else {
            if (newResult.getImages() != null) {
                if (result.getImages() == null) {
                    result.setImages(new ArrayList<ImageSearchImage>());
                }
                result.getImages().addAll(newResult.getImages());
            }
            // The continuation is replaced even when the new page carries none.
            result.setContinuationData(newResult.getContinuationData());
        }

        if (listener != null) {
            listener.postToUi(new Runnable() {
                @Override
                public void run() {
                    // Checked again when the runnable runs, since cancel may have nulled the
                    // listener after it was posted.
                    if (listener != null) {
                        listener.onResult(newResult);
                    }
                }
            });
        }
    }

    private void reportError(final ImageSearchError error) {
        // Stored so the next search replays it instead of sending a request.
        this.error = error;
        if (listener != null) {
            listener.postToUi(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onError(error);
                    }
                }
            });
        }
    }

    @Override
    public ImageSearchResult getResult() {
        return result;
    }

    @Override
    public void cancel() {
        listener = null;
        resetLoader();
    }

    private void resetLoader() {
        loading = false;
        if (loader != null) {
            loader.cancel();
            // Callbacks are detached so a reply already in flight is not delivered to this
            // instance.
            loader.setCallback(null);
            loader.setListener(null);
        }
    }
}
