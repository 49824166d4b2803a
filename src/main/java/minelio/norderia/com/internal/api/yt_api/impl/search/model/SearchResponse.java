/*
 * Turns a search response JSON into Result fields: success from "status", value parsed from
 * "success" and error from "error". value or error is null when its object is missing, and nothing
 * here stops both from being set.
 */
package minelio.norderia.com.internal.api.yt_api.impl.search.model;

import minelio.norderia.com.internal.libs.response.Result;

import org.json.JSONObject;

public class SearchResponse extends Result<SearchResult, SearchError> {
    public SearchResponse(JSONObject responseJson) {

        success = responseJson.optBoolean("status");

        JSONObject successJson = responseJson.optJSONObject("success");
        value = successJson == null ? null : new SearchResult(successJson);

        JSONObject errorJson = responseJson.optJSONObject("error");
        error = errorJson == null ? null : new SearchError(errorJson);
    }
}
