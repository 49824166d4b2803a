/*
 * Turns a JSON reply into an image search Result: "status" sets the success flag, a "success"
 * object the value and an "error" object the error. Each part is read independently, and a missing
 * or non-object entry leaves that part null.
 */
package minelio.norderia.com.internal.api.yt_api.impl.image_search.model;

import minelio.norderia.com.internal.libs.response.Result;

import org.json.JSONObject;

public class ImageSearchResponse extends Result<ImageSearchResult, ImageSearchError> {

    public ImageSearchResponse(JSONObject jsonObject) {
        super();

        success = jsonObject.optBoolean("status");

        JSONObject dataJson = jsonObject.optJSONObject("success");
        value = dataJson == null ? null : new ImageSearchResult(dataJson);

        JSONObject errorJson = jsonObject.optJSONObject("error");
        error = errorJson == null ? null : new ImageSearchError(errorJson);
    }
}
