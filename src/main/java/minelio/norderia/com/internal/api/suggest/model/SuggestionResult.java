/*
 * Wraps either a SuggestionList or a SuggestionError in the shared Result type and converts it to
 * and from JSON.
 */
package minelio.norderia.com.internal.api.suggest.model;

import org.json.JSONException;
import org.json.JSONObject;

import minelio.norderia.com.internal.libs.response.Result;

public class SuggestionResult extends Result<SuggestionList, SuggestionError> {

    public SuggestionResult(SuggestionError suggestionError) {
        super(suggestionError, null);
    }

    public SuggestionResult(SuggestionList suggestionList) {
        super(suggestionList);
    }

    public void toJson(JSONObject jsonObject) throws JSONException {
        // status holds the success flag, and the list and the error go under success and error,
        // each written only when present.
        jsonObject.put("status", success);
        if (value != null) {
            JSONObject object = new JSONObject();
            value.toJson(object);
            jsonObject.put("success", object);
        }
        if (error != null) {
            JSONObject object = new JSONObject();
            error.toJson(object);
            jsonObject.put("error", object);
        }
    }

    /**
     * Reads back the same three keys toJson writes, so a result survives a round trip; an absent
     * object leaves the matching field null.
     */
    public SuggestionResult(JSONObject jsonObject) {
        success = jsonObject.optBoolean("status");
        JSONObject suggestionListObject = jsonObject.optJSONObject("success");
        value = suggestionListObject == null ? null : new SuggestionList(suggestionListObject);
        JSONObject suggestionErrorObject = jsonObject.optJSONObject("error");
        error = suggestionErrorObject == null ? null : new SuggestionError(suggestionErrorObject);
    }
}
