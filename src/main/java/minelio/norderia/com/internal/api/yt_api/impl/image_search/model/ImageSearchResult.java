/*
 * Parses one page of image search results into the list of hits and the token used to fetch the
 * next page. Setters let callers replace either value after parsing.
 */
package minelio.norderia.com.internal.api.yt_api.impl.image_search.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImageSearchResult {

    private List<ImageSearchImage> images;
    private String continuationData;

    public ImageSearchResult(JSONObject jsonObject) {
        JSONArray imagesArray = jsonObject.optJSONArray("images");
        // Without an "images" array the list stays null rather than empty, so callers of getImages
        // must handle null.
        if (imagesArray != null) {
            images = new ArrayList<>();

            for (int i = 0; i < imagesArray.length(); ++i) {
                JSONObject imageJson = imagesArray.optJSONObject(i);
                // Entries that are not JSON objects are skipped, so the list can be shorter than
                // the array: for [object, 5, object] it holds two images.
                if (imageJson != null) {
                    images.add(new ImageSearchImage(imageJson));
                }
            }
        }
        // A missing token reads as an empty string, not null.
        continuationData = jsonObject.optString("continuationData");
    }

    public List<ImageSearchImage> getImages() {
        return images;
    }

    public void setImages(List<ImageSearchImage> images) {
        this.images = images;
    }

    public String getContinuationData() {
        return continuationData;
    }

    public void setContinuationData(String continuationData) {
        this.continuationData = continuationData;
    }
}
