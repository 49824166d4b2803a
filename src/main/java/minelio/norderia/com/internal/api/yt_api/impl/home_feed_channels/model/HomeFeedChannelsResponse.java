/*
 * Turns a JSON reply into a home-feed-channels Result: "status" sets the success flag, a "success"
 * object the value and an "error" object the error. Each part is read on its own, so a missing or
 * non-object entry leaves only that part null, and a missing "status" reads as false.
 */
package minelio.norderia.com.internal.api.yt_api.impl.home_feed_channels.model;

import minelio.norderia.com.internal.libs.response.Result;

import org.json.JSONObject;

public class HomeFeedChannelsResponse extends Result<HomeFeedChannelsResult, HomeFeedChannelsError> {

    public HomeFeedChannelsResponse(JSONObject jsonObject) {
        super();

        success = jsonObject.optBoolean("status");

        JSONObject dataJson = jsonObject.optJSONObject("success");
        value = dataJson == null ? null : new HomeFeedChannelsResult(dataJson);

        JSONObject errorJson = jsonObject.optJSONObject("error");
        error = errorJson == null ? null : new HomeFeedChannelsError(errorJson);
    }
}
