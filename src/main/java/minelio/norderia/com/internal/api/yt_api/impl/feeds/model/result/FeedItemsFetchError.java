/*
 * Error detail of a failed feed fetch: a single int code. It can be built directly, from a JSON
 * object's "code" key or from a Parcel.
 */
package minelio.norderia.com.internal.api.yt_api.impl.feeds.model.result;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class FeedItemsFetchError implements Parcelable {
  private int code;

  public FeedItemsFetchError(int code){
    this.code = code;
  }

  public FeedItemsFetchError(JSONObject json){
    // A missing or non-numeric "code" reads as 0.
    this.code = json.optInt("code");
  }

  /**
   * All four getters return the same code field.
   */
  public int getCode() {
    return code;
  }

  public int getErrorCode() {
    return code;
  }

  public int getErrorType() {
    return code;
  }

  public int getType() {
    return code;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Only the code is written, and the Parcel constructor reads back this one int.
    dest.writeInt(this.code);
  }

  protected FeedItemsFetchError(Parcel in) {
    this.code = in.readInt();
  }

  /**
   * Rebuilds errors from a Parcel for Android.
   */
  public static final Creator<FeedItemsFetchError> CREATOR = new Creator<FeedItemsFetchError>() {
    @Override
    public FeedItemsFetchError createFromParcel(Parcel source) {
      return new FeedItemsFetchError(source);
    }

    @Override
    public FeedItemsFetchError[] newArray(int size) {
      return new FeedItemsFetchError[size];
    }
  };
}
