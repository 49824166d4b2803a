/*
 * Carries the parameters of an image search request and writes them into a JSON object the caller
 * supplies: the query, the paging token for a further page, and the inherited restricted-mode
 * override when one is set.
 */
package minelio.norderia.com.internal.api.yt_api.impl.image_search.model;

import minelio.norderia.com.internal.api.yt_api.impl.base.BaseYTArgument;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageSearchArgument extends BaseYTArgument {

    private String query;
    private String continuationData;

    public void setContinuationData(String continuationData) {
        this.continuationData = continuationData;
    }

    public void setQuery(String searchTerm) {
        this.query = searchTerm;
    }

    public void toJson(JSONObject json) throws JSONException {
        // JSONObject.put with a null value removes the key instead of storing null, so an unset
        // query or paging token is simply left out of the JSON.
        json.put("query", query);
        json.put("continuationData", continuationData);

        // The override is nested as its own JSON object and is omitted entirely when null.
        if (overrideRestrictedMode != null) {
            JSONObject overrideRestrictedModeObject = new JSONObject();
            overrideRestrictedMode.toJson(overrideRestrictedModeObject);
            json.put("overrideRestrictedMode", overrideRestrictedModeObject);
        }
    }
}
