/*
 * Holds the list of suggestion strings and converts it to and from a JSON object under the
 * suggestions key.
 */
package minelio.norderia.com.internal.api.suggest.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SuggestionList {
    private List<String> suggestions;

    public SuggestionList(List<String> suggestions) {
        // Keeps the caller's list itself, so later changes to that list show through
        // getSuggestions.
        this.suggestions = suggestions;
    }

    public List<String> getSuggestions() {
        return suggestions;
    }

    public void toJson(JSONObject jsonObject) throws JSONException {
        // A null list writes no key, and the JSON constructor then leaves the list null, so null
        // survives a round trip and an empty list comes back empty.
        if (suggestions != null) {
            JSONArray array = new JSONArray();
            for (String suggestion : suggestions) {
                array.put(suggestion);
            }
            jsonObject.put("suggestions", array);
        }
    }

    public SuggestionList(JSONObject jsonObject) {
        JSONArray array = jsonObject.optJSONArray("suggestions");
        if (array != null) {
            suggestions = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                suggestions.add(array.optString(i));
            }
        }
    }
}
