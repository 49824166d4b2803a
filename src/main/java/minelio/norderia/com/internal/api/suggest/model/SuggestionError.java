/*
 * Carries a numeric failure code for a suggestion request and round-trips it through JSON under
 * the error key.
 */
package minelio.norderia.com.internal.api.suggest.model;

import org.json.JSONException;
import org.json.JSONObject;

public class SuggestionError {

    private int code;

    public SuggestionError(int code) {
        this.code = code;
    }

    public void toJson(JSONObject jsonObject) throws JSONException {
        jsonObject.put("error", code);
    }

    public SuggestionError(JSONObject jsonObject) {
        // A missing error key reads back as 0.
        code = jsonObject.optInt("error");
    }
}
