/*
 * Holds one entry inside a channel tab, which may carry a section, a section item, a hero media
 * wrapper, a feed media wrapper, about data, a message string and an int type. Each nested object
 * is parsed only when its key holds a JSON object, and is null otherwise. The Parcel form writes
 * the five nested objects, then message, then type. The Parcel constructor reads them back in that
 * exact order.
 */
package minelio.norderia.com.internal.api.yt_api.impl.channel_details.model.tab;

import android.os.Parcel;
import android.os.Parcelable;

import minelio.norderia.com.internal.api.yt_api.impl.channel_details.model.ChannelAbout;
import minelio.norderia.com.internal.model.Media;
import minelio.norderia.com.internal.model.MediaWithOptionsWrapper;
import minelio.norderia.com.internal.model.Section;
import minelio.norderia.com.internal.model.SectionItem;

import org.json.JSONObject;

public class ChannelTabItem implements Parcelable {
    private Section section;
    private SectionItem sectionItem;
    private MediaWithOptionsWrapper heroMediaWrapper;
    private ChannelAbout about;
    /**
     * Read with optInt, so a missing or non-numeric "type" gives 0.
     */
    private int type;
    private MediaWithOptionsWrapper feedMediaWrapper;
    /**
     * Empty string, not null, when "message" is missing.
     */
    private String message;

    public ChannelTabItem(JSONObject jsonObject) {
        JSONObject sectionJson = jsonObject.optJSONObject("section");
        this.section = sectionJson == null ? null : new Section(sectionJson);
        JSONObject sectionItemJson = jsonObject.optJSONObject("sectionItem");
        this.sectionItem = sectionItemJson == null ? null : new SectionItem(sectionItemJson);
        JSONObject heroMediaJson = jsonObject.optJSONObject("heroMediaWrapper");
        this.heroMediaWrapper = heroMediaJson == null ? null : new MediaWithOptionsWrapper(heroMediaJson);
        JSONObject feedMediaJSON = jsonObject.optJSONObject("feedMediaWrapper");
        // Hero media and feed media use the same wrapper type and differ only in the JSON key they
        // come from.
        this.feedMediaWrapper = feedMediaJSON == null ? null : new MediaWithOptionsWrapper(feedMediaJSON);
        JSONObject aboutJson = jsonObject.optJSONObject("about");
        this.about = aboutJson == null ? null : new ChannelAbout(aboutJson);
        this.message = jsonObject.optString("message");
        this.type = jsonObject.optInt("type");
    }

    public Section getSection() {
        return section;
    }

    public SectionItem getSectionItem() {
        return sectionItem;
    }

    public MediaWithOptionsWrapper getHeroMediaWrapper() {
        return heroMediaWrapper;
    }

    public ChannelAbout getAbout() {
        return about;
    }

    public int getType() {
        return type;
    }

    public MediaWithOptionsWrapper getFeedMediaWrapper() {
        return feedMediaWrapper;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each writeParcelable call stores the object's class name before its data. A null field
        // therefore round-trips as null, and the reader needs a class loader that can find that
        // class.
        dest.writeParcelable(this.section, flags);
        dest.writeParcelable(this.sectionItem, flags);
        dest.writeParcelable(this.heroMediaWrapper, flags);
        dest.writeParcelable(this.about, flags);
        dest.writeParcelable(this.feedMediaWrapper, flags);
        dest.writeString(this.message);
        // type is written last and must be read last. Adding a field to one method but not the
        // other shifts every later read.
        dest.writeInt(this.type);
    }

    protected ChannelTabItem(Parcel in) {
        this.section = in.readParcelable(Section.class.getClassLoader());
        this.sectionItem = in.readParcelable(SectionItem.class.getClassLoader());
        this.heroMediaWrapper = in.readParcelable(Media.class.getClassLoader());
        this.about = in.readParcelable(ChannelAbout.class.getClassLoader());
        this.feedMediaWrapper = in.readParcelable(MediaWithOptionsWrapper.class.getClassLoader());
        this.message = in.readString();
        this.type = in.readInt();
    }

    public static final Creator<ChannelTabItem> CREATOR = new Creator<ChannelTabItem>() {
        @Override
        public ChannelTabItem createFromParcel(Parcel source) {
            return new ChannelTabItem(source);
        }

        @Override
        public ChannelTabItem[] newArray(int size) {
            return new ChannelTabItem[size];
        }
    };

}
