/*
 * One subscribed channel entry: an optional uploader and a flag for new videos. It can be read
 * from and written to JSON, and passed through an Android Parcel with the same fields in a fixed
 * order.
 */
package minelio.norderia.com.internal.api.yt_api.impl.feeds.model.result;

import android.os.Parcel;
import android.os.Parcelable;

import minelio.norderia.com.internal.model.Uploader;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscribedChannel implements Parcelable {
  private Uploader uploader;
  private boolean hasNewVideos;

  public SubscribedChannel(JSONObject json){
    JSONObject uploaderJsonObject = json.optJSONObject("uploader");
    uploader = uploaderJsonObject == null ? null : new Uploader(uploaderJsonObject);
    // A missing "hasNewVideos" reads as false.
    hasNewVideos = json.optBoolean("hasNewVideos");
  }

  /**
   * Returns the uploader, or null when the JSON held no "uploader" object.
   */
  public Uploader getChannelInfo() {
    return uploader;
  }

  public boolean hasNewContent() {
    return hasNewVideos;
  }

  /**
   * The uploader is nested only when present. The flag is always written, so it reads back
   * unchanged.
   */
  public void toJson(JSONObject json) throws JSONException {
    if(uploader != null){
      JSONObject uploaderJsonObject = new JSONObject();
      uploader.toJson(uploaderJsonObject);
      json.put("uploader", uploaderJsonObject);
    }
    json.put("hasNewVideos", hasNewVideos);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeParcelable(this.uploader, flags);
    // The boolean is stored as a byte, 1 for true and 0 for false. Any nonzero byte reads back as
    // true.
    dest.writeByte(this.hasNewVideos ? (byte) 1 : (byte) 0);
  }

  /**
   * Reads the uploader, then the flag byte, matching the write order.
   */
  protected SubscribedChannel(Parcel in) {
    this.uploader = in.readParcelable(Uploader.class.getClassLoader());
    this.hasNewVideos = in.readByte() != 0;
  }

  public static final Parcelable.Creator<SubscribedChannel> CREATOR = new Parcelable.Creator<SubscribedChannel>() {
    @Override
    public SubscribedChannel createFromParcel(Parcel source) {
      return new SubscribedChannel(source);
    }

    @Override
    public SubscribedChannel[] newArray(int size) {
      return new SubscribedChannel[size];
    }
  };
}
