/*
 * Describes joining one downloaded video with one downloaded audio into a single file, tracking
 * progress, the last MuxingError and a copying flag. The public constructor requires both
 * downloads and derives muxingId from their two ids, video first. isOutputFilesValid checks that
 * both source files are fully on disk. The copy and Parcel constructors keep the given id and skip
 * validation. The parcel format stores the error before progress, unlike the field order.
 */
package com.welrabex.videoderbeta.taskmanager.model.ffmpeg;

import android.os.Parcel;
import android.os.Parcelable;

import android_file.io.LocalFile;
import com.welrabex.videoderbeta.taskmanager.model.download.HackedDownload;
import com.welrabex.videoderbeta.taskmanager.model.error.MuxingError;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import minelio.norderia.com.internal.AppUtils;

public class MuxingTask implements Parcelable {

    @Expose
    @SerializedName(value = "muxingId")
    private String muxingId;

    @Expose
    @SerializedName(value = "videoToMux")
    private HackedDownload videoToMux;

    @Expose
    @SerializedName(value = "audioToMux")
    private HackedDownload audioToMux;

    @Expose
    @SerializedName(value = "progress")
    private int progress;

    @Expose
    @SerializedName(value = "lastMuxingError")
    private MuxingError lastMuxingError;

    @Expose
    @SerializedName(value = "copyingForSDCardWorkaround")
    private boolean copyingForSDCardWorkaround = false;

    /**
     * Reads the error ordinal before progress, matching writeToParcel. Swapping the order on only
     * one side would read the error code into progress and progress into the error.
     */
    protected MuxingTask(Parcel in) {
        muxingId = in.readString();
        videoToMux = in.readParcelable(HackedDownload.class.getClassLoader());
        audioToMux = in.readParcelable(HackedDownload.class.getClassLoader());
        int tmpLastMuxingError = in.readInt();
        lastMuxingError = tmpLastMuxingError == -1 ? null : MuxingError.values()[tmpLastMuxingError];
        progress = in.readInt();
        copyingForSDCardWorkaround = in.readByte() != 0;
    }

    /**
     * Inputs are checked before generateMuxingId because it dereferences both downloads.
     */
    public MuxingTask(HackedDownload videoToMux, HackedDownload audioToMux, MuxingError muxingError) {
        this.videoToMux = videoToMux;
        this.audioToMux = audioToMux;
        this.lastMuxingError = muxingError;
        progress = 0;
        validateInputs();
        generateMuxingId();
    }

    /**
     * Keeps the existing muxingId and rebuilds each non-null download through HackedDownload's
     * copy constructor. A null input stays null, since the copy is not validated.
     */
    public MuxingTask(MuxingTask muxingTask) {
        this.muxingId = muxingTask.getMuxingId();
        if (muxingTask.getVideoToMux() != null) {
            this.videoToMux = new HackedDownload(muxingTask.getVideoToMux());
        }
        if (muxingTask.getAudioToMux() != null) {
            this.audioToMux = new HackedDownload(muxingTask.getAudioToMux());
        }
        this.lastMuxingError = muxingTask.getLastMuxingError();
        this.progress = muxingTask.getProgress();
        this.copyingForSDCardWorkaround = muxingTask.isCopyingForSDCardWorkaround();
    }

    private void validateInputs() {
        if (videoToMux == null) {
            throw new RuntimeException("MuxingTask videoToMux cannot be null");
        }
        if (audioToMux == null) {
            throw new RuntimeException("MuxingTask audioToMux cannot be null");
        }
    }

    private void generateMuxingId() {
        // Video id comes first, so the same pair with roles swapped hashes a different string;
        // e.g. ids "v" and "a" give "va" here but "av" swapped. The id depends only on the two
        // downloads, so two tasks for the same pair share an id.
        muxingId = AppUtils.StringUtils.sha256(videoToMux.getHackedDownloadId() + audioToMux.getHackedDownloadId());
    }

    // getters

    public String getMuxingId() {
        return muxingId;
    }

    public HackedDownload getVideoToMux() {
        return videoToMux;
    }

    public HackedDownload getAudioToMux() {
        return audioToMux;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public MuxingError getLastMuxingError() {
        return lastMuxingError;
    }

    public void setLastMuxingError(MuxingError lastMuxingError) {
        this.lastMuxingError = lastMuxingError;
    }

    public boolean isCopyingForSDCardWorkaround() {
        return copyingForSDCardWorkaround;
    }

    public void setCopyingForSDCardWorkaround(boolean copyingForSDCardWorkaround) {
        this.copyingForSDCardWorkaround = copyingForSDCardWorkaround;
    }

    /**
     * Applies the same five checks to each file: it exists, is a regular file, is non-empty, its
     * length equals getSize, and the downloaded length equals getSize. All ten checks must hold,
     * so a complete video with a 0-byte audio file returns false. inputFile here is the video
     * file.
     */
    public boolean isOutputFilesValid() {
        LocalFile inputFile = new LocalFile(videoToMux.getDownloadLocation(), videoToMux.getFileName()
                + "." + videoToMux.getFormatInfo().getExtension());
        LocalFile audioFile = new LocalFile(audioToMux.getDownloadLocation(), audioToMux.getFileName()
                + "." + audioToMux.getFormatInfo().getExtension());
        return inputFile.exists() && inputFile.isFile() && inputFile.length() > 0
                && inputFile.length() == videoToMux.getSize() && videoToMux.getTotalDownloadedLength() == videoToMux.getSize()
                && audioFile.exists() && audioFile.isFile() && audioFile.length() > 0
                && audioFile.length() == audioToMux.getSize() && audioToMux.getTotalDownloadedLength() == audioToMux.getSize();
    }

    // setters

    public void setMuxingId(String muxingId) {
        // Replaces the derived id; nothing recomputes it afterwards.
        this.muxingId = muxingId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(muxingId);
        dest.writeParcelable(videoToMux, flags);
        dest.writeParcelable(audioToMux, flags);
        // The -1 written for a null error is what the Parcel constructor maps back to null; the
        // enum's constant order must stay stable for stored ordinals to restore correctly.
        dest.writeInt(lastMuxingError == null ? -1 : lastMuxingError.ordinal());
        dest.writeInt(progress);
        dest.writeByte((byte) (copyingForSDCardWorkaround ? 1 : 0));
    }

    public static final Creator<MuxingTask> CREATOR = new Creator<MuxingTask>() {
        @Override
        public MuxingTask createFromParcel(Parcel in) {
            return new MuxingTask(in);
        }

        @Override
        public MuxingTask[] newArray(int size) {
            return new MuxingTask[size];
        }
    };

}
