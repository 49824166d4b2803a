/*
 * Splits a watch-history reply into a success flag, a parsed page and an error; value and error
 * are each null when their JSON object is absent, and a missing "status" reads as false.
 */
package minelio.norderia.com.internal.api.yt_api.impl.watch_history.model;

import minelio.norderia.com.internal.libs.response.Result;

import org.json.JSONObject;

public class WatchHistoryResponse extends Result<WatchHistoryData, WatchHistoryError> {
    public WatchHistoryResponse(JSONObject jsonObject) {
        success = jsonObject.optBoolean("status");
        JSONObject successJsonObject = jsonObject.optJSONObject("success");
        value = successJsonObject == null ? null : new WatchHistoryData(successJsonObject);
        JSONObject errorJsonObject = jsonObject.optJSONObject("error");
        error = errorJsonObject != null ? new WatchHistoryError(errorJsonObject) : null;
    }
}
