/*
 * Bundles the search text, the web flag and the language code that SuggestionTask turns into
 * request parameters, with conversion to and from JSON.
 */
package minelio.norderia.com.internal.api.suggest.model;

import org.json.JSONException;
import org.json.JSONObject;

public class SuggestionQuery {
    private String query;
    private boolean forWeb;
    private String languageCode;

    public SuggestionQuery(String query, boolean forWeb, String languageCode) {
        this.query = query;
        this.forWeb = forWeb;
        this.languageCode = languageCode;
    }

    public String getQuery() {
        return query;
    }

    public boolean isForWeb() {
        return forWeb;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public void toJson(JSONObject jsonObject) throws JSONException {
        jsonObject.put("query", query);
        jsonObject.put("forWeb", forWeb);
        jsonObject.put("languageCode", languageCode);
    }

    public SuggestionQuery(JSONObject jsonObject) {
        // Missing keys read back as empty strings and false; JSONObject.put drops a null value, so
        // a null query or language code returns as an empty string rather than null.
        query = jsonObject.optString("query");
        forWeb = jsonObject.optBoolean("forWeb");
        languageCode = jsonObject.optString("languageCode");
    }
}
