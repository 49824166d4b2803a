/*
 * Holds one parsed search page: an optional spelling correction, an optional artist block, the
 * normal result sections, the continuation token and previous URL for the next page, the filter
 * options, and the mode read from the JSON. The setters let callers replace the results, filters
 * and paging values after parsing. It is not Parcelable.
 */
package minelio.norderia.com.internal.api.yt_api.impl.search.model;

import minelio.norderia.com.internal.api.yt_api.impl.search.model.filter.FilterSection;
import minelio.norderia.com.internal.model.SectionItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchResult {

    private String correction;
    private ArtistInfo artistInfo;
    private List<SectionItem> normalResults;
    private String continuationData;
    private FilterSection filters;
    private String previousUrl;
    private int mode;

    public SearchResult(JSONObject resultsJson) {
        // Through optString, correction, continuationData and previousUrl become empty strings,
        // never null, when their keys are missing.
        correction = resultsJson.optString("correction");

        JSONObject artistInfoJson = resultsJson.optJSONObject("artistInfo");
        artistInfo = artistInfoJson == null ? null : new ArtistInfo(artistInfoJson);

        // normalResults stays null when the array is missing, and entries that are not JSON
        // objects are skipped.
        JSONArray normalResultsJson = resultsJson.optJSONArray("normalResults");

        if (normalResultsJson != null) {
            normalResults = new ArrayList<>();
            for (int i = 0; i < normalResultsJson.length(); i++) {
                JSONObject resultJson = normalResultsJson.optJSONObject(i);
                if (resultJson != null)
                    normalResults.add(new SectionItem(resultJson));
            }
        }

        continuationData = resultsJson.optString("continuationData");

        JSONObject filtersDataJson = resultsJson.optJSONObject("filtersData");
        // filters stays null without "filtersData", and mode falls back to 0 through optInt.
        filters = filtersDataJson != null ? new FilterSection(filtersDataJson) : null;
        previousUrl = resultsJson.optString("previousUrl");
        mode = resultsJson.optInt("mode");
    }

    public ArtistInfo getArtistInfo() {
        return artistInfo;
    }

    public List<SectionItem> getNormalResults() {
        return normalResults;
    }

    public void setNormalResults(List<SectionItem> normalResults) {
        this.normalResults = normalResults;
    }

    public int getMode() {
        return mode;
    }

    public String getContinuationData() {
        return continuationData;
    }

    public void setContinuationData(String continuationData) {
        this.continuationData = continuationData;
    }

    public FilterSection getFilters() {
        return filters;
    }

    public void setFilters(FilterSection filters) {
        this.filters = filters;
    }

    public String getPreviousUrl() {
        return previousUrl;
    }

    public void setPreviousUrl(String previousUrl) {
        this.previousUrl = previousUrl;
    }
}
