/*
 * Reads the home-tab channel list from the "uploaders" array of a JSON object and writes it back
 * under the same key. Uploaders are kept in array order, and each one reads and writes its own
 * fields through Uploader, so a parsed result written with toJson gives one object for each entry
 * that was kept.
 */
package minelio.norderia.com.internal.api.yt_api.impl.home_feed_channels.model;

import minelio.norderia.com.internal.model.Uploader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The channels shown as home tabs, read from the "uploaders" array. A missing array gives an
 * empty list; entries that are not objects are skipped.
 */
public class HomeFeedChannelsResult {
    private List<Uploader> uploaders = new ArrayList<>();

    public HomeFeedChannelsResult(JSONObject jsonObject) {
        JSONArray array = jsonObject.optJSONArray("uploaders");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // optJSONObject gives null for an entry that is not an object, so ["x", {...}]
                // yields one uploader.
                JSONObject uploaderJson = array.optJSONObject(i);
                if (uploaderJson != null) {
                    uploaders.add(new Uploader(uploaderJson));
                }
            }
        }
    }

    /**
     * Returns the list field itself, so changes made through it show up in a later toJson.
     */
    public List<Uploader> getUploaders() {
        return uploaders;
    }

    public void toJson(JSONObject jsonObject) throws JSONException {
        JSONArray array = new JSONArray();
        for (Uploader uploader : uploaders) {
            JSONObject uploaderJson = new JSONObject();
            uploader.toJson(uploaderJson);
            array.put(uploaderJson);
        }
        // put replaces any "uploaders" value the target object already holds.
        jsonObject.put("uploaders", array);
    }
}
