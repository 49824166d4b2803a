/*
 * Describes one request to turn a finished download into an audio file of a chosen AudioFormat,
 * with optional bitrate and quality, plus a mutable progress value, last error and two flags. The
 * main constructor rejects a null download or format and then derives conversionId from the
 * settings, so identical requests get the same id. The copy and Parcel constructors skip that
 * check and take the id as given. writeToParcel and the Parcel constructor must handle fields in
 * the same order, storing enums as ordinals with -1 for null; Gson sees every field under its
 * @Expose name.
 */
package com.welrabex.videoderbeta.taskmanager.model.ffmpeg;

import android.os.Parcel;
import android.os.Parcelable;

import android_file.io.LocalFile;
import com.welrabex.videoderbeta.taskmanager.model.download.HackedDownload;
import com.welrabex.videoderbeta.taskmanager.model.error.ConversionError;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import minelio.norderia.com.internal.AppUtils;

public class ConversionTask implements Parcelable {

    protected ConversionTask(Parcel in) {
        conversionId = in.readString();
        downloadToConvert = in.readParcelable(HackedDownload.class.getClassLoader());
        int tmpConvertTo = in.readInt();
        // -1 is the null marker written by writeToParcel; any other value indexes
        // AudioFormat.values(), so it must come from the same enum order.
        convertTo = tmpConvertTo == -1 ? null : AudioFormat.values()[tmpConvertTo];
        outputBitrate = in.readInt();
        outputQuality = in.readFloat();
        progress = in.readInt();
        directConvert = in.readByte() != 0;
        int tmpConversionError = in.readInt();
        lastConversionError = tmpConversionError == -1 ? null : ConversionError.values()[tmpConversionError];
        // No validation runs here, so a parcel can yield a task whose download or format is null.
        copyingForSDCardWorkaround = in.readByte() != 0;
    }

    public static final Creator<ConversionTask> CREATOR = new Creator<ConversionTask>() {
        @Override
        public ConversionTask createFromParcel(Parcel in) {
            return new ConversionTask(in);
        }

        @Override
        public ConversionTask[] newArray(int size) {
            return new ConversionTask[size];
        }
    };

    @Expose
    @SerializedName(value = "conversionId")
    private String conversionId;
    @Expose
    @SerializedName(value = "downloadToConvert")
    private HackedDownload downloadToConvert;
    @Expose
    @SerializedName(value = "convertTo")
    private AudioFormat convertTo;
    @Expose
    @SerializedName(value = "outputBitrate")
    private int outputBitrate = -1;
    @Expose
    @SerializedName(value = "outputQuality")
    private float outputQuality = -1;
    @Expose
    @SerializedName(value = "progress")
    private int progress;
    @Expose
    @SerializedName(value = "lastConversionError")
    private ConversionError lastConversionError;

    @Expose
    @SerializedName(value = "directConvert")
    private boolean directConvert = false;

    @Expose
    @SerializedName(value = "copyingForSDCardWorkaround")
    private boolean copyingForSDCardWorkaround = false;


    /**
     * Clamps bitrate and quality to at least -1, e.g. -5 becomes -1 and 128 stays 128. It
     * validates before generating the id because generateConversionId dereferences both
     * downloadToConvert and convertTo.
     */
    public ConversionTask(HackedDownload downloadToConvert, AudioFormat convertTo, int outputBitrate, float outputQuality, ConversionError lastConversionError) {
        this.downloadToConvert = downloadToConvert;
        this.convertTo = convertTo;
        this.outputBitrate = Math.max(outputBitrate, -1);
        this.outputQuality = Math.max(outputQuality, -1);
        progress = 0;
        this.lastConversionError = lastConversionError;
        validateArguments();
        generateConversionId();
    }

    /**
     * Copies every field, including the existing conversionId, without validating or rehashing.
     * The download is rebuilt through HackedDownload's copy constructor, so the copy holds a new
     * download object; a null download stays null.
     */
    public ConversionTask(ConversionTask conversionTask) {
        conversionId = conversionTask.getConversionId();
        if (conversionTask.getDownloadToConvert() != null) {
            downloadToConvert = new HackedDownload(conversionTask.getDownloadToConvert());
        }
        convertTo = conversionTask.getConvertTo();
        outputBitrate = conversionTask.getOutputBitrate();
        outputQuality = conversionTask.getOutputQuality();
        progress = conversionTask.getProgress();
        directConvert = conversionTask.isDirectConvert();
        lastConversionError = conversionTask.getLastConversionError();
        copyingForSDCardWorkaround = conversionTask.isCopyingForSDCardWorkaround();
    }

    private void validateArguments() {
        if (downloadToConvert == null) {
            throw new RuntimeException("ConversionTask downloadToConvert cannot be null");
        }
        if (convertTo == null) {
            throw new RuntimeException("ConversionTask convertTo cannot be null");
        }
    }

    private void generateConversionId() {
        // Concatenates download id, format name, bitrate and quality before hashing. For id "d1",
        // mp3_cbr, 128 and -1 the input is "d1mp3_cbr128-1.0", since the float prints with a
        // decimal. Progress, error and flags are excluded, so they never change the id.
        conversionId = AppUtils.StringUtils.sha256(downloadToConvert.getHackedDownloadId() + convertTo.name() + outputBitrate + outputQuality);
    }

    // getters

    public String getConversionId() {
        return conversionId;
    }

    public HackedDownload getDownloadToConvert() {
        return downloadToConvert;
    }

    public AudioFormat getConvertTo() {
        return convertTo;
    }

    public int getOutputBitrate() {
        return outputBitrate;
    }

    public float getOutputQuality() {
        return outputQuality;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public ConversionError getLastConversionError() {
        return lastConversionError;
    }

    public void setLastConversionError(ConversionError lastConversionError) {
        this.lastConversionError = lastConversionError;
    }

    public boolean isDirectConvert() {
        return directConvert;
    }

    public void setDirectConvert(boolean directConvert) {
        this.directConvert = directConvert;
    }

    public boolean isCopyingForSDCardWorkaround() {
        return copyingForSDCardWorkaround;
    }

    public void setCopyingForSDCardWorkaround(boolean copyingForSDCardWorkaround) {
        this.copyingForSDCardWorkaround = copyingForSDCardWorkaround;
    }

    /**
     * Checks the download's file at location/fileName.extension. It must exist, be a regular file,
     * be non-empty and have a length equal to getSize, and the recorded downloaded length must
     * equal getSize too. With size 1000, a 1000-byte file and 1000 downloaded gives true; a
     * 999-byte file gives false.
     */
    public boolean isOutputFileValid() {
        LocalFile inputFile = new LocalFile(downloadToConvert.getDownloadLocation(), downloadToConvert.getFileName()
                + "." + downloadToConvert.getFormatInfo().getExtension());
        return inputFile.exists() && inputFile.isFile() && inputFile.length() > 0
                && inputFile.length() == downloadToConvert.getSize() && downloadToConvert.getTotalDownloadedLength() == downloadToConvert.getSize();
    }

    // setters

    public void setConversionId(String conversionId) {
        // Replaces the derived id; nothing recomputes it afterwards.
        this.conversionId = conversionId;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must mirror the Parcel constructor exactly, or every later field is
        // read from the wrong bytes.
        dest.writeString(conversionId);
        dest.writeParcelable(downloadToConvert, flags);
        dest.writeInt(convertTo == null ? -1 : convertTo.ordinal());
        dest.writeInt(outputBitrate);
        dest.writeFloat(outputQuality);
        dest.writeInt(progress);
        dest.writeByte((byte) (directConvert ? 1 : 0));
        dest.writeInt(lastConversionError != null ? lastConversionError.ordinal() : -1);
        dest.writeByte((byte) (copyingForSDCardWorkaround ? 1 : 0));
    }

}
