/*
 * Holds the selected region and the list of region choices as StringKeyValue entries, and converts
 * them to and from JSON under selectedRegion and availableRegions. There is no setter for the
 * choices, so the list is filled only by the JSON constructor and stays null otherwise. equals and
 * hashCode cover both fields.
 */
package minelio.norderia.com.internal.api.yt_api.account;

import minelio.norderia.com.internal.model.StringKeyValue;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YtRegionInfo {
    private StringKeyValue selectedRegion;
    private List<StringKeyValue> availableRegions;

    public YtRegionInfo(JSONObject jsonObject) {
        JSONObject selectedRegionJson = jsonObject.optJSONObject("selectedRegion");
        selectedRegion = selectedRegionJson == null ? null : new StringKeyValue(selectedRegionJson);

        JSONArray array = jsonObject.optJSONArray("availableRegions");
        // Without the array key the list stays null; entries that are not objects are skipped, so
        // the list can be shorter than the stored array.
        if (array != null) {
            availableRegions = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                if (object != null) {
                    availableRegions.add(new StringKeyValue(object));
                }
            }
        }
    }

    public YtRegionInfo() {

    }

    public StringKeyValue getSelected() {
        return selectedRegion;
    }

    public void setSelected(StringKeyValue selectedRegion) {
        this.selectedRegion = selectedRegion;
    }

    /**
     * Returns the stored list itself, or null when none was loaded.
     */
    public List<StringKeyValue> getOptions() {
        return availableRegions;
    }

    public void toJson(JSONObject jsonObject) throws JSONException {
        if (selectedRegion != null) {
            JSONObject object = new JSONObject();
            selectedRegion.toJson(object);
            jsonObject.put("selectedRegion", object);
        }
        if (availableRegions != null) {
            JSONArray array = new JSONArray();
            for (StringKeyValue stringKeyValue : availableRegions) {
                JSONObject object = new JSONObject();
                stringKeyValue.toJson(object);
                array.put(object);
            }
            jsonObject.put("availableRegions", array);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        YtRegionInfo that = (YtRegionInfo) o;

        if (selectedRegion != null ? !selectedRegion.equals(that.selectedRegion) : that.selectedRegion != null)
            return false;
        // List.equals makes the comparison order-sensitive, and a null list only equals another
        // null list.
        return availableRegions != null ? availableRegions.equals(that.availableRegions) : that.availableRegions == null;
    }

    @Override
    public int hashCode() {
        int result = selectedRegion != null ? selectedRegion.hashCode() : 0;
        result = 31 * result + (availableRegions != null ? availableRegions.hashCode() : 0);
        return result;
    }
}
