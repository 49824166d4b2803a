/*
 * Wraps either a DownloadConfig on success or a DownloadErrorInfo on failure in the shared Result
 * type, and maps it to JSON. In that JSON, "status" holds the success flag, while the "success"
 * and "error" keys hold the payload objects.
 */
package minelio.norderia.com.internal.api.download.config;

import minelio.norderia.com.internal.libs.response.Result;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadResult extends Result<DownloadConfig, DownloadErrorInfo> {
    public DownloadResult(DownloadConfig config) {
        super(config);
    }

    public DownloadResult(DownloadErrorInfo error) {
        super(error, null);
    }

    /**
     * The flag and both payloads are read independently, so a status of true with no "success"
     * object still yields a null value.
     */
    public DownloadResult(JSONObject object) {
        this.success = object.optBoolean("status");
        JSONObject o = object.optJSONObject("success");
        this.value = o == null ? null : new DownloadConfig(o);
        o = object.optJSONObject("error");
        this.error = o == null ? null : new DownloadErrorInfo(o);
    }

    public void toJson(JSONObject object) throws JSONException {
        object.put("status", success);
        if(value != null) {
            JSONObject o = new JSONObject();
            value.toJson(o);
            object.put("success", o);
        }
        if(error != null) {
            JSONObject o = new JSONObject();
            error.toJson(o);
            object.put("error", o);
        }
    }
}
