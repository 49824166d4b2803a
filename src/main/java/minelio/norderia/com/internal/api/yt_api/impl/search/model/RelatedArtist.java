/*
 * Parses one related-artist entry from search data: an int type, display text, image link, search
 * query and an optional artist profile. Getters exist only for the text, image link and query.
 */
package minelio.norderia.com.internal.api.yt_api.impl.search.model;

import minelio.norderia.com.internal.model.Uploader;

import org.json.JSONObject;

public class RelatedArtist {
    private int type;
    private Uploader artist;
    private String text;
    private String imageLink;
    private String query;

    public RelatedArtist(JSONObject relatedArtistJson) {
        // Missing keys become 0 for type and empty strings for the text fields. A missing "artist"
        // object leaves artist null.
        type = relatedArtistJson.optInt("type");

        text = relatedArtistJson.optString("text");
        imageLink = relatedArtistJson.optString("imageLink");
        query = relatedArtistJson.optString("query");

        JSONObject artistJson = relatedArtistJson.optJSONObject("artist");
        artist = artistJson == null ? null : new Uploader(artistJson);

    }

    public String getText() {
        return text;
    }

    public String getImageLink() {
        return imageLink;
    }

    public String getQuery() {
        return query;
    }
}
