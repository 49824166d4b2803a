/*
 * Request argument for loading channel details. toJson writes the channel url, and adds a nested
 * "overrideRestrictedMode" object only when the inherited override is set.
 */
package minelio.norderia.com.internal.api.yt_api.impl.channel_details.model;

import minelio.norderia.com.internal.api.yt_api.impl.base.BaseYTArgument;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelArgument extends BaseYTArgument {
    private String url;

    public ChannelArgument(String url) {
        this.url = url;
    }

    public void toJson(JSONObject jsonObject) throws JSONException {
        jsonObject.put("url", this.url);
        // With no override set, the JSON carries only the url key.
        if(this.overrideRestrictedMode != null) {
            JSONObject objectJson = new JSONObject();
            this.overrideRestrictedMode.toJson(objectJson);
            jsonObject.put("overrideRestrictedMode", objectJson);
        }
    }
}
