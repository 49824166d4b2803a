/*
 * Holds one page of watch history parsed from a reply: the media items, the continuation token and
 * previous URL needed to fetch the next page, an optional message and a list of service options.
 * The JSON constructor fills everything at once, while the setters let callers build or merge
 * pages by hand.
 */
package minelio.norderia.com.internal.api.yt_api.impl.watch_history.model;

import minelio.norderia.com.internal.api.yt_api.impl.serviceendpoint.processor.model.YTServiceOption;
import minelio.norderia.com.internal.model.MediaWithOptionsWrapper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WatchHistoryData {
    private List<MediaWithOptionsWrapper> items;
    private String continuation;
    private String previousUrl;
    private String customMessage;
    private List<YTServiceOption> options;

    public WatchHistoryData() {
    }

    public WatchHistoryData(JSONObject jsonObject) {
        // A missing "items" array leaves items null, while an empty array gives an empty list, so
        // callers must tell the two apart; entries that are not JSON objects are skipped.
        JSONArray itemsJsonArray = jsonObject.optJSONArray("items");
        if (itemsJsonArray != null) {
            items = new ArrayList<MediaWithOptionsWrapper>();
            for (int x = 0; x < itemsJsonArray.length(); x++) {
                JSONObject mediaJsonObject = itemsJsonArray.optJSONObject(x);
                if (mediaJsonObject != null) {
                    items.add(new MediaWithOptionsWrapper(mediaJsonObject));
                }
            }
        }
        // Read from "continuationData", the key WatchHistoryArgument writes, so this value can be
        // passed back through setContinuationData; missing strings here become empty strings, not
        // null.
        continuation = jsonObject.optString("continuationData");
        previousUrl = jsonObject.optString("previousUrl");
        customMessage =  jsonObject.optString("customMessage");
        // Parsed like items: null when the array is absent, and non-object entries are skipped.
        JSONArray optionsJsonArray = jsonObject.optJSONArray("options");
        if(optionsJsonArray != null){
            options = new ArrayList<YTServiceOption>();
            for(int x =0; x < optionsJsonArray.length();x++){
                JSONObject ytServiceOptionJsonObject = optionsJsonArray.optJSONObject(x);
                if(ytServiceOptionJsonObject != null){
                    options.add(new YTServiceOption(ytServiceOptionJsonObject));
                }
            }
        }
    }


    public List<MediaWithOptionsWrapper> getItems() {
        return items;
    }

    public void setItems(List<MediaWithOptionsWrapper> items) {
        this.items = items;
    }

    public String getContinuation() {
        return continuation;
    }

    public void setContinuation(String continuation) {
        this.continuation = continuation;
    }

    public String getCustomMessage() {
        return customMessage;
    }

    public String getPreviousUrl() {
        return previousUrl;
    }

    public void setPreviousUrl(String previousUrl) {
        this.previousUrl = previousUrl;
    }

    public List<YTServiceOption> getOptions() {
        return options;
    }
}
