/*
 * Holds a channel's about data: a description, three StringKeyValue stats and a list of external
 * links. It is built either from a JSON object or from a Parcel. writeToParcel writes the fields
 * in the same order the Parcel constructor reads them, so the two must change together. Nested
 * objects missing from the JSON stay null rather than becoming empty.
 */
package minelio.norderia.com.internal.api.yt_api.impl.channel_details.model;

import android.os.Parcel;
import android.os.Parcelable;

import minelio.norderia.com.internal.api.yt_api.impl.channel_details.model.tab.ChannelAboutLink;
import minelio.norderia.com.internal.model.StringKeyValue;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChannelAbout implements Parcelable {
    private String description;
    private StringKeyValue viewCount;
    private StringKeyValue subscribersCount;
    private StringKeyValue joinedData;
    /**
     * Null when the JSON has no "externalLinks" array. An array that is present but holds no
     * objects gives an empty list.
     */
    private List<ChannelAboutLink> externalLinks;

    public ChannelAbout() {
    }

    public ChannelAbout(JSONObject jsonObject) {
        // The JSON key is "about", not "description". A missing key gives an empty string.
        this.description = jsonObject.optString("about");
        JSONObject viewCountJson = jsonObject.optJSONObject("viewCount");
        this.viewCount = viewCountJson == null ? null : new StringKeyValue(viewCountJson);
        JSONObject subscribersCountJson = jsonObject.optJSONObject("subscribersCount");
        this.subscribersCount = subscribersCountJson == null ? null : new StringKeyValue(subscribersCountJson);
        JSONObject joinedDataJson = jsonObject.optJSONObject("joinedData");
        this.joinedData = joinedDataJson == null ? null : new StringKeyValue(joinedDataJson);
        JSONArray jsonArray = jsonObject.optJSONArray("externalLinks");
        if(jsonArray != null) {
            this.externalLinks = new ArrayList<>();
            // Entries that are not JSON objects, such as strings or nulls, are skipped, so the
            // list can be shorter than the array.
            for(int i = 0; i < jsonArray.length(); i ++) {
                JSONObject itemJson = jsonArray.optJSONObject(i);
                if(itemJson != null) {
                    this.externalLinks.add(new ChannelAboutLink(itemJson));
                }
            }
        }
    }

    public String getDescription() {
        return description;
    }

    public StringKeyValue getViewCount() {
        return viewCount;
    }

    public StringKeyValue getSubscribersCount() {
        return subscribersCount;
    }

    public StringKeyValue getJoinedData() {
        return joinedData;
    }

    public List<ChannelAboutLink> getExternalLinks() {
        return externalLinks;
    }

    protected ChannelAbout(Parcel in) {
        this.description = in.readString();
        this.viewCount = in.readParcelable(StringKeyValue.class.getClassLoader());
        this.subscribersCount = in.readParcelable(StringKeyValue.class.getClassLoader());
        this.joinedData = in.readParcelable(StringKeyValue.class.getClassLoader());
        // A null list written by writeTypedList comes back as null here, so the JSON case with no
        // links survives a Parcel round trip.
        this.externalLinks = in.createTypedArrayList(ChannelAboutLink.CREATOR);
    }

    public static final Creator<ChannelAbout> CREATOR = new Creator<ChannelAbout>() {
        @Override
        public ChannelAbout createFromParcel(Parcel source) {
            return new ChannelAbout(source);
        }

        @Override
        public ChannelAbout[] newArray(int size) {
            return new ChannelAbout[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor: description, then the three counts,
        // then the links.
        dest.writeString(this.description);
        dest.writeParcelable(this.viewCount, flags);
        dest.writeParcelable(this.subscribersCount, flags);
        dest.writeParcelable(this.joinedData, flags);
        dest.writeTypedList(this.externalLinks);
    }
}
