/*
 * Turns the reply JSON for a channel-tab request into a Result holding a ChannelTab or a
 * ChannelError. The "status", "success" and "error" keys are read separately, so none of them
 * constrains the others.
 */
package minelio.norderia.com.internal.api.yt_api.impl.channel_details.model.tab;

import minelio.norderia.com.internal.libs.response.Result;

import org.json.JSONObject;

public class ChannelTabResponse extends Result<ChannelTab, ChannelError> {
    public ChannelTabResponse(JSONObject jsonObject) {
        this.success = jsonObject.optBoolean("status");
        JSONObject successJson = jsonObject.optJSONObject("success");
        this.value = successJson == null ? null : new ChannelTab(successJson);
        JSONObject errorJson = jsonObject.optJSONObject("error");
        this.error = errorJson == null ? null : new ChannelError(errorJson);
    }
}
