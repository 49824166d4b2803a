/*
 * Holds the selected language and the list of languages to choose from, each a StringKeyValue
 * pairing a code with a display name, and converts both to and from JSON. setAvailableLanguages
 * also refreshes the selected language's display name from the new list, so the selection has to
 * be set first for that to happen. equals and hashCode cover both fields.
 */
package minelio.norderia.com.internal.api.yt_api.account;

import minelio.norderia.com.internal.model.StringKeyValue;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YtLanguageInfo {
    private StringKeyValue selectedLanguage;
    private List<StringKeyValue> availableLanguages;

    public YtLanguageInfo(JSONObject jsonObject) {
        JSONObject stringKeyValueJson = jsonObject.optJSONObject("selectedLanguage");
        selectedLanguage = stringKeyValueJson == null ? null : new StringKeyValue(stringKeyValueJson);
        JSONArray array = jsonObject.optJSONArray("availableLanguages");
        // A missing array leaves availableLanguages null rather than empty, and entries that are
        // not JSON objects are skipped.
        if (array != null) {
            availableLanguages = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                if (object != null) {
                    availableLanguages.add(new StringKeyValue(object));
                }
            }
        }
    }

    public YtLanguageInfo() {

    }

    public StringKeyValue getSelected() {
        return selectedLanguage;
    }

    public void setSelected(StringKeyValue selectedLanguage) {
        this.selectedLanguage = selectedLanguage;
    }

    /**
     * Returns the stored list itself, which may be null.
     */
    public List<StringKeyValue> getLanguages() {
        return availableLanguages;
    }

    public void setAvailableLanguages(List<StringKeyValue> availableLanguages) {
        this.availableLanguages = availableLanguages;
        // Take the display name of the selected language from the available list
        if (this.availableLanguages != null && this.selectedLanguage != null) {
            // Example: selected ("de","Deutsch") with list [("en","English"),("de","German")]
            // changes the selection's value to German. The selected object is changed in place, so
            // whoever passed it to setSelected sees the new name. Keys are compared exactly, and
            // if a key appears twice the last match wins.
            for (StringKeyValue language : availableLanguages) {
                if (language.getKey().equals(selectedLanguage.getKey())) {
                    selectedLanguage.setValue(language.getValue());
                }
            }
        }
    }

    public void toJson(JSONObject jsonObject) throws JSONException {
        // Null fields are left out of the object, and the JSON constructor restores them as null.
        if (selectedLanguage != null) {
            JSONObject object = new JSONObject();
            selectedLanguage.toJson(object);
            jsonObject.put("selectedLanguage", object);
        }
        if (availableLanguages != null) {
            JSONArray array = new JSONArray();
            for (StringKeyValue stringKeyValue : availableLanguages) {
                JSONObject object = new JSONObject();
                stringKeyValue.toJson(object);
                array.put(object);
            }
            jsonObject.put("availableLanguages", array);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        YtLanguageInfo that = (YtLanguageInfo) o;

        if (selectedLanguage != null ? !selectedLanguage.equals(that.selectedLanguage) : that.selectedLanguage != null)
            return false;
        // List equality is order-sensitive, so the same languages in another order make two infos
        // unequal.
        return availableLanguages != null ? availableLanguages.equals(that.availableLanguages) : that.availableLanguages == null;
    }

    @Override
    public int hashCode() {
        int result = selectedLanguage != null ? selectedLanguage.hashCode() : 0;
        result = 31 * result + (availableLanguages != null ? availableLanguages.hashCode() : 0);
        return result;
    }
}
