/*
 * Builds a comments response from JSON. The "status" flag, false when absent, marks success. The
 * optional "success" and "error" objects become the value and the error, each left null when its
 * key holds no object.
 */
package minelio.norderia.com.internal.api.yt_api.impl.comment.media_comments.model;

import minelio.norderia.com.internal.libs.response.Result;

import org.json.JSONObject;

public class CommentsResponse extends Result<CommentsResult, CommentsError> {
    public CommentsResponse(JSONObject jsonObject) {
        this.success = jsonObject.optBoolean("status");

        final JSONObject successJson = jsonObject.optJSONObject("success");
        this.value = successJson == null ? null : new CommentsResult(successJson);

        final JSONObject errorJson = jsonObject.optJSONObject("error");
        this.error = errorJson == null ? null : new CommentsError(errorJson);
    }
}
