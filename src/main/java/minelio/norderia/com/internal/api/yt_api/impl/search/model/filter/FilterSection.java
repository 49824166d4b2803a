/*
 * Reads a titled filter section from JSON into two lists: the groups under "filters", each of
 * which FilterGroup parses into its own options, and the options under "appliedFilters", parsed
 * directly as FilterOption. The two lists are built independently, so one can be null while the
 * other is filled.
 */
package minelio.norderia.com.internal.api.yt_api.impl.search.model.filter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FilterSection {

    private List<FilterGroup> filters;
    private String title;
    private List<FilterOption> appliedFilters;

    public FilterSection(){

    }

    public FilterSection(JSONObject raw) {
        title = raw.optString("title");
        JSONArray filtersArray = raw.optJSONArray("filters");

        // If "filters" is missing or is not an array, the list is left null rather than empty, so
        // callers must check for null.
        if(filtersArray != null){
            filters = new ArrayList<>();
            for(int i=0;i<filtersArray.length();i++){
                JSONObject filterRaw = filtersArray.optJSONObject(i);
                if(filterRaw != null){
                    filters.add(new FilterGroup(filterRaw));
                }
            }
        }

        JSONArray appliedArray = raw.optJSONArray("appliedFilters");
        if(appliedArray != null){
            appliedFilters = new ArrayList<>();
            for(int i=0;i<appliedArray.length();i++){
                JSONObject filterRaw = appliedArray.optJSONObject(i);
                // Entries that are not objects are skipped here as well, so the count can be lower
                // than the array length.
                if(filterRaw != null){
                    appliedFilters.add(new FilterOption(filterRaw));
                }
            }
        }
    }

    /**
     * Returns the stored list itself, so a caller's changes alter this section.
     */
    public List<FilterGroup> getFilters() {
        return filters;
    }

    public String getTitle() {
        return title;
    }

    public List<FilterOption> getAppliedFilters() {
        return appliedFilters;
    }
}
