/*
 * Holds one download task for a chosen format of a media item: the link and headers to fetch, the
 * target folder and file name, per-chunk progress, the last error and post-processing flags. The
 * main constructor checks media, format and location, falls back to a name built from the title
 * and format details, and derives an id by hashing the media id, format id and location. Instances
 * move through Parcel and through Gson using the @SerializedName keys. A copy constructor rebuilds
 * the nested models and chunk arrays, so progress written into the copy's arrays leaves the
 * source's arrays untouched.
 */
package com.welrabex.videoderbeta.taskmanager.model.download;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.welrabex.videoderbeta.taskmanager.model.error.LinkDownloadError;
import com.welrabex.videoderbeta.utils.AppUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import minelio.norderia.com.internal.model.FormatInfo;
import minelio.norderia.com.internal.model.Header;
import minelio.norderia.com.internal.model.Media;
import minelio.norderia.com.internal.model.Subtitle;
import minelio.norderia.com.internal.AppUtils.StringUtils;

import android_file.io.LocalFile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HackedDownload implements Parcelable {

  /**
   * Android uses this to rebuild instances through the Parcel constructor and to allocate typed
   * arrays.
   */
  public static final Parcelable.Creator<HackedDownload> CREATOR = new Parcelable.Creator<HackedDownload>() {
    @Override
    public HackedDownload createFromParcel(Parcel source) {
      return new HackedDownload(source);
    }

    @Override
    public HackedDownload[] newArray(int size) {
      return new HackedDownload[size];
    }
  };

  /**
   * Set by buildHackedDownloadId in the main constructor. The copy and Parcel constructors carry
   * it over unchanged, and setHackedDownloadId can overwrite it.
   */
  @Expose
  @SerializedName(value = "hackedDownloadId")
  private String hackedDownloadId;

  @Expose
  @SerializedName(value = "media")
  private Media media;

  @Expose
  @SerializedName(value = "formatInfo")
  private FormatInfo formatInfo;

  @Expose
  @SerializedName(value = "ieInfo")
  private IEInfo ieInfo;

  @Expose
  @SerializedName(value = "fastDownloaderTaskId")
  private String fastDownloaderTaskId;

  @Expose
  @SerializedName(value = "fileName")
  private String fileName;

  @Expose
  @SerializedName(value = "downloadLocation")
  private String downloadLocation;

  @Expose
  @SerializedName(value = "resumable")
  private boolean resumable;

  /**
   * Null until a setter fills it. The getters and setters for both chunk arrays hand out and store
   * the array itself, while the copy constructor duplicates it with Arrays.copyOf.
   */
  @Expose
  @SerializedName(value = "chunksSizes")
  private long[] chunksSizes;

  /**
   * getTotalDownloadedLength sums the entries of this array.
   */
  @Expose
  @SerializedName(value = "chunksCurrentLengths")
  private long[] chunksCurrentLengths;

  @Expose
  @SerializedName(value = "upTime")
  private long upTime;

  @Expose
  @SerializedName(value = "currentDownloadSpeed")
  private long currentDownloadSpeed;

  /**
   * The main constructor raises values below 1 to 1. setMaxChunksCount and the Parcel constructor
   * store whatever they are given.
   */
  @Expose
  @SerializedName(value = "maxChunksCount")
  private int maxChunksCount;

  /**
   * Parceled as its ordinal, with -1 standing for null, so LinkDownloadError's constant order must
   * be the same when writing and reading.
   */
  @Expose
  @SerializedName(value = "lastSimpleHackedError")
  private LinkDownloadError lastSimpleHackedError;

  @Expose
  @SerializedName(value = "directlyConverted")
  private boolean directlyConverted;

  @Expose
  @SerializedName(value = "downloadLink")
  protected String downloadLink;

  /**
   * The copy constructor shares this list with its source rather than copying it, so edits to the
   * list's contents show in both objects.
   */
  @Expose
  @SerializedName(value = "headers")
  List<Header> headers;

  /**
   * New instances from the main constructor start with true. Only setDownloadLinkExpirable, a copy
   * or a parcel changes it.
   */
  @Expose
  @SerializedName(value = "downloadLinkExpirable")
  protected boolean downloadLinkExpirable;

  @Expose
  @SerializedName(value = "size")
  protected long size;

  @Expose
  @SerializedName(value = "rebuilding")
  protected boolean rebuilding;

  @Expose
  @SerializedName(value = "rebuildingProgress")
  protected long rebuildingProgress;

  @Expose
  @SerializedName(value = "subtitle")
  private Subtitle subtitle;

  @Expose
  @SerializedName(value = "copyingForSDCardWorkaround")
  private boolean copyingForSDCardWorkaround;

  /**
   * The JSON key "copyingforSDCardWorkaroundProgress" differs from the field name in the case of
   * one letter. Gson reads and writes exactly this key, so changing it stops existing JSON from
   * filling the field.
   */
  @Expose
  @SerializedName(value = "copyingforSDCardWorkaroundProgress")
  private int copyingForSDCardWorkaroundProgress;

  @Expose
  @SerializedName(value = "subtitleMixingProgress")
  private int subtitleMixingProgress;

  /**
   * Reads fields in the same order and with the same encodings that writeToParcel uses: booleans
   * as one byte where nonzero means true, the error as an ordinal or -1, and headers through
   * Header.CREATOR. No validation or id rebuild runs here, so the parceled id and file name are
   * kept as written. Any field added must be written and read at the same position in both
   * methods.
   */
  protected HackedDownload(Parcel in) {
    hackedDownloadId = in.readString();
    media = in.readParcelable(Media.class.getClassLoader());
    formatInfo = in.readParcelable(FormatInfo.class.getClassLoader());
    ieInfo = in.readParcelable(IEInfo.class.getClassLoader());
    fastDownloaderTaskId = in.readString();
    fileName = in.readString();
    downloadLocation = in.readString();
    resumable = in.readByte() != 0;
    chunksSizes = in.createLongArray();
    chunksCurrentLengths = in.createLongArray();
    upTime = in.readLong();
    currentDownloadSpeed = in.readLong();
    maxChunksCount = in.readInt();
    int tmpLastSimpleHackedError = in.readInt();
    // Any value other than -1 indexes LinkDownloadError.values(), so an ordinal outside that range
    // throws ArrayIndexOutOfBoundsException.
    lastSimpleHackedError = tmpLastSimpleHackedError == -1 ? null : LinkDownloadError.values()[tmpLastSimpleHackedError];
    directlyConverted = in.readByte() != 0;
    this.downloadLink = in.readString();
    this.headers = in.createTypedArrayList(Header.CREATOR);
    this.downloadLinkExpirable = in.readByte() != 0;
    this.size = in.readLong();
    this.rebuilding = in.readByte() != 0;
    this.rebuildingProgress = in.readLong();
    this.subtitle = in.readParcelable(Subtitle.class.getClassLoader());
    this.copyingForSDCardWorkaround = in.readByte() != 0;
    this.copyingForSDCardWorkaroundProgress = in.readInt();
    this.subtitleMixingProgress = in.readInt();
  }

  /**
   * Sets the status flags and progress counters to their starting values and clamps
   * maxChunksCount, so 0 or -3 becomes 1. validate must run before buildDefaultName and
   * buildHackedDownloadId, because both dereference media and formatInfo. resumable, both chunk
   * arrays, upTime, currentDownloadSpeed and fastDownloaderTaskId keep Java defaults (false, null
   * or 0) until their setters run.
   */
  public HackedDownload(Media media, FormatInfo formatInfo, IEInfo ieInfo, String downloadLink, List<Header> headers, long size, String downloadLocation, String defaultFileName, int maxChunksCount, Subtitle subtitle, LinkDownloadError initialHackedError) {
    this.downloadLinkExpirable = true;
    this.rebuilding = false;
    this.rebuildingProgress = 0;
    this.directlyConverted = false;
    this.copyingForSDCardWorkaround = false;
    this.copyingForSDCardWorkaroundProgress = 0;
    this.subtitleMixingProgress = 0;
    this.media = media;
    this.formatInfo = formatInfo;
    this.ieInfo = ieInfo;
    this.downloadLocation = downloadLocation;
    this.maxChunksCount = Math.max(1, maxChunksCount);
    this.lastSimpleHackedError = initialHackedError;
    this.downloadLink = downloadLink;
    this.headers = headers;
    this.size = size;
    this.fileName = defaultFileName;
    this.subtitle = subtitle;

    validate();
    // A blank or invalid defaultFileName is replaced by the generated name. The id is built
    // afterwards but does not depend on the file name.
    if (StringUtils.isBlankOrInvalid(fileName)) {
      this.fileName = buildDefaultName();
    }
    buildHackedDownloadId();
  }

  /**
   * Copies every field of the source. New Media, FormatInfo, IEInfo and Subtitle objects are built
   * from the source's ones when present, and both chunk arrays are duplicated. Strings, the error
   * enum and the headers list are taken by reference. No validation runs, and the id is copied
   * from the source rather than rebuilt.
   */
  public HackedDownload(HackedDownload hackedDownload) {
    this.downloadLinkExpirable = true;
    this.rebuilding = false;
    this.rebuildingProgress = 0;
    this.directlyConverted = false;
    this.copyingForSDCardWorkaround = false;
    this.copyingForSDCardWorkaroundProgress = 0;
    this.subtitleMixingProgress = 0;
    this.hackedDownloadId = hackedDownload.getHackedDownloadId();
    if(hackedDownload.getMedia() != null) {
      this.media = new Media(hackedDownload.getMedia());
    }
    if(hackedDownload.getFormatInfo() != null) {
      this.formatInfo = new FormatInfo(hackedDownload.getFormatInfo());
    }
    if(hackedDownload.getIeInfo() != null) {
      this.ieInfo = new IEInfo(hackedDownload.getIeInfo());
    }
    this.fastDownloaderTaskId = hackedDownload.getFastDownloaderTaskId();
    this.fileName = hackedDownload.getFileName();
    this.downloadLocation = hackedDownload.getDownloadLocation();
    this.resumable = hackedDownload.isResumable();
    if (hackedDownload.getChunksSizes() != null) {
      this.chunksSizes = Arrays.copyOf(hackedDownload.getChunksSizes(), hackedDownload.getChunksSizes().length);
    }
    if (hackedDownload.getChunksCurrentLengths() != null) {
      this.chunksCurrentLengths = Arrays.copyOf(hackedDownload.getChunksCurrentLengths(), hackedDownload.getChunksCurrentLengths().length);
    }
    this.upTime = hackedDownload.getUpTime();
    this.currentDownloadSpeed = hackedDownload.getCurrentDownloadSpeed();
    this.maxChunksCount = hackedDownload.getMaxChunksCount();
    this.lastSimpleHackedError = hackedDownload.getLastSimpleHackedError();
    this.directlyConverted = hackedDownload.isDirectlyConverted();
    this.downloadLink = hackedDownload.getDownloadLink();
    this.downloadLinkExpirable = hackedDownload.isDownloadLinkExpirable();
    this.size = hackedDownload.getSize();
    this.rebuilding = hackedDownload.isRebuilding();
    this.rebuildingProgress = hackedDownload.getRebuildingProgress();
    this.headers = hackedDownload.getHeaders();
    if(hackedDownload.getSubtitle() != null) {
      this.subtitle = new Subtitle(hackedDownload.getSubtitle());
    }
    this.copyingForSDCardWorkaround = hackedDownload.copyingForSDCardWorkaround;
    this.copyingForSDCardWorkaroundProgress = hackedDownload.copyingForSDCardWorkaroundProgress;
    this.subtitleMixingProgress = hackedDownload.getSubtitleMixingProgress();
  }

  private void buildHackedDownloadId() {
    // Joins the media id, format info id and download location with no separator before hashing,
    // so the same three values always give the same id whatever the file name is.
    this.hackedDownloadId = StringUtils.sha256(media.getMediaId() + formatInfo.getFormatInfoId() + downloadLocation);
  }

  /**
   * Builds "<title> ( <parts> )" and passes it through AppUtils.sanitizeFileName. The parts start
   * with the language label when one is set, then depend on which streams formatInfo reports:
   * image only, audio without video, or everything else. When no parts are collected, the name is
   * just the truncated title.
   */
  public String buildDefaultName() {
    List<String> nameParts = new ArrayList<>();
    if (!StringUtils.isBlankOrInvalid(formatInfo.getLanguageLabel())) {
      nameParts.add(formatInfo.getLanguageLabel());
    }
    // Image-only formats work as follows: both dimensions give "height X width", a single
    // dimension gives that value plus "p", and no dimensions fall back to the quality string.
    if (formatInfo.getHasImageStream() && !formatInfo.getHasAudioStream() && !formatInfo.getHasVideoStream()) {
      if (formatInfo.getImageHeight() > 0 || formatInfo.getImageWidth() > 0) {
        if (formatInfo.getImageHeight() > 0 && formatInfo.getImageWidth() > 0) {
          nameParts.add(formatInfo.getImageHeight() + " X " + formatInfo.getImageWidth());
        } else {
          nameParts.add(
              (formatInfo.getImageHeight() > 0 ? formatInfo.getImageHeight() : formatInfo.getImageWidth())
                  + "p");
        }
      } else if (!StringUtils.isBlankOrInvalid(formatInfo.getQuality())) {
        nameParts.add(formatInfo.getQuality());
      }
    } else if (formatInfo.getHasAudioStream() && !formatInfo.getHasVideoStream()) {
      // For audio without video, a bitrate of 128 adds "128kbps", and a bitrate of 0 adds nothing.
      // The extra encoding text follows when it is present.
      if (formatInfo.getAudioBitrate() > 0) {
        nameParts.add(formatInfo.getAudioBitrate() + "kbps");
      }
      if (!StringUtils.isBlankOrInvalid(formatInfo.getAudioEncodingExtra())) {
        nameParts.add(formatInfo.getAudioEncodingExtra());
      }
    } else {
      if (formatInfo.getVideoWidth() > 0 || formatInfo.getVideoHeight() > 0) {

        if (formatInfo.getVideoWidth() > 0 && formatInfo.getVideoHeight() > 0) {
          nameParts.add(formatInfo.getVideoHeight() + " X " + formatInfo.getVideoWidth());
        } else {
          nameParts.add(
              (formatInfo.getVideoHeight() > 0 ? formatInfo.getVideoHeight() : formatInfo.getVideoWidth())
              + "p");
        }
      } else if (!StringUtils.isBlankOrInvalid(formatInfo.getQuality())) {
        nameParts.add(formatInfo.getQuality());
      }
      // Only rates above 30 are named, so 30 fps or lower adds nothing.
      if (formatInfo.getVideoFrameRate() > 30) {
        nameParts.add(formatInfo.getVideoFrameRate() + "fps");
      }
      // Tags any format in this branch that lacks an audio stream, including one with no streams
      // flagged.
      if(!formatInfo.getHasAudioStream()) {
        nameParts.add("NO AUDIO");
      }
    }

    // With the example parts this becomes " ( 1080 X 1920 60fps NO AUDIO )", and an empty list
    // gives "".
    String updatedDefaultName = nameParts.size() > 0 ? " ( " + minelio.norderia.com.internal.libs.text.StringUtils.join(nameParts.iterator(), " ") + " )" : "";
    // The title goes first, cut by truncateToBytes with a limit of 127 before the suffix is
    // appended, so the suffix itself is never cut.
    updatedDefaultName = StringUtils.truncateToBytes(media.getTitle(), 127) + updatedDefaultName;
    return AppUtils.sanitizeFileName(updatedDefaultName);
  }

  /**
   * Each failed check throws RuntimeException, which aborts construction before any name or id is
   * built.
   */
  private void validate() {
    if (media == null) {
      throw new RuntimeException("Media cannot be null while creating HackedDownload");
    }
    if (formatInfo == null) {
      throw new RuntimeException("FormatInfo cannot be null while creating HackedDownload");
    }
    if (TextUtils.isEmpty(downloadLocation)) {
      throw new RuntimeException("Download Location cannot be empty or null");
    }
  }

  public boolean isCopyingForSDCardWorkaround() {
    return copyingForSDCardWorkaround;
  }

  public void setCopyingForSDCardWorkaround(boolean copyingForSDCardWorkaround) {
    this.copyingForSDCardWorkaround = copyingForSDCardWorkaround;
  }

  public String getHackedDownloadId() {
    return hackedDownloadId;
  }

  public Media getMedia() {
    return media;
  }

  public FormatInfo getFormatInfo() {
    return formatInfo;
  }

  public String getFastDownloaderTaskId() {
    return fastDownloaderTaskId;
  }

  public void setFastDownloaderTaskId(String fastDownloaderTaskId) {
    this.fastDownloaderTaskId = fastDownloaderTaskId;
  }

  public String getFileName() {
    return fileName;
  }

  public String getDownloadLocation() {
    return downloadLocation;
  }

  public boolean isResumable() {
    return resumable;
  }

  public void setResumable(boolean resumable) {
    this.resumable = resumable;
  }

  public long[] getChunksSizes() {
    return chunksSizes;
  }

  public void setChunksSizes(long[] chunksSizes) {
    this.chunksSizes = chunksSizes;
  }

  public long[] getChunksCurrentLengths() {
    return chunksCurrentLengths;
  }

  public void setChunksCurrentLengths(long[] chunksCurrentLengths) {
    this.chunksCurrentLengths = chunksCurrentLengths;
  }

  public long getUpTime() {
    return upTime;
  }

  public void setUpTime(long upTime) {
    this.upTime = upTime;
  }

  public long getCurrentDownloadSpeed() {
    return currentDownloadSpeed;
  }

  public void setCurrentDownloadSpeed(long currentDownloadSpeed) {
    this.currentDownloadSpeed = currentDownloadSpeed;
  }

  public int getMaxChunksCount() {
    return maxChunksCount;
  }

  public void setMaxChunksCount(int maxChunksCount) {
    this.maxChunksCount = maxChunksCount;
  }

  public LinkDownloadError getLastSimpleHackedError() {
    return lastSimpleHackedError;
  }

  public void setLastSimpleHackedError(LinkDownloadError lastSimpleHackedError) {
    this.lastSimpleHackedError = lastSimpleHackedError;
  }

  public boolean isDirectlyConverted() {
    return directlyConverted;
  }

  public void setDirectlyConverted(boolean directlyConverted) {
    this.directlyConverted = directlyConverted;
  }

  public String getDownloadLink() {
    return downloadLink;
  }

  public void setDownloadLink(String downloadLink) {
    this.downloadLink = downloadLink;
  }

  public long getSize() {
    return size;
  }

  public void setSize(long size) {
    this.size = size;
  }

  public IEInfo getIeInfo() {
    return ieInfo;
  }

  public void setIeInfo(IEInfo ieInfo) {
    this.ieInfo = ieInfo;
  }

  public Subtitle getSubtitle() {
    return subtitle;
  }

  public void setSubtitle(Subtitle subtitle) {
    this.subtitle = subtitle;
  }

  /**
   * Joins the location, LocalFile.separator, the file name and "." plus the formatInfo extension;
   * a blank or invalid extension adds nothing. For example, location "/storage/x", name "Clip (
   * 720p )" and extension "mp4" give "/storage/x", the separator, then "Clip ( 720p ).mp4". A new
   * LocalFile is created on every call.
   */
  public LocalFile getOutputFile() {
    return new LocalFile(downloadLocation + LocalFile.separator + fileName + (StringUtils.isBlankOrInvalid(formatInfo.getExtension()) ? "" : "." + formatInfo.getExtension()));
  }

  public List<Header> getHeaders() {
    return headers;
  }

  public void setHeaders(List<Header> headers) {
    this.headers = headers;
  }

  public void setCopyingForSDCardWorkaroundProgress(int copyingForSDCardWorkaroundProgress) {
    this.copyingForSDCardWorkaroundProgress = copyingForSDCardWorkaroundProgress;
  }

  public int getSubtitleMixingProgress() {
    return subtitleMixingProgress;
  }

  public void setSubtitleMixingProgress(int subtitleMixingProgress) {
    this.subtitleMixingProgress = subtitleMixingProgress;
  }

  public boolean isDownloadLinkExpirable() {
    return downloadLinkExpirable;
  }


  public void setDownloadLinkExpirable(boolean downloadLinkExpirable) {
    this.downloadLinkExpirable = downloadLinkExpirable;
  }

  public void setFileName(String fileName) {
    this.fileName = fileName;
  }

  public void setHackedDownloadId(String hackedDownloadId) {
    this.hackedDownloadId = hackedDownloadId;
  }

  public long getRebuildingProgress() {
    return rebuildingProgress;
  }

  public void setRebuildingProgress(long rebuildingProgress) {
    this.rebuildingProgress = rebuildingProgress;
  }

  public boolean isRebuilding() {
    return rebuilding;
  }

  public void setRebuilding(boolean rebuilding) {
    this.rebuilding = rebuilding;
  }

  // Sum of the bytes downloaded so far across all chunks.
  public synchronized long getTotalDownloadedLength() {
    // A null or empty array gives 0, and lengths [100, 250, 0] give 350. The method is
    // synchronized on this instance.
    long[] currentLengths = this.chunksCurrentLengths;
    long total = 0;
    if (currentLengths != null && this.chunksCurrentLengths.length != 0) {
      for (long length : this.chunksCurrentLengths) {
        total += length;
      }
      return total;
    }
    return 0;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Writes fields in exactly the order the Parcel constructor reads them. Nested models go through
   * their own parceling, and booleans are written as a 1 or 0 byte.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(hackedDownloadId);
    dest.writeParcelable(media, flags);
    dest.writeParcelable(formatInfo, flags);
    dest.writeParcelable(ieInfo, flags);
    dest.writeString(fastDownloaderTaskId);
    dest.writeString(fileName);
    dest.writeString(downloadLocation);
    dest.writeByte(this.resumable ? (byte) 1 : (byte) 0);
    dest.writeLongArray(this.chunksSizes);
    dest.writeLongArray(this.chunksCurrentLengths);
    dest.writeLong(this.upTime);
    dest.writeLong(this.currentDownloadSpeed);
    dest.writeInt(this.maxChunksCount);
    // Null is written as -1 so the reader can tell it apart from ordinal 0.
    dest.writeInt(this.lastSimpleHackedError == null ? -1 : this.lastSimpleHackedError.ordinal());
    dest.writeByte(this.directlyConverted ? (byte) 1 : (byte) 0);
    dest.writeString(this.downloadLink);
    dest.writeTypedList(this.headers);
    dest.writeByte(this.downloadLinkExpirable ? (byte) 1 : (byte) 0);
    dest.writeLong(this.size);
    dest.writeByte(this.rebuilding ? (byte) 1 : (byte) 0);
    dest.writeLong(this.rebuildingProgress);
    dest.writeParcelable(this.subtitle, flags);
    dest.writeByte(this.copyingForSDCardWorkaround ? (byte) 1 : (byte) 0);
    dest.writeInt(this.copyingForSDCardWorkaroundProgress);
    dest.writeInt(this.subtitleMixingProgress);
  }
}
