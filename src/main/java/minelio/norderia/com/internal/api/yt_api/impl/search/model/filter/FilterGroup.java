/*
 * Builds a titled group of filter options from a JSON object, turning each object in its
 * "filterOptions" array into a FilterOption. The no-argument constructor leaves both fields null.
 */
package minelio.norderia.com.internal.api.yt_api.impl.search.model.filter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FilterGroup {


    private String title;
    private List<FilterOption> filterOptions;


    public FilterGroup(){

    }

    public FilterGroup(JSONObject raw) {
        title = raw.optString("title");
        JSONArray jsonArray = raw.optJSONArray("filterOptions");
        // If "filterOptions" is missing or is not an array, the list stays null rather than empty.
        if(jsonArray != null){
            filterOptions = new ArrayList<>();
            for(int i =0;i<jsonArray.length();i++){
                JSONObject filterRaw = jsonArray.optJSONObject(i);
                // Entries that are not objects are skipped, so [{...}, 7, {...}] yields two
                // options, and list positions can differ from the array's.
                if(filterRaw != null){
                    filterOptions.add(new FilterOption(filterRaw));
                }
            }
        }
    }

    public String getTitle() {
        return title;
    }

    public List<FilterOption> getFilterOptions() {
        return filterOptions;
    }
}
