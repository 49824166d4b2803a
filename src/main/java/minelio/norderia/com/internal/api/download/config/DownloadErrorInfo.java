/*
 * Carries a download error as a single integer code under the "error" key; a missing or
 * non-numeric key reads back as 0.
 */
package minelio.norderia.com.internal.api.download.config;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadErrorInfo {
    private int code;

    public DownloadErrorInfo(int code) {
        this.code = code;
    }

    public DownloadErrorInfo(JSONObject object) {
        this.code = object.optInt("error");
    }

    public void toJson(JSONObject object) throws JSONException {
        object.put("error", code);
    }
}
