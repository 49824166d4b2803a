/*
 * Records a request to download a media item in a chosen DownloadFormat to a folder, with a
 * resolution fallback flag, a chunk limit and the last extractor error. The main constructor
 * checks media, format and location, then derives an id from the media id, the format constant's
 * name and the location. Requests that differ only in fallback flag or chunk limit therefore share
 * an id. Instances travel through Gson with the @SerializedName keys and through Parcel, where
 * both enums are stored by ordinal.
 */
package com.welrabex.videoderbeta.taskmanager.model.download;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.welrabex.videoderbeta.taskmanager.model.error.ExtractorError;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import minelio.norderia.com.internal.model.Media;
import minelio.norderia.com.internal.AppUtils.StringUtils;

public class PreferredDownload implements Parcelable {

  public static final Parcelable.Creator<PreferredDownload> CREATOR = new Parcelable.Creator<PreferredDownload>() {
    @Override
    public PreferredDownload createFromParcel(Parcel source) {
      return new PreferredDownload(source);
    }

    @Override
    public PreferredDownload[] newArray(int size) {
      return new PreferredDownload[size];
    }
  };

  @Expose
  @SerializedName(value = "preferredDownloadId")
  private String preferredDownloadId;

  @Expose
  @SerializedName(value = "media")
  private Media media;

  @Expose
  @SerializedName(value = "preferredType")
  private DownloadFormat preferredType;

  @Expose
  @SerializedName(value = "useResolutionFallbackLogic")
  private boolean useResolutionFallbackLogic;

  @Expose
  @SerializedName(value = "downloadLocation")
  private String downloadLocation;

  @Expose
  @SerializedName(value = "maxChunksCount")
  private int maxChunksCount;

  @Expose
  @SerializedName(value = "lastPreferredError")
  private ExtractorError lastPreferredError;

  /**
   * Raises maxChunksCount below 1 to 1, so 0 becomes 1. validate must run before
   * buildPreferredDownloadId, because the id reads media and preferredType.
   */
  public PreferredDownload(Media media, DownloadFormat preferredType, boolean useResolutionFallbackLogic, String downloadLocation, int maxChunksCount, ExtractorError initialPreferredError) {
    this.media = media;
    this.preferredType = preferredType;
    this.useResolutionFallbackLogic = useResolutionFallbackLogic;
    this.downloadLocation = downloadLocation;
    this.maxChunksCount = Math.max(1, maxChunksCount);
    this.lastPreferredError = initialPreferredError;

    validate();
    buildPreferredDownloadId();
  }

  /**
   * Copies the id and every field from the source without validation. A new Media is built when
   * the source has one, while the enums and the location string are shared.
   */
  public PreferredDownload(PreferredDownload preferredDownload) {
    this.preferredDownloadId = preferredDownload.getPreferredDownloadId();
    if(preferredDownload.getMedia() != null) {
      this.media = new Media(preferredDownload.getMedia());
    }
    this.preferredType = preferredDownload.getPreferredType();
    this.useResolutionFallbackLogic = preferredDownload.isUseResolutionFallbackLogic();
    this.downloadLocation = preferredDownload.getDownloadLocation();
    this.maxChunksCount = preferredDownload.getMaxChunksCount();
    this.lastPreferredError = preferredDownload.getLastPreferredError();
  }

  protected PreferredDownload(Parcel in) {
    this.preferredDownloadId = in.readString();
    this.media = in.readParcelable(Media.class.getClassLoader());
    int tmpPreferredType = in.readInt();
    // -1 means null, and any other value indexes DownloadFormat.values(), so the enum's constant
    // order must match between writing and reading.
    this.preferredType = tmpPreferredType == -1 ? null : DownloadFormat.values()[tmpPreferredType];
    this.useResolutionFallbackLogic = in.readByte() != 0;
    this.downloadLocation = in.readString();
    this.maxChunksCount = in.readInt();
    int tmpLastPreferredError = in.readInt();
    this.lastPreferredError = tmpLastPreferredError == -1 ? null : ExtractorError.values()[tmpLastPreferredError];
  }

  /**
   * Throws RuntimeException when media or preferredType is null or downloadLocation is null or
   * empty, so no id is ever built for such input.
   */
  private void validate() {
    if (media == null) {
      throw new RuntimeException("PreferredDownload mediaMeta cannot be null");
    }

    if (preferredType == null) {
      throw new RuntimeException("PreferredDownload preferredType cannot be null");
    }

    if (TextUtils.isEmpty(downloadLocation)) {
      throw new RuntimeException("PreferredDownload downloadLocation cannot be null or empty");
    }
  }

  private void buildPreferredDownloadId() {
    // Uses preferredType.name(), such as "_720p_MP4", joined to the media id and location with no
    // separators. Renaming a DownloadFormat constant therefore changes the id of new requests.
    this.preferredDownloadId = StringUtils.sha256(media.getMediaId() + preferredType.name() + downloadLocation);
  }

  public String getPreferredDownloadId() {
    return preferredDownloadId;
  }

  public Media getMedia() {
    return media;
  }

  public DownloadFormat getPreferredType() {
    return preferredType;
  }

  public boolean isUseResolutionFallbackLogic() {
    return useResolutionFallbackLogic;
  }

  public String getDownloadLocation() {
    return downloadLocation;
  }

  public int getMaxChunksCount() {
    return maxChunksCount;
  }

  public ExtractorError getLastPreferredError() {
    return lastPreferredError;
  }

  public void setLastPreferredError(ExtractorError lastPreferredError) {
    this.lastPreferredError = lastPreferredError;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.preferredDownloadId);
    dest.writeParcelable(this.media, flags);
    // Both enums are written as an ordinal, or -1 for null, matching the reads in the Parcel
    // constructor.
    dest.writeInt(this.preferredType == null ? -1 : this.preferredType.ordinal());
    dest.writeByte(this.useResolutionFallbackLogic ? (byte) 1 : (byte) 0);
    dest.writeString(this.downloadLocation);
    dest.writeInt(this.maxChunksCount);
    dest.writeInt(this.lastPreferredError == null ? -1 : this.lastPreferredError.ordinal());
  }

  /**
   * Replaces the derived id; nothing rechecks it against the media, format and location.
   */
  public void setPreferredDownloadId(String preferredDownloadId) {
    this.preferredDownloadId = preferredDownloadId;
  }
}
