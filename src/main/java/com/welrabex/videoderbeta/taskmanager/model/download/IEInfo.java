/*
 * Holds the id, display name, icon URL and favicon URL of a source, filled from explicit values, a
 * SiteConfig, another IEInfo or a Parcel. HackedDownload carries one of these and parcels it.
 * writeToParcel writes the four strings in the same order the Parcel constructor reads them.
 */
package com.welrabex.videoderbeta.taskmanager.model.download;

import android.os.Parcel;
import android.os.Parcelable;

import com.welrabex.videoderbeta.appinit.config.SiteConfig;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class IEInfo implements Parcelable {

  public static final Parcelable.Creator<IEInfo> CREATOR = new Parcelable.Creator<IEInfo>() {
    @Override
    public IEInfo createFromParcel(Parcel source) {
      return new IEInfo(source);
    }

    @Override
    public IEInfo[] newArray(int size) {
      return new IEInfo[size];
    }
  };

  @Expose
  @SerializedName(value = "id")
  private String id;

  @Expose
  @SerializedName(value = "displayName")
  private String displayName;

  @Expose
  @SerializedName(value = "iconUrl")
  private String iconUrl;

  @Expose
  @SerializedName(value = "favIconUrl")
  private String favIconUrl;

  public IEInfo(String id, String displayName, String iconUrl, String favIconUrl) {
    this.id = id;
    this.displayName = displayName;
    this.iconUrl = iconUrl;
    this.favIconUrl = favIconUrl;
  }

  /**
   * Takes the four values from the SiteConfig getters, so siteConfig must be non-null.
   */
  public IEInfo(SiteConfig siteConfig) {
    this.id = siteConfig.getId();
    this.displayName = siteConfig.getDisplayName();
    this.iconUrl = siteConfig.getIconUrl();
    this.favIconUrl = siteConfig.getFavIconUrl();
  }

  /**
   * Copies the four string references into a new holder; HackedDownload's copy constructor calls
   * this.
   */
  public IEInfo(IEInfo ieInfo) {
    this.id = ieInfo.getId();
    this.displayName = ieInfo.getDisplayName();
    this.iconUrl = ieInfo.getIconUrl();
    this.favIconUrl = ieInfo.getFavIconUrl();
  }

  /**
   * Reads id, displayName, iconUrl and favIconUrl in that order, which must match writeToParcel.
   */
  protected IEInfo(Parcel in) {
    this.id = in.readString();
    this.displayName = in.readString();
    this.iconUrl = in.readString();
    this.favIconUrl = in.readString();
  }

  public String getDisplayName() {
    return displayName;
  }

  public String getId() {
    return id;
  }

  public String getFavIconUrl() {
    return favIconUrl;
  }

  public String getIconUrl() {
    return iconUrl;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.id);
    dest.writeString(this.displayName);
    dest.writeString(this.iconUrl);
    dest.writeString(this.favIconUrl);
  }
}
