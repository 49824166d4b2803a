package minelio.norderia.com.internal.api.yt_api.impl.comment.media_comments.model;

import minelio.norderia.com.internal.libs.response.Result;

import org.json.JSONObject;

public class CommentsResponse extends Result<CommentsResult, CommentsError> {
    public CommentsResponse(JSONObject jsonObject) {
        // The flag comes from "status", while "success" holds the result object. Value and error
        // are each null when their object is missing.
        this.success = jsonObject.optBoolean("status");

        final JSONObject jsonObject1 = jsonObject.optJSONObject("success");
        this.value = jsonObject1 == null ? null : new CommentsResult(jsonObject1);

        final JSONObject jsonObject2 = jsonObject.optJSONObject("error");
        this.error = jsonObject2 == null ? null : new CommentsError(jsonObject2);
    }
}
