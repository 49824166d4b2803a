/*
 * Turns a JSON reply into a feed-fetch outcome: "status" sets success, a "success" object becomes
 * the result value and an "error" object becomes the error.
 */
package minelio.norderia.com.internal.api.yt_api.impl.feeds.model;

import minelio.norderia.com.internal.api.yt_api.impl.feeds.model.result.FeedItemsFetchError;
import minelio.norderia.com.internal.api.yt_api.impl.feeds.model.result.FeedItemsFetchResult;
import minelio.norderia.com.internal.libs.response.Result;

import org.json.JSONObject;

public class FeedItemsFetchResponse extends Result<FeedItemsFetchResult, FeedItemsFetchError> {
  public FeedItemsFetchResponse(JSONObject json){
    // A missing "status" reads as false. Success is not checked against which of the two objects
    // is present, so both, one or neither may be set.
    success = json.optBoolean("status");
    JSONObject successJsonObject = json.optJSONObject("success");
    value = successJsonObject == null ? null : new FeedItemsFetchResult(successJsonObject);
    JSONObject errorJsonObject = json.optJSONObject("error");
    error = errorJsonObject != null ? new FeedItemsFetchError(errorJsonObject) : null;
  }
}
