/*
 * Wraps either an ExportSuccess or an ExportErrorInfo in the shared Result type, and maps it to
 * JSON. In that JSON, "status" holds the success flag, while the "success" and "error" keys hold
 * the payload objects.
 */
package minelio.norderia.com.internal.api.subtitle.export.model;

import minelio.norderia.com.internal.libs.response.Result;

import org.json.JSONException;
import org.json.JSONObject;

public class ExportResult extends Result<ExportSuccess, ExportErrorInfo> {
    public ExportResult(ExportSuccess suceess) {
        super(suceess);
    }

    public ExportResult(ExportErrorInfo error) {
        super(error, null);
    }

    /**
     * The flag and payloads are read independently, so "status" alone decides success even when
     * neither payload key is present.
     */
    public ExportResult(JSONObject object) {
        this.success = object.optBoolean("status");
        JSONObject o = object.optJSONObject("success");
        this.value = o == null ? null : new ExportSuccess(o);
        o = object.optJSONObject("error");
        this.error = o == null ? null : new ExportErrorInfo(o);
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
