/*
 * Holds a numeric error code read from the "code" key of an error object; a missing or non-numeric
 * value gives 0.
 */
package minelio.norderia.com.internal.api.yt_api.impl.comment.media_comments.model;

import org.json.JSONObject;

public class CommentsError {
    private int code;

    public CommentsError(int code) {
        this.code = code;
    }

    public CommentsError(JSONObject jsonObject) {
        this.code = jsonObject.optInt("code");
    }

    public int getCode() {
        return code;
    }
}
