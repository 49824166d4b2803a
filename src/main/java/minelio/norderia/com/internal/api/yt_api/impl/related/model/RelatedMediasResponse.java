/*
 * Parses a related-media response JSON into the Result fields: success from "status", value from
 * the "success" object and error from the "error" object, each left null when its object is
 * absent.
 */
package minelio.norderia.com.internal.api.yt_api.impl.related.model;

import minelio.norderia.com.internal.libs.response.Result;

import org.json.JSONObject;

public class RelatedMediasResponse extends Result<RelatedMediasResult, RelatedMediasError> {
    public RelatedMediasResponse(JSONObject responseJson) {

        success = responseJson.optBoolean("status");

        JSONObject successJson = responseJson.optJSONObject("success");
        value = successJson == null ? null : new RelatedMediasResult(successJson);

        JSONObject errorJson = responseJson.optJSONObject("error");
        error = errorJson == null ? null : new RelatedMediasError(errorJson);
    }
}
