/*
 * Holds the parsed success payload of a channel-details request: the uploader, two banner image
 * urls and the channel's tabs, with each tab parsed by ChannelTab. It is filled only from JSON and
 * is not Parcelable.
 */
package minelio.norderia.com.internal.api.yt_api.impl.channel_details.model;

import minelio.norderia.com.internal.api.yt_api.impl.channel_details.model.tab.ChannelTab;
import minelio.norderia.com.internal.model.Uploader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChannelDetails {
    private Uploader uploader;
    private String bannerImage;
    private String bannerImageHD;
    private List<ChannelTab> tabs;

    public ChannelDetails() {
    }

    public ChannelDetails(JSONObject jsonObject) {
        JSONObject uploaderJson = jsonObject.optJSONObject("uploader");
        this.uploader = uploaderJson == null ? null : new Uploader(uploaderJson);
        // Missing banner keys give empty strings, not null, so callers must test for emptiness.
        this.bannerImage = jsonObject.optString("bannerImage");
        this.bannerImageHD = jsonObject.optString("bannerImageHD");
        JSONArray tabsJson = jsonObject.optJSONArray("tabs");
        if(tabsJson != null) {
            this.tabs = new ArrayList<>();
            // Non-object entries in "tabs" are dropped. Without a "tabs" array, getTabs returns
            // null.
            for(int i = 0; i < tabsJson.length(); i ++) {
                JSONObject elementJson = tabsJson.optJSONObject(i);
                if(elementJson != null) {
                    this.tabs.add(new ChannelTab(elementJson));
                }
            }
        }
    }

    public Uploader getUploader() {
        return uploader;
    }


    public String getBannerImage() {
        return bannerImage;
    }

    public List<ChannelTab> getTabs() {
        return tabs;
    }
}
