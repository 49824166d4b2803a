/*
 * Turns a JSON reply into a playlist detail Result: "status" sets the success flag, a "success"
 * object the value and an "error" object the error. Each is read on its own, and a missing or
 * non-object entry leaves that part null.
 */
package minelio.norderia.com.internal.api.yt_api.impl.playlist.model;

import minelio.norderia.com.internal.libs.response.Result;

import org.json.JSONObject;

public class PlaylistDetailResponse extends Result<PlaylistDetailResult, PlaylistDetailError> {

    public PlaylistDetailResponse(JSONObject jsonObject) {
        super();

        success = jsonObject.optBoolean("status");

        JSONObject dataJson = jsonObject.optJSONObject("success");
        value = dataJson == null ? null : new PlaylistDetailResult(dataJson);

        JSONObject errorJson = jsonObject.optJSONObject("error");
        error = errorJson == null ? null : new PlaylistDetailError(errorJson);
    }
}
