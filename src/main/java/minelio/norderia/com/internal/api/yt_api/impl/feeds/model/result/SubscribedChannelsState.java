/*
 * Holds the list of subscribed channels carried inside a FeedItem. It is read from a JSON
 * "subscribedChannels" array, written back by toJson, and passed through Parcels as a typed list
 * of SubscribedChannel. A missing array leaves the list null rather than empty, and every path
 * keeps that distinction.
 */
package minelio.norderia.com.internal.api.yt_api.impl.feeds.model.result;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscribedChannelsState implements Parcelable {
   /**
    * Null when the JSON had no "subscribedChannels" array. Empty when the array existed but held
    * no objects.
    */
   private List<SubscribedChannel> subscribedChannels;

   /**
    * Array entries that are not JSON objects are skipped. For example, [{...}, null, "x"] gives a
    * one-element list.
    */
   public SubscribedChannelsState(JSONObject json){
     JSONArray subscribedChannelsJsonArray = json.optJSONArray("subscribedChannels");
     if(subscribedChannelsJsonArray != null){
       subscribedChannels = new ArrayList<>();
       for(int i = 0; i < subscribedChannelsJsonArray.length(); i++){
         JSONObject subscribedChannelJsonObject = subscribedChannelsJsonArray.optJSONObject(i);
         if(subscribedChannelJsonObject != null){
           subscribedChannels.add(new SubscribedChannel(subscribedChannelJsonObject));
         }
       }
     }
   }

  public List<SubscribedChannel> getChannels() {
    return subscribedChannels;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // A null list is written as length -1, which createTypedArrayList turns back into null.
    dest.writeTypedList(this.subscribedChannels);
  }

  /**
   * Each entry is rebuilt with SubscribedChannel.CREATOR.
   */
  protected SubscribedChannelsState(Parcel in) {
    this.subscribedChannels = in.createTypedArrayList(SubscribedChannel.CREATOR);
  }

  public static final Creator<SubscribedChannelsState> CREATOR = new Creator<SubscribedChannelsState>() {
    @Override
    public SubscribedChannelsState createFromParcel(Parcel source) {
      return new SubscribedChannelsState(source);
    }

    @Override
    public SubscribedChannelsState[] newArray(int size) {
      return new SubscribedChannelsState[size];
    }
  };

  /**
   * When the list is null, the key is omitted and a later read leaves it null again. An empty list
   * is written as [], which reads back as an empty list.
   */
  public void toJson(JSONObject json) throws JSONException {
    if(subscribedChannels != null){
      JSONArray subscribedChannelsJsonArray = new JSONArray();
      // Each channel is written into its own new object, keeping the list order in the array.
      for(SubscribedChannel subscribedChannel: subscribedChannels){
        JSONObject subscribedChannelJsonObject = new JSONObject();
        subscribedChannel.toJson(subscribedChannelJsonObject);
        subscribedChannelsJsonArray.put(subscribedChannelJsonObject);
      }
      json.put("subscribedChannels", subscribedChannelsJsonArray);
    }
  }
}
