/*
 * Holds the input for DownloadTask, an item id and a download location, with a JSON round trip
 * over the "ieId" and "downloadLocation" keys.
 */
package minelio.norderia.com.internal.api.download.config;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemConfig {
    private String downloadLocation;
    private String ieId;

    public ItemConfig(String ieId, String downloadLocation) {
        this.downloadLocation = downloadLocation;
        this.ieId = ieId;
    }

    /**
     * Missing keys read as empty strings, so a config read from JSON never has null fields, unlike
     * one built with null arguments.
     */
    public ItemConfig(JSONObject object) {
        this.ieId = object.optString("ieId");
        this.downloadLocation = object.optString("downloadLocation");
    }

    public String getDownloadLocation() {
        return downloadLocation;
    }

    public String getIeId() {
        return ieId;
    }


    public void toJson(JSONObject object) throws JSONException {
        object.put("ieId", ieId);
        object.put("downloadLocation", downloadLocation);
    }
}
