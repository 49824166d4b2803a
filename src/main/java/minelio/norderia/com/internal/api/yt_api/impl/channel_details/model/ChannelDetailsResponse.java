/*
 * Turns the reply JSON for a channel-details request into a Result. The "status" flag, the
 * "success" object and the "error" object are read independently, so value and error may both be
 * set, or both be null, whatever status says.
 */
package minelio.norderia.com.internal.api.yt_api.impl.channel_details.model;

import minelio.norderia.com.internal.api.yt_api.impl.channel_details.model.tab.ChannelError;
import minelio.norderia.com.internal.libs.response.Result;

import org.json.JSONObject;

public class ChannelDetailsResponse extends Result<ChannelDetails, ChannelError> {
    public ChannelDetailsResponse(JSONObject jsonObject) {
        this.success = jsonObject.optBoolean("status");
        JSONObject successJson = jsonObject.optJSONObject("success");
        this.value = successJson == null ? null : new ChannelDetails(successJson);
        JSONObject errorJson = jsonObject.optJSONObject("error");
        this.error = errorJson == null ? null : new ChannelError(errorJson);
    }
}
