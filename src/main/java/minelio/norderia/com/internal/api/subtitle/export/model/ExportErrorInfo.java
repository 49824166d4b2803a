/*
 * Carries a subtitle export failure as one integer code under the "error" key. SubtitleExportTask
 * only ever passes 1, and a missing key reads back as 0.
 */
package minelio.norderia.com.internal.api.subtitle.export.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ExportErrorInfo {
    private int code;

    public ExportErrorInfo(int code) {
        this.code = code;
    }

    public ExportErrorInfo(JSONObject object) {
        this.code = object.optInt("error");
    }

    public void toJson(JSONObject object) throws JSONException {
        object.put("error", code);
    }
}
