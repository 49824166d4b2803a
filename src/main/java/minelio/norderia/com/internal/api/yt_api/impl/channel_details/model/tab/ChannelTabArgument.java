/*
 * Request argument for loading one channel tab or its next page. It holds the tab url and a
 * continuation string passed at construction, plus a previous url set afterwards. toJson writes
 * all three, and adds the restricted-mode override only when the inherited field is set.
 */
package minelio.norderia.com.internal.api.yt_api.impl.channel_details.model.tab;

import minelio.norderia.com.internal.api.yt_api.impl.base.BaseYTArgument;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelTabArgument extends BaseYTArgument{
    private String url;
    private String continuationData;
    private String previousUrl;

    public ChannelTabArgument(String url, String continuationData) {
        this.url = url;
        this.continuationData = continuationData;
    }

    public void setPreviousUrl(String previousUrl) {
        this.previousUrl = previousUrl;
    }

    public void toJson(JSONObject jsonObject) throws JSONException {
        jsonObject.put("continuationData", this.continuationData);
        // In org.json, put with a null value removes the key, so an unset previousUrl or
        // continuationData is left out of the JSON.
        jsonObject.put("previousUrl", this.previousUrl);
        jsonObject.put("url", this.url);
        if(this.overrideRestrictedMode != null) {
            JSONObject objectJson = new JSONObject();
            this.overrideRestrictedMode.toJson(objectJson);
            jsonObject.put("overrideRestrictedMode", objectJson);
        }
    }
}
