/*
 * Parses a deeplink reply into a Result whose error is a plain integer.
 */
package minelio.norderia.com.internal.api.yt_api.impl.deeplink;

import minelio.norderia.com.internal.libs.response.Result;

import org.json.JSONObject;

public class DeeplinkResponse extends Result<Deeplink, Integer> {
    public DeeplinkResponse(JSONObject jsonObject) {
        this.success = jsonObject.optBoolean("status");
        JSONObject successJson = jsonObject.optJSONObject("success");
        this.value = successJson == null ? null : new Deeplink(successJson);
        // A missing "error" key becomes 0, so error is never null here.
        this.error = jsonObject.optInt("error");
    }
}
