/*
 * Carries the parameters of a playlist detail request, namely the playlist, a paging token and a
 * previous URL, and serializes them into a caller-supplied JSON object. The playlist is nested as
 * its own JSON object through MediaList.toJson, and the inherited restricted-mode override is
 * nested the same way when set.
 */
package minelio.norderia.com.internal.api.yt_api.impl.playlist.model;

import minelio.norderia.com.internal.api.yt_api.impl.base.BaseYTArgument;
import minelio.norderia.com.internal.model.MediaList;

import org.json.JSONException;
import org.json.JSONObject;

public class PlaylistDetailArgument extends BaseYTArgument {

    private MediaList mediaList;
    private String continuationData;
    private String previousUrl;

    public PlaylistDetailArgument(MediaList mediaList) {
        this.mediaList = mediaList;
    }

    public void setContinuationData(String continuationData) {
        this.continuationData = continuationData;
    }

    public void setPreviousUrl(String previousUrl) {
        this.previousUrl = previousUrl;
    }

    public void toJson(JSONObject json) throws JSONException {
        // A null playlist leaves the "mediaList" key out rather than writing an empty object.
        if (mediaList != null) {
            JSONObject mediaListJson = new JSONObject();
            mediaList.toJson(mediaListJson);
            json.put("mediaList", mediaListJson);
        }
        // put with a null value removes the key, so an unset token or previous URL is omitted from
        // the JSON.
        json.put("continuationData", continuationData);
        json.put("previousUrl", previousUrl);

        if (overrideRestrictedMode != null) {
            JSONObject overrideRestrictedModeObject = new JSONObject();
            overrideRestrictedMode.toJson(overrideRestrictedModeObject);
            json.put("overrideRestrictedMode", overrideRestrictedModeObject);
        }
    }
}
