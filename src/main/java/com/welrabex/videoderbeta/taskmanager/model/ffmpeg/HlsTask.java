/*
 * Tracks one HLS stream download as a task with progress, last error and a copying flag. The
 * public constructor requires a download and uses its id unchanged as taskId; the copy and Parcel
 * constructors skip that check. Completion is not stored here but looked up on each call through
 * DownloadTaskDao, keyed by the download's id. Parcel writing and reading follow the same field
 * order, with lastError stored as an ordinal or -1 for null.
 */
package com.welrabex.videoderbeta.taskmanager.model.ffmpeg;

import android.os.Parcel;
import android.os.Parcelable;

import com.welrabex.videoderbeta.taskmanager.model.download.HackedDownload;
import com.welrabex.videoderbeta.taskmanager.model.error.ConversionError;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.evrolix.hlsdownloader.database.DownloadTaskDao;
import com.evrolix.hlsdownloader.model.DownloadItem;

public class HlsTask implements Parcelable {

    @Expose
    @SerializedName(value = "download")
    private HackedDownload download;
    @Expose
    @SerializedName(value = "taskId")
    private String taskId;
    @Expose
    @SerializedName(value = "progress")
    private int progress;
    @Expose
    @SerializedName(value = "lastError")
    private ConversionError lastError;

    @Expose
    @SerializedName(value = "copyingForSDCardWorkaround")
    private boolean copyingForSDCardWorkaround = false;


    /**
     * Reads in the exact order writeToParcel writes: taskId, download, progress, error ordinal,
     * flag byte. No validation runs, so download may be null.
     */
    protected HlsTask(Parcel in) {
        taskId = in.readString();
        download = in.readParcelable(HackedDownload.class.getClassLoader());
        progress = in.readInt();
        int tmpLastError = in.readInt();
        lastError = tmpLastError == -1 ? null : ConversionError.values()[tmpLastError];
        copyingForSDCardWorkaround = in.readByte() != 0;
    }


    /**
     * Validation must come before initTaskId, which dereferences download.
     */
    public HlsTask(HackedDownload hlsDownload, ConversionError conversionError) {
        this.download = hlsDownload;
        progress = 0;
        this.lastError = conversionError;
        validateDownload();
        initTaskId();
    }

    /**
     * Copies taskId as is and rebuilds the download through HackedDownload's copy constructor; a
     * null download stays null.
     */
    public HlsTask(HlsTask task) {
        this.taskId = task.taskId;
        if (task.getDownload() != null) {
            this.download = new HackedDownload(task.getDownload());
        }
        this.progress = task.getProgress();
        this.lastError = task.getLastError();
        this.copyingForSDCardWorkaround = task.isCopyingForSDCardWorkaround();
    }

    private void validateDownload() {
        if (download == null) {
            throw new RuntimeException("HlsTask download cannot be null");
        }
    }

    private void initTaskId() {
        // Uses the raw download id with no hashing, unlike the other task types, so an HLS task
        // and its download share one id.
        taskId = download.getHackedDownloadId();
    }

    // getters

    public String getTaskId() {
        return taskId;
    }

    public HackedDownload getDownload() {
        return download;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public ConversionError getLastError() {
        return lastError;
    }

    public void setLastError(ConversionError lastError) {
        this.lastError = lastError;
    }

    public boolean isCopyingForSDCardWorkaround() {
        return copyingForSDCardWorkaround;
    }

    public void setCopyingForSDCardWorkaround(boolean copyingForSDCardWorkaround) {
        this.copyingForSDCardWorkaround = copyingForSDCardWorkaround;
    }

    public boolean isStreamComplete() {
        // Builds a new DAO and looks up by the download's id, not taskId, so changing taskId
        // through setTaskId does not affect this lookup. A missing record counts as incomplete.
        DownloadItem downloadItem = new DownloadTaskDao().findTask(download.getHackedDownloadId());
        if (downloadItem == null) {
            return false;
        }
        return downloadItem.isComplete();
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(taskId);
        dest.writeParcelable(download, flags);
        dest.writeInt(progress);
        // The -1 written for a null error is what the Parcel constructor maps back to null.
        dest.writeInt(lastError == null ? -1 : lastError.ordinal());
        dest.writeByte((byte) (copyingForSDCardWorkaround ? 1 : 0));
    }

    public static final Creator<HlsTask> CREATOR = new Creator<HlsTask>() {
        @Override
        public HlsTask createFromParcel(Parcel in) {
            return new HlsTask(in);
        }

        @Override
        public HlsTask[] newArray(int size) {
            return new HlsTask[size];
        }
    };
}
