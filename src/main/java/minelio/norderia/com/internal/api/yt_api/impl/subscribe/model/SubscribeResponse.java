/*
 * Parses a subscribe reply: "status" gives success, "success" the string value, "error" an int
 * code; absent keys yield false, an empty string or 0.
 */
package minelio.norderia.com.internal.api.yt_api.impl.subscribe.model;

import minelio.norderia.com.internal.libs.response.Result;

import org.json.JSONObject;

public class SubscribeResponse extends Result<String, Integer> {

    public SubscribeResponse(JSONObject jsonObject) {
        success = jsonObject.optBoolean("status");
        value = jsonObject.optString("success");
        error = jsonObject.optInt("error");
    }
}
