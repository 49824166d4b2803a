/*
 * Loads a channel tab in pages through YtApiExtractor and merges each page into one running tab.
 * start cancels any running fetch, then either replays a stored error or sends a request built
 * from the tab's uploader URL, continuation data and previous URL. onResponse parses the reply and
 * merges it into tab or stores it as error, and the result reaches the callback through runOnView.
 * Each request reads the continuation left by the last merge, so repeated start calls page forward
 * in order.
 */
package com.welrabex.videoderbeta.fragments.uploader.page.tab;

import android.content.Context;
import android.os.Bundle;

import com.welrabex.videoderbeta.extractor.YtApiExtractor;

import minelio.norderia.com.internal.AppUtils;
import minelio.norderia.com.internal.api.yt_api.impl.channel_details.model.tab.ChannelError;
import minelio.norderia.com.internal.api.yt_api.impl.channel_details.model.tab.ChannelTab;
import minelio.norderia.com.internal.api.yt_api.impl.channel_details.model.tab.ChannelTabArgument;
import minelio.norderia.com.internal.api.yt_api.impl.channel_details.model.tab.ChannelTabItem;
import minelio.norderia.com.internal.api.yt_api.impl.channel_details.model.tab.ChannelTabResponse;
import minelio.norderia.com.internal.libs.response.AsyncOperation;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UploaderPagePresenterImpl implements UploaderPagePresenter, AsyncOperation.ResponseCallback
{
    private YtApiExtractor fetcher;
    private ChannelTab initialTab;
    private ArrayList<ChannelTabItem> initialItems;
    private String initialPreviousUrl;
    private String initialContinuationData;
    private ChannelTab tab;
    private PresenterCallback callback;
    private ChannelError error;
    protected boolean loading;

    /**
     * The items list is copied because merges append to the tab's own list, which would otherwise
     * change the snapshot that resetTab restores.
     */
    public UploaderPagePresenterImpl(ChannelTab tab)
    {
        this.initialTab = tab;
        this.tab = tab;
        if(tab != null)
        {
            if(tab.getItems() != null) initialItems = new ArrayList<ChannelTabItem>(tab.getItems());
            initialPreviousUrl = tab.getPreviousUrl();
            initialContinuationData = tab.getContinuationData();
        }
    }

    @Override
    public void restoreState(Bundle bundle)
    {

    }

    @Override
    public void start(Context context, PresenterCallback callback)
    {
        // Cancelling first keeps a previous request from delivering into the new callback.
        cancelFetch();

        this.callback = callback;

        // A network error (code 1) is dropped once the network is available again
        if(error != null && error.getCode() == 1)
        {
            if(AppUtils.NetworkUtils.isNetworkAvailable(context)) error = null;
        }

        // Any other stored error is shown again without a new request until clearError is called.
        if(error != null)
        {
            if(callback != null)
            {
                callback.showError(error);
            }
        }
        else
        {
            fetch(context);
        }
    }

    private void fetch(Context context)
    {
        loading = true;

        JSONObject requestObject = null;

        try
        {
            requestObject = new JSONObject();
            requestObject.put("channelTabArgument", buildArgument());
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }

        YtApiExtractor.RunParams params = new YtApiExtractor.RunParams(10, requestObject);

        fetcher = new YtApiExtractor(context, params);
        fetcher.setCallback(this);
        fetcher.start();
    }

    private JSONObject buildArgument() throws JSONException
    {
        JSONObject obj = new JSONObject();

        // Requires a non-null tab with an uploader. The continuation data and previous URL left by
        // the last merge make this request fetch the next page.
        ChannelTabArgument args = new ChannelTabArgument(tab.getUploader().getWebPageUrl(), tab.getContinuationData());
        args.setPreviousUrl(tab.getPreviousUrl());
        args.toJson(obj);

        return obj;
    }

    @Override
    public void onResponse(Object response)
    {
        parseResponse((JSONObject) response);
    }

    public void parseResponse(final JSONObject response)
    {
        try
        {
            // loading is cleared before parsing so it ends false on success and failure alike. Any
            // exception while parsing is reported as ChannelError(2).
            loading = false;
            final ChannelTabResponse channelTabResponse = new ChannelTabResponse(response);

            if(!channelTabResponse.isSuccess())
            {
                postError(channelTabResponse.getError());
            }
            else
            {
                final ChannelTab tab = channelTabResponse.getResult();
                mergeTab(tab);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            postError(new ChannelError(2));
        }
    }

    private void mergeTab(final ChannelTab tab)
    {
        if(tab.getUploader() == null) tab.setUploader(initialTab.getUploader());
        if(this.tab == null) this.tab = tab;
        else
        {
            if(tab.getUploader() != null) this.tab.setUploader(tab.getUploader());
            if(this.tab.getItems() == null) this.tab.setItems(new ArrayList<ChannelTabItem>());
            // Example: with 20 items held and a page of 10 arriving, the tab holds 30, and its
            // continuation and previous URL are replaced by the page's. A page with blank
            // continuation data makes canLoadMore return false.
            if(tab.getItems() != null) this.tab.getItems().addAll(tab.getItems());
            this.tab.setPreviousUrl(tab.getPreviousUrl());
            this.tab.setContinuationData(tab.getContinuationData());
        }
        if(callback != null)
        {
            callback.runOnView(new Runnable()
            {
                @Override
                public void run()
                {
                    // The view receives only the newly parsed page, not the merged tab that getTab
                    // returns. callback is checked again because detach may clear it before the
                    // Runnable runs.
                    if(callback != null)
                    {
                        callback.showTab(tab);
                    }
                }
            });
        }
    }

    private void postError(final ChannelError error)
    {
        // The stored error makes canLoadMore false and makes the next start show it instead of
        // fetching.
        this.error = error;

        if(callback != null)
        {
            callback.runOnView(new Runnable()
            {
                @Override
                public void run()
                {
                    if(callback != null)
                    {
                        callback.showError(error);
                    }
                }
            });
        }
    }

    private void cancelFetch()
    {
        loading = false;
        if(fetcher != null)
        {
            fetcher.cancel();
            fetcher.setCallback(null);
            fetcher.setContext(null);
        }
    }

    @Override
    public boolean canLoadMore()
    {
        // Requires a non-null tab. Returns false after any error, or once the continuation data is
        // blank or invalid.
        return error == null &&
                !AppUtils.StringUtils.isBlankOrInvalid(new String[]{tab.getContinuationData()});
    }

    @Override
    public ChannelTab getTab()
    {
        return tab;
    }

    @Override
    public void saveState(Bundle outState)
    {

    }

    @Override
    public void clearError()
    {
        error = null;
    }

    @Override
    public void resetTab()
    {
        // Goes back to the initial tab object, which the merges have been mutating, and gives it a
        // fresh copy of the snapshot items. The stored error is left as it was.
        tab = initialTab;
        if(tab != null)
        {
            tab.setItems(initialItems == null ? null : new ArrayList<ChannelTabItem>(initialItems));
            tab.setPreviousUrl(initialPreviousUrl);
            tab.setContinuationData(initialContinuationData);
        }
    }

    @Override
    public void detach()
    {
        callback = null;
        cancelFetch();
    }

    @Override
    public boolean isLoading()
    {
        return loading;
    }
}
