/*
 * Wraps a status reply as a Result. The value is the raw "success" JSON object, or null when it is
 * absent, and the error is an int that defaults to 0. Instances come only from parse.
 */
package minelio.norderia.com.internal.api.yt_api.impl.status;

import minelio.norderia.com.internal.libs.response.Result;

import org.json.JSONObject;

public class StatusResult extends  Result<JSONObject, Integer>{
    private StatusResult(JSONObject jsonObject) {
        this.success = jsonObject.optBoolean("status");
        this.value = jsonObject.optJSONObject("success");
        this.error = jsonObject.optInt("error");
    }
    public static StatusResult parse(JSONObject jsonObject) {
        return new StatusResult(jsonObject);
    }
}
