/*
 * Builds the JSON request for a page of watch history, carrying the continuation token and
 * previous URL taken from the earlier page.
 */
package minelio.norderia.com.internal.api.yt_api.impl.watch_history.model;

import minelio.norderia.com.internal.api.yt_api.impl.base.BaseYTArgument;

import org.json.JSONException;
import org.json.JSONObject;

public class WatchHistoryArgument extends BaseYTArgument {
    private String continuationData;
    private String previousUrl;

    public void setPreviousUrl(String previousUrl) {
        this.previousUrl = previousUrl;
    }

    public void setContinuationData(String continuationData) {
        this.continuationData = continuationData;
    }

    public void toJson(JSONObject jsonObject) throws JSONException {
        jsonObject.put("continuationData", continuationData);
        jsonObject.put("previousUrl", previousUrl);
        // The inherited restricted-mode override is nested as its own object, and only when set;
        // null strings above are dropped from the JSON by org.json.
        if(overrideRestrictedMode!= null){
            JSONObject overrideRestrictedModeJsonObject = new JSONObject();
            overrideRestrictedMode.toJson(overrideRestrictedModeJsonObject);
            jsonObject.put("overrideRestrictedMode", overrideRestrictedModeJsonObject);
        }
    }
}
