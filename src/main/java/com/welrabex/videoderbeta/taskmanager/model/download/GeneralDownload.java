/*
 * Holds the persisted state of one file download: where it comes from and goes to, its size,
 * per-chunk sizes and progress, speed, up time, last error and a rebuilding flag with progress.
 * The public field-based constructor validates link, name and location, clamps the chunk limit and
 * derives the id by hashing. The copy constructor duplicates the chunk arrays, and the Parcel
 * constructor and writeToParcel move every field through a Parcel in one fixed order. The @Expose
 * and @SerializedName annotations give Gson the field names used when the object is stored as
 * JSON.
 */
package com.welrabex.videoderbeta.taskmanager.model.download;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import android_file.io.LocalFile;

import com.welrabex.videoderbeta.taskmanager.model.error.DownloadError;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import minelio.norderia.com.internal.AppUtils.StringUtils;

import java.util.Arrays;

public class GeneralDownload implements Parcelable {

    /**
     * Rebuilds instances on the receiving side of a Parcel by calling the Parcel constructor, and
     * allocates typed arrays for batches.
     */
    public static final Creator<GeneralDownload> CREATOR = new Creator<GeneralDownload>() {
        @Override
        public GeneralDownload createFromParcel(Parcel in) {
            return new GeneralDownload(in);
        }

        @Override
        public GeneralDownload[] newArray(int size) {
            return new GeneralDownload[size];
        }
    };

    /**
     * Set by the validating constructor to a hash of link, name, extension and location; the
     * Parcel and copy constructors and setGeneralDownloadId take it as given.
     */
    @Expose
    @SerializedName("generalDownloadId")
    private String generalDownloadId;

    /**
     * Starts null when built by the validating constructor and is filled in later through
     * setFastDownloaderTaskId.
     */
    @Expose
    @SerializedName("fastDownloaderTaskId")
    private String fastDownloaderTaskId;

    @Expose
    @SerializedName("downloadLink")
    private String downloadLink;

    @Expose
    @SerializedName("fileName")
    private String fileName;

    @Expose
    @SerializedName("fileExtension")
    private String fileExtension;

    @Expose
    @SerializedName("downloadLocation")
    private String downloadLocation;

    @Expose
    @SerializedName("resumable")
    private boolean resumable;

    @Expose
    @SerializedName("size")
    private long size;

    /**
     * Planned byte count of each chunk, kept alongside chunksCurrentLengths, whose entries
     * getDownloadedSize sums to give progress.
     */
    @Expose
    @SerializedName("chunksSizes")
    private long[] chunksSizes;

    @Expose
    @SerializedName("chunksCurrentLengths")
    private long[] chunksCurrentLengths;

    @Expose
    @SerializedName("upTime")
    private long upTime;

    @Expose
    @SerializedName("currentDownloadSpeed")
    private long currentDownloadSpeed;

    /**
     * At least 1 when set by the validating constructor, which clamps smaller values; the Parcel
     * and copy constructors keep whatever value they receive.
     */
    @Expose
    @SerializedName("maxChunksCount")
    private int maxChunksCount;

    @Expose
    @SerializedName("thumbUrl")
    private String thumbUrl;

    /**
     * Travels through a Parcel as its ordinal, with -1 standing for null.
     */
    @Expose
    @SerializedName("lastGeneralDownloadError")
    private DownloadError lastGeneralDownloadError;

    /**
     * Both rebuilding fields start as false and 0 for the validating constructor and otherwise
     * change only through their setters or by copy and Parcel restore.
     */
    @Expose
    @SerializedName("rebuilding")
    protected boolean rebuilding = false;

    @Expose
    @SerializedName("rebuildingProgress")
    protected long rebuildingProgress = 0;

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding, removing or reordering
     * a field in one place without the other shifts every later read onto the wrong value.
     */
    protected GeneralDownload(Parcel in) {
        generalDownloadId = in.readString();
        fastDownloaderTaskId = in.readString();
        downloadLink = in.readString();
        fileName = in.readString();
        fileExtension = in.readString();
        downloadLocation = in.readString();
        resumable = in.readByte() != 0;
        size = in.readLong();
        chunksSizes = in.createLongArray();
        chunksCurrentLengths = in.createLongArray();
        upTime = in.readLong();
        currentDownloadSpeed = in.readLong();
        maxChunksCount = in.readInt();
        thumbUrl = in.readString();
        int ordinal = in.readInt();
        // -1 stands for no error; any other value indexes DownloadError.values(), so the order of
        // DownloadError constants must match between the writer and the reader.
        lastGeneralDownloadError = ordinal == -1 ? null : DownloadError.values()[ordinal];
        rebuilding = in.readByte() != 0;
        rebuildingProgress = in.readLong();
    }

    /**
     * Copies every field from another instance; the chunk arrays are duplicated with
     * Arrays.copyOf, so later progress written into one object's arrays does not show in the
     * other, while a null array stays null.
     */
    public GeneralDownload(GeneralDownload generalDownload) {
        generalDownloadId = generalDownload.getGeneralDownloadId();
        fastDownloaderTaskId = generalDownload.getFastDownloaderTaskId();
        downloadLink = generalDownload.getDownloadLink();
        fileName = generalDownload.getFileName();
        fileExtension = generalDownload.getFileExtension();
        downloadLocation = generalDownload.getDownloadLocation();
        resumable = generalDownload.isResumable();
        size = generalDownload.getSize();
        if (generalDownload.getChunksSizes() != null) {
            this.chunksSizes = Arrays.copyOf(generalDownload.getChunksSizes(),
                    generalDownload.getChunksSizes().length);
        }
        if (generalDownload.getChunksCurrentLengths() != null) {
            this.chunksCurrentLengths = Arrays.copyOf(generalDownload.getChunksCurrentLengths(),
                    generalDownload.getChunksCurrentLengths().length);
        }
        upTime = generalDownload.getUpTime();
        currentDownloadSpeed = generalDownload.getCurrentDownloadSpeed();
        maxChunksCount = generalDownload.getMaxChunksCount();
        thumbUrl = generalDownload.getThumbUrl();
        lastGeneralDownloadError = generalDownload.getLastGeneralDownloadError();
        rebuilding = generalDownload.isRebuilding();
        rebuildingProgress = generalDownload.getRebuildingProgress();
    }

    public GeneralDownload(String downloadLink, String fileName, String fileExtension, String downloadLocation, int maxChunksCount, String thumbUrl, DownloadError lastGeneralDownloadError) {
        this.downloadLink = downloadLink;
        this.fileName = fileName;
        this.fileExtension = fileExtension;
        this.downloadLocation = downloadLocation;
        // Values below 1 are raised to 1, so 0 or -3 give 1 while 4 stays 4.
        this.maxChunksCount = Math.max(1, maxChunksCount);
        this.thumbUrl = thumbUrl;
        this.lastGeneralDownloadError = lastGeneralDownloadError;
        // Validation runs before the id is derived, so this constructor never yields an instance
        // with an empty link, name or location.
        validateFields();
        generateGeneralDownloadId();
    }

    /**
     * Only link, name and location are required; extension, thumbnail and error may be null or
     * empty.
     */
    private void validateFields() {
        if (TextUtils.isEmpty(downloadLink)) {
            throw new RuntimeException("GeneralDownload downloadLink cannot be null or empty");
        }
        if (TextUtils.isEmpty(fileName)) {
            throw new RuntimeException("GeneralDownload fileName cannot be null or empty");
        }
        if (TextUtils.isEmpty(downloadLocation)) {
            throw new RuntimeException("GeneralDownload downloadLocation cannot be null or empty");
        }
    }

    // the id is derived from link, file name, extension and location
    private void generateGeneralDownloadId() {
        // The four parts are joined with no separator before hashing, so link "L", name "clip",
        // extension "mp4" and location "/d" hash the string "Lclipmp4/d".
        generalDownloadId = StringUtils.sha256(StringUtils.emptyIfNull(downloadLink) + StringUtils.emptyIfNull(fileName)
                + StringUtils.emptyIfNull(fileExtension) + StringUtils.emptyIfNull(downloadLocation));
    }

    public String getGeneralDownloadId() {
        return generalDownloadId;
    }

    public String getFastDownloaderTaskId() {
        return fastDownloaderTaskId;
    }

    public void setFastDownloaderTaskId(String fastDownloaderTaskId) {
        this.fastDownloaderTaskId = fastDownloaderTaskId;
    }

    public String getDownloadLink() {
        return downloadLink;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * Changing the name does not recompute generalDownloadId, which keeps the value derived from
     * the name given at construction.
     */
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileExtension() {
        return fileExtension;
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

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /**
     * Returns the stored array itself, so writes into it change this object.
     */
    public long[] getChunksSizes() {
        return chunksSizes;
    }

    /**
     * Keeps the passed array itself rather than a copy, so the caller and this object share it
     * afterwards.
     */
    public void setChunksSizes(long[] chunksSizes) {
        this.chunksSizes = chunksSizes;
    }

    public long[] getChunksCurrentLengths() {
        return chunksCurrentLengths;
    }

    /**
     * Like setChunksSizes, stores the caller's array itself.
     */
    public void setChunksCurrentLengths(long[] chunksCurrentLengths) {
        this.chunksCurrentLengths = chunksCurrentLengths;
    }

    /**
     * Sum of the bytes downloaded so far across all chunks; 0 when no chunk lengths are known.
     */
    public long getDownloadedSize() {
        long total = 0;
        if (chunksCurrentLengths != null) {
            for (long length : chunksCurrentLengths) {
                total += length;
            }
        }
        return total;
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

    public DownloadError getLastGeneralDownloadError() {
        return lastGeneralDownloadError;
    }

    public void setLastGeneralDownloadError(DownloadError lastGeneralDownloadError) {
        this.lastGeneralDownloadError = lastGeneralDownloadError;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    /**
     * Replaces the hash-derived id; nothing else in the class recomputes it afterwards.
     */
    public void setGeneralDownloadId(String generalDownloadId) {
        this.generalDownloadId = generalDownloadId;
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

    /**
     * Joins location, LocalFile.separator and name, and adds "." plus the extension only when it
     * is non-empty. For example, "clip" with "mp4" gives "clip.mp4", and with an empty extension
     * just "clip".
     */
    public LocalFile getDownloadFile() {
        return new LocalFile(downloadLocation + LocalFile.separator
                + fileName + (TextUtils.isEmpty(fileExtension) ? "" : "." + fileExtension));
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the Parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the Parcel constructor's read order field for field.
        dest.writeString(generalDownloadId);
        dest.writeString(fastDownloaderTaskId);
        dest.writeString(downloadLink);
        dest.writeString(fileName);
        dest.writeString(fileExtension);
        dest.writeString(downloadLocation);
        // Booleans travel as a byte, 1 for true and 0 for false, and read back as true for any
        // non-zero byte.
        dest.writeByte((byte) (resumable ? 1 : 0));
        dest.writeLong(size);
        dest.writeLongArray(chunksSizes);
        dest.writeLongArray(chunksCurrentLengths);
        dest.writeLong(upTime);
        dest.writeLong(currentDownloadSpeed);
        dest.writeInt(maxChunksCount);
        dest.writeString(thumbUrl);
        // Null is written as -1, matching the check in the Parcel constructor.
        dest.writeInt(lastGeneralDownloadError == null ? -1 : lastGeneralDownloadError.ordinal());
        dest.writeByte((byte) (rebuilding ? 1 : 0));
        dest.writeLong(rebuildingProgress);
    }

}
