/*
 * One entry of a fetched feed. It may carry a section, a section item, a hero section item, a
 * subscribed-channels block and a message, plus an int type tag. It moves two ways. fillJson and
 * the JSON constructor convert it to and from JSON, using the same key for each field.
 * writeToParcel and the Parcel constructor pass it across Android processes or bundles, writing
 * and reading the fields in one fixed order that both sides must keep.
 */
package minelio.norderia.com.internal.api.yt_api.impl.feeds.model.result;

import android.os.Parcel;
import android.os.Parcelable;

import minelio.norderia.com.internal.model.Section;
import minelio.norderia.com.internal.model.SectionItem;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedItem implements Parcelable{
  private Section section;
  private SectionItem sectionItem;
  private SectionItem heroSectionItem;
  private SubscribedChannelsState subscribedChannelsState;
  private String message;
  /**
   * 1 for entries built from a Section. From JSON it is whatever "type" holds, or 0 when that key
   * is absent.
   */
  private int type;

  /**
   * Only the section is set; message stays null, so fillJson omits the "message" key.
   */
  public FeedItem(Section section){
    this.section = section;
    this.type = 1;
  }

  /**
   * Each nested object is built only when its key holds a JSON object, and is otherwise left null.
   */
  public FeedItem(JSONObject json){
    JSONObject sectionJsonObject = json.optJSONObject("section");
    section = sectionJsonObject == null ? null : new Section(sectionJsonObject);
    JSONObject sectionItemJsonObject = json.optJSONObject("sectionItem");
    sectionItem = sectionItemJsonObject == null ? null : new SectionItem(sectionItemJsonObject);
    JSONObject heroSectionItemJsonObject = json.optJSONObject("heroSectionItem");
    heroSectionItem = heroSectionItemJsonObject != null ? new SectionItem(heroSectionItemJsonObject) : null;
    JSONObject subscribedChannelsStateJsonObject = json.optJSONObject("subscribedChannelsState");
    subscribedChannelsState = subscribedChannelsStateJsonObject != null ? new SubscribedChannelsState(subscribedChannelsStateJsonObject) : null;
    // optString gives "" when "message" is missing, so a null message comes back as "" after a
    // JSON round trip.
    message = json.optString("message");
    type = json.optInt("type");
  }

  public Section getSection() {
    return section;
  }

  public SectionItem getSectionItem() {
    return sectionItem;
  }

  /**
   * Returns the message field.
   */
  public String getSuggestions() {
    return message;
  }

  /**
   * Returns the hero section item.
   */
  public SectionItem getAltSectionItem() {
    return heroSectionItem;
  }

  /**
   * Returns the subscribed-channels block.
   */
  public SubscribedChannelsState getSubscriptions() {
    return subscribedChannelsState;
  }

  public int getType() {
    return type;
  }

  /**
   * Null nested objects are skipped. message and type are always put, but put drops the key when
   * message is null.
   */
  public void fillJson(JSONObject json) throws JSONException {
    if(section != null){
      JSONObject sectionJsonObject = new JSONObject();
      section.toJson(sectionJsonObject);
      json.put("section", sectionJsonObject);
    }

    if(sectionItem != null){
      JSONObject sectionItemJsonObject = new JSONObject();
      sectionItem.toJson(sectionItemJsonObject);
      json.put("sectionItem", sectionItemJsonObject);
    }

    if(heroSectionItem != null){
      JSONObject heroSectionItemJsonObject = new JSONObject();
      heroSectionItem.toJson(heroSectionItemJsonObject);
      json.put("heroSectionItem", heroSectionItemJsonObject);
    }

    if(subscribedChannelsState != null){
      JSONObject subscribedChannelsStateJsonObject = new JSONObject();
      subscribedChannelsState.toJson(subscribedChannelsStateJsonObject);
      json.put("subscribedChannelsState", subscribedChannelsStateJsonObject);
    }

    json.put("message", message);
    json.put("type", type);


  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The write order must match the read order in the Parcel constructor. writeParcelable records
    // null fields so that they read back as null.
    dest.writeParcelable(this.section, flags);
    dest.writeParcelable(this.sectionItem, flags);
    dest.writeParcelable(this.heroSectionItem, flags);
    dest.writeParcelable(this.subscribedChannelsState, flags);
    dest.writeString(this.message);
    dest.writeInt(this.type);
  }

  /**
   * Reads the fields in the same order writeToParcel wrote them. Each nested class loader is given
   * so its CREATOR can be found.
   */
  protected FeedItem(Parcel in) {
    this.section = in.readParcelable(Section.class.getClassLoader());
    this.sectionItem = in.readParcelable(SectionItem.class.getClassLoader());
    this.heroSectionItem = in.readParcelable(SectionItem.class.getClassLoader());
    this.subscribedChannelsState = in.readParcelable(SubscribedChannelsState.class.getClassLoader());
    this.message = in.readString();
    this.type = in.readInt();
  }

  /**
   * Android uses this to rebuild instances and arrays from a Parcel.
   */
  public static final Parcelable.Creator<FeedItem> CREATOR = new Parcelable.Creator<FeedItem>() {
    @Override
    public FeedItem createFromParcel(Parcel source) {
      return new FeedItem(source);
    }

    @Override
    public FeedItem[] newArray(int size) {
      return new FeedItem[size];
    }
  };
}
