/*
 * Successful feed fetch payload: a list of FeedItem plus two paging strings, previousUrl and
 * continuationData. It is built from JSON or a Parcel, or directly from a list. It is Parcelable
 * but has no JSON writer.
 */
package minelio.norderia.com.internal.api.yt_api.impl.feeds.model.result;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedItemsFetchResult implements Parcelable{
  private List<FeedItem> feedItems;
  private String previousUrl;
  private String continuationData;

  /**
   * Only the list is set, and both paging strings stay null.
   */
  public FeedItemsFetchResult(List<FeedItem> feedItems){
    this.feedItems = feedItems;
  }

  /**
   * For example, a "feedItems" array [{...}, 5, {...}] yields two items, because entries that are
   * not objects are skipped. Without the array, feedItems stays null rather than becoming an empty
   * list.
   */
  public FeedItemsFetchResult(JSONObject json){
    JSONArray feedItemsJsonArray = json.optJSONArray("feedItems");
    if(feedItemsJsonArray != null){
      feedItems = new ArrayList<>();
      for(int i = 0; i < feedItemsJsonArray.length(); i++){
        JSONObject feedItemJsonObject = feedItemsJsonArray.optJSONObject(i);
        if(feedItemJsonObject != null){
          feedItems.add(new FeedItem(feedItemJsonObject));
        }
      }
    }
    // Missing paging keys become "".
    previousUrl = json.optString("previousUrl");
    continuationData = json.optString("continuationData");
  }

  public List<FeedItem> getItems() {
    return feedItems;
  }

  public void setItems(List<FeedItem> feedItems) {
    this.feedItems = feedItems;
  }

  /**
   * Returns continuationData.
   */
  public String getOffset() {
    return continuationData;
  }

  public void setOffset(String continuationData) {
    this.continuationData = continuationData;
  }

  /**
   * Returns previousUrl, not continuationData.
   */
  public String getContinuation() {
    return previousUrl;
  }

  public void setContinuation(String previousUrl) {
    this.previousUrl = previousUrl;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // A null list is written as a length of -1, and createTypedArrayList then returns null, so
    // null and empty lists survive the Parcel round trip as written. The two strings follow in the
    // order the Parcel constructor reads them.
    dest.writeTypedList(this.feedItems);
    dest.writeString(this.previousUrl);
    dest.writeString(this.continuationData);
  }

  protected FeedItemsFetchResult(Parcel in) {
    // Each FeedItem is rebuilt through FeedItem.CREATOR.
    this.feedItems = in.createTypedArrayList(FeedItem.CREATOR);
    this.previousUrl = in.readString();
    this.continuationData = in.readString();
  }

  public static final Parcelable.Creator<FeedItemsFetchResult> CREATOR = new Parcelable.Creator<FeedItemsFetchResult>() {
    @Override
    public FeedItemsFetchResult createFromParcel(Parcel source) {
      return new FeedItemsFetchResult(source);
    }

    @Override
    public FeedItemsFetchResult[] newArray(int size) {
      return new FeedItemsFetchResult[size];
    }
  };
}
