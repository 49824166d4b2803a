/*
 * Marks a successful subtitle export and carries no data, so its JSON form is an empty object.
 */
package minelio.norderia.com.internal.api.subtitle.export.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ExportSuccess {
    public ExportSuccess() {

    }

    public ExportSuccess(JSONObject object) {

    }

    public void toJson(JSONObject object) throws JSONException {
    }
}
