/*
 * Holds one image search hit as a thumbnail address and a high-resolution address read from JSON,
 * and picks which of the two to show.
 */
package minelio.norderia.com.internal.api.yt_api.impl.image_search.model;

import org.json.JSONObject;

public class ImageSearchImage {

    private String thumbUrl;
    private String highResUrl;

    public ImageSearchImage() {
    }

    public ImageSearchImage(JSONObject jsonObject) {
        thumbUrl = jsonObject.optString("thumbUrl");
        highResUrl = jsonObject.optString("highResUrl");
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getHighResUrl() {
        return highResUrl;
    }

    // The full image, or the thumbnail when no full image is known.
    public String getUrl() {
        // optString stores an empty string for a missing key, so the length check, not only the
        // null check, sends a hit without "highResUrl" to its thumbnail.
        return highResUrl != null && highResUrl.length() > 0 ? highResUrl : thumbUrl;
    }
}
