/*
 * Holds the request parameters for a search. The mode is fixed at construction, while the keyword,
 * filter data, continuation token and previous URL are set through setters. toJson writes them
 * into a caller-supplied object together with the inherited restricted-mode override. Unlike
 * RelatedMediasArgument, it is not Parcelable.
 */
package minelio.norderia.com.internal.api.yt_api.impl.search.model;

import minelio.norderia.com.internal.api.yt_api.impl.base.BaseYTArgument;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchArgument extends BaseYTArgument {
    private String keyword;
    private String filterData;
    private String continuationData;
    private String previousUrl;
    private int mode;

    public SearchArgument(int mode) {
        this.mode = mode;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setFilterData(String filterData) {
        this.filterData = filterData;
    }

    public void setContinuationData(String continuationData) {
        this.continuationData = continuationData;
    }

    public void setPreviousUrl(String previousUrl) {
        this.previousUrl = previousUrl;
    }

    /**
     * Null string fields are dropped by JSONObject.put rather than written as JSON null. mode is
     * always written because it is a primitive int.
     */
    public void toJson(JSONObject argumentRootJson) throws JSONException {
        argumentRootJson.put("keyword", keyword);
        argumentRootJson.put("filterData", filterData);
        argumentRootJson.put("continuationData", continuationData);
        argumentRootJson.put("previousUrl", previousUrl);
        argumentRootJson.put("mode", mode);

        if (overrideRestrictedMode != null) {
            JSONObject overrideJson = new JSONObject();
            overrideRestrictedMode.toJson(overrideJson);
            argumentRootJson.put("overrideRestrictedMode", overrideJson);
        }
    }

}
