/*
 * Wraps one download or ffmpeg job of the kind named by its type, along with a derived id, a
 * change timestamp, a priority flag and a detailed state. Each typed constructor stores one
 * payload, sets type and timestamp, then validates before hashing the id. The copy constructor
 * instead rebuilds each present payload through that payload's copy constructor and keeps the
 * existing id. Instances travel as JSON through Gson, under the serialized names on each field,
 * and as Parcels, whose read and write order must match.
 */
package com.welrabex.videoderbeta.taskmanager.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.welrabex.videoderbeta.taskmanager.model.download.GeneralDownload;
import com.welrabex.videoderbeta.taskmanager.model.download.HackedDownload;
import com.welrabex.videoderbeta.taskmanager.model.download.PreferredDownload;
import com.welrabex.videoderbeta.taskmanager.model.ffmpeg.ConversionTask;
import com.welrabex.videoderbeta.taskmanager.model.ffmpeg.HlsTask;
import com.welrabex.videoderbeta.taskmanager.model.ffmpeg.MuxingTask;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import minelio.norderia.com.internal.AppUtils;

/**
 * Represents a task that wraps one task of the type given by {@link TaskType}
 */
public class VideoderTask implements Parcelable {

    /**
     * Set in generateTaskId to a SHA-256 of the type name plus the payload's own id; the copy and
     * Parcel constructors take it as stored.
     */
    @Expose
    @SerializedName(value = "videoderTaskId")
    private String videoderTaskId;

    /**
     * Selects which of the six payload fields is meaningful; Gson writes it by constant name,
     * Parcels by ordinal.
     */
    @Expose
    @SerializedName(value = "type")
    private TaskType type;

    /**
     * Constructors without a timestamp argument set the current time; afterwards only
     * setMajorChangeTimeStamp changes it.
     */
    @Expose
    @SerializedName(value = "majorChangeTimeStamp")
    private long majorChangeTimeStamp;

    @Expose
    @SerializedName(value = "preferredDownload")
    private PreferredDownload preferredDownload;

    @Expose
    @SerializedName(value = "simpleHackedDownload")
    private HackedDownload simpleHackedDownload;

    @Expose
    @SerializedName(value = "downloadAndConvertToAudio")
    private ConversionTask downloadAndConvertToAudio;

    @Expose
    @SerializedName(value = "hlsTask")
    private HlsTask hlsTask;

    @Expose
    @SerializedName(value = "downloadAndMux")
    private MuxingTask downloadAndMux;

    @Expose
    @SerializedName(value = "generalDownload")
    private GeneralDownload generalDownload;

    /**
     * Stays false unless a constructor taking the flag or setAddOnPriority sets it.
     */
    @Expose
    @SerializedName(value = "addOnPriority")
    private boolean addOnPriority = false;

    /**
     * The JSON key, detailedVideoderTaskState, differs from the field name and must stay the same
     * for stored JSON to load.
     */
    @Expose
    @SerializedName(value = "detailedVideoderTaskState")
    private DownloadState detailedState;

    /**
     * Builds a new object for each non-null payload through that payload's copy constructor, and
     * copies id, type, timestamp, priority and the enum state directly; no validation or id
     * regeneration happens here.
     */
    public VideoderTask(VideoderTask other) {
        this.videoderTaskId = other.getVideoderTaskId();
        this.type = other.getType();
        this.majorChangeTimeStamp = other.getMajorChangeTimeStamp();
        if (other.preferredDownload != null)
            this.preferredDownload = new PreferredDownload(other.getPreferredDownload());
        if (other.simpleHackedDownload != null)
            this.simpleHackedDownload = new HackedDownload(other.getSimpleHackedDownload());
        if (other.downloadAndConvertToAudio != null)
            this.downloadAndConvertToAudio = new ConversionTask(other.getConversionTask());
        if (other.hlsTask != null)
            this.hlsTask = new HlsTask(other.getHlsTask());
        if (other.downloadAndMux != null)
            this.downloadAndMux = new MuxingTask(other.getMuxingTask());
        if (other.getGeneralDownload() != null)
            this.generalDownload = new GeneralDownload(other.getGeneralDownload());

        this.addOnPriority = other.addOnPriority;
        this.detailedState = other.getDetailedState();
    }

    /**
     * Each typed constructor follows the same order: store payload, set type and timestamp,
     * validate, then hash the id. Validation must come first because generateTaskId dereferences
     * the payload.
     */
    public VideoderTask(PreferredDownload preferredDownload) {
        this.preferredDownload = preferredDownload;
        this.type = TaskType.PREFERRED_HACKED_DOWNLOAD;
        this.majorChangeTimeStamp = System.currentTimeMillis();

        validateTaskFields();
        generateTaskId();
    }

    public VideoderTask(PreferredDownload preferredDownload, long majorChangeTimeStamp) {
        this.preferredDownload = preferredDownload;
        this.type = TaskType.PREFERRED_HACKED_DOWNLOAD;
        this.majorChangeTimeStamp = majorChangeTimeStamp;

        validateTaskFields();
        generateTaskId();
    }

    public VideoderTask(HackedDownload simpleHackedDownload) {
        this.simpleHackedDownload = simpleHackedDownload;
        this.type = VideoderTask.TaskType.SIMPLE_HACKED_DOWNLOAD;
        this.majorChangeTimeStamp = System.currentTimeMillis();

        validateTaskFields();
        generateTaskId();
    }

    public VideoderTask(HackedDownload simpleHackedDownload, long majorChangeTimeStamp) {
        this.simpleHackedDownload = simpleHackedDownload;
        this.type = VideoderTask.TaskType.SIMPLE_HACKED_DOWNLOAD;
        this.majorChangeTimeStamp = majorChangeTimeStamp;

        validateTaskFields();
        generateTaskId();
    }

    /**
     * Only the hacked-download, conversion, HLS and muxing payloads have a constructor that takes
     * addOnPriority.
     */
    public VideoderTask(HackedDownload simpleHackedDownload, long majorChangeTimeStamp, boolean addOnPriority) {
        this.simpleHackedDownload = simpleHackedDownload;
        this.type = VideoderTask.TaskType.SIMPLE_HACKED_DOWNLOAD;
        this.majorChangeTimeStamp = majorChangeTimeStamp;
        this.addOnPriority = addOnPriority;

        validateTaskFields();
        generateTaskId();
    }

    public VideoderTask(ConversionTask downloadAndConvertToAudio) {
        this.downloadAndConvertToAudio = downloadAndConvertToAudio;
        this.type = VideoderTask.TaskType.HACKED_DOWNLOAD_CONVERT_TO_AUDIO;
        this.majorChangeTimeStamp = System.currentTimeMillis();

        validateTaskFields();
        generateTaskId();
    }

    public VideoderTask(ConversionTask downloadAndConvertToAudio, long majorChangeTimeStamp) {
        this.downloadAndConvertToAudio = downloadAndConvertToAudio;
        this.type = VideoderTask.TaskType.HACKED_DOWNLOAD_CONVERT_TO_AUDIO;
        this.majorChangeTimeStamp = majorChangeTimeStamp;

        validateTaskFields();
        generateTaskId();
    }

    public VideoderTask(ConversionTask downloadAndConvertToAudio, long majorChangeTimeStamp, boolean addOnPriority) {
        this.downloadAndConvertToAudio = downloadAndConvertToAudio;
        this.type = VideoderTask.TaskType.HACKED_DOWNLOAD_CONVERT_TO_AUDIO;
        this.majorChangeTimeStamp = majorChangeTimeStamp;
        this.addOnPriority = addOnPriority;

        validateTaskFields();
        generateTaskId();
    }

    public VideoderTask(HlsTask hlsTask) {
        this.hlsTask = hlsTask;
        this.type = VideoderTask.TaskType.HLS_TASK;
        this.majorChangeTimeStamp = System.currentTimeMillis();

        validateTaskFields();
        generateTaskId();
    }

    public VideoderTask(HlsTask hlsTask, long majorChangeTimeStamp) {
        this.hlsTask = hlsTask;
        this.type = VideoderTask.TaskType.HLS_TASK;
        this.majorChangeTimeStamp = majorChangeTimeStamp;

        validateTaskFields();
        generateTaskId();
    }

    public VideoderTask(HlsTask hlsTask, long majorChangeTimeStamp, boolean addOnPriority) {
        this.hlsTask = hlsTask;
        this.type = VideoderTask.TaskType.HLS_TASK;
        this.majorChangeTimeStamp = majorChangeTimeStamp;
        this.addOnPriority = addOnPriority;

        validateTaskFields();
        generateTaskId();
    }

    public VideoderTask(MuxingTask muxingTask) {
        this.downloadAndMux = muxingTask;
        this.type = VideoderTask.TaskType.HACKED_DOWNLOAD_MUX;
        this.majorChangeTimeStamp = System.currentTimeMillis();

        validateTaskFields();
        generateTaskId();
    }

    public VideoderTask(MuxingTask muxingTask, long majorChangeTimeStamp) {
        this.downloadAndMux = muxingTask;
        this.type = VideoderTask.TaskType.HACKED_DOWNLOAD_MUX;
        this.majorChangeTimeStamp = majorChangeTimeStamp;

        validateTaskFields();
        generateTaskId();
    }

    public VideoderTask(MuxingTask muxingTask, long majorChangeTimeStamp, boolean addOnPriority) {
        this.downloadAndMux = muxingTask;
        this.type = VideoderTask.TaskType.HACKED_DOWNLOAD_MUX;
        this.majorChangeTimeStamp = majorChangeTimeStamp;
        this.addOnPriority = addOnPriority;

        validateTaskFields();
        generateTaskId();
    }

    public VideoderTask(GeneralDownload generalDownload) {
        this.generalDownload = generalDownload;
        this.type = VideoderTask.TaskType.GENERAL_DOWNLOAD;
        this.majorChangeTimeStamp = System.currentTimeMillis();

        validateTaskFields();
        generateTaskId();
    }

    public VideoderTask(GeneralDownload generalDownload, long majorChangeTimeStamp) {
        this.generalDownload = generalDownload;
        this.type = VideoderTask.TaskType.GENERAL_DOWNLOAD;
        this.majorChangeTimeStamp = majorChangeTimeStamp;

        validateTaskFields();
        generateTaskId();
    }

    /**
     * Throws a RuntimeException when the payload matching type is null; the other payload fields
     * are not checked.
     */
    private void validateTaskFields() {
        switch (type) {
            case PREFERRED_HACKED_DOWNLOAD: {
                if (preferredDownload == null)
                    throw new RuntimeException("VideoderTask preferredDownload cannot be null");
                break;
            }

            case SIMPLE_HACKED_DOWNLOAD: {
                if (simpleHackedDownload == null)
                    throw new RuntimeException("VideoderTask simpleHackedDownload cannot be null");
                break;
            }

            case HACKED_DOWNLOAD_CONVERT_TO_AUDIO: {
                if (downloadAndConvertToAudio == null)
                    throw new RuntimeException("VideoderTask convertDownload cannot be null");
                break;
            }

            case HLS_TASK: {
                if (hlsTask == null)
                    throw new RuntimeException("VideoderTask hlsTask cannot be null");
                break;
            }

            case HACKED_DOWNLOAD_MUX: {
                if (downloadAndMux == null)
                    throw new RuntimeException("VideoderTask muxDownload cannot be null");
                break;
            }

            case GENERAL_DOWNLOAD: {
                if (generalDownload == null)
                    throw new RuntimeException("VideoderTask generalDownload cannot be null");
                break;
            }
        }
    }

    /**
     * Hashes the type name joined with the payload id, e.g. HLS_TASK with task id 42 hashes
     * "HLS_TASK42", so equal payload ids under different types get different task ids.
     */
    private void generateTaskId() {
        switch (type) {
            case PREFERRED_HACKED_DOWNLOAD: {
                videoderTaskId = AppUtils.StringUtils.sha256(type.name() + preferredDownload.getPreferredDownloadId());
                break;
            }

            case SIMPLE_HACKED_DOWNLOAD: {
                videoderTaskId = AppUtils.StringUtils.sha256(type.name() + simpleHackedDownload.getHackedDownloadId());
                break;
            }

            case HACKED_DOWNLOAD_CONVERT_TO_AUDIO: {
                videoderTaskId = AppUtils.StringUtils.sha256(type.name() + downloadAndConvertToAudio.getConversionId());
                break;
            }

            case HLS_TASK: {
                videoderTaskId = AppUtils.StringUtils.sha256(type.name() + hlsTask.getTaskId());
                break;
            }

            case HACKED_DOWNLOAD_MUX: {
                videoderTaskId = AppUtils.StringUtils.sha256(type.name() + downloadAndMux.getMuxingId());
                break;
            }

            case GENERAL_DOWNLOAD: {
                videoderTaskId = AppUtils.StringUtils.sha256(type.name() + generalDownload.getGeneralDownloadId());
                break;
            }
        }
    }

    public String getVideoderTaskId() {
        return videoderTaskId;
    }

    public TaskType getType() {
        return type;
    }

    public long getMajorChangeTimeStamp() {
        return majorChangeTimeStamp;
    }

    /**
     * The id does not depend on the timestamp, so it stays unchanged here.
     */
    public void setMajorChangeTimeStamp(long majorChangeTimeStamp) {
        this.majorChangeTimeStamp = majorChangeTimeStamp;
    }

    public PreferredDownload getPreferredDownload() {
        return preferredDownload;
    }

    public HackedDownload getSimpleHackedDownload() {
        return simpleHackedDownload;
    }

    public ConversionTask getConversionTask() {
        return downloadAndConvertToAudio;
    }

    public HlsTask getHlsTask() {
        return hlsTask;
    }

    public MuxingTask getMuxingTask() {
        return downloadAndMux;
    }

    public GeneralDownload getGeneralDownload() {
        return generalDownload;
    }

    public DownloadState getDetailedState() {
        return detailedState;
    }

    public void setDetailedState(DownloadState detailedState) {
        this.detailedState = detailedState;
    }

    public void setAddOnPriority(boolean addOnPriority) {
        this.addOnPriority = addOnPriority;
    }

    public boolean isAddOnPriority() {
        return addOnPriority;
    }

    /**
     * Compares type first, then the payload ids for that type rather than the hashed task ids;
     * other must be non-null and both tasks must hold the payload for their type.
     */
    public boolean isSameTask(VideoderTask other) {
        if (!other.type.equals(type)) return false;

        switch (type) {
            case PREFERRED_HACKED_DOWNLOAD: {
                return preferredDownload.getPreferredDownloadId().equals(other.getPreferredDownload().getPreferredDownloadId());
            }

            case SIMPLE_HACKED_DOWNLOAD: {
                return simpleHackedDownload.getHackedDownloadId().equals(other.getSimpleHackedDownload().getHackedDownloadId());
            }

            case HACKED_DOWNLOAD_CONVERT_TO_AUDIO: {
                return downloadAndConvertToAudio.getConversionId().equals(other.getConversionTask().getConversionId());
            }

            case HLS_TASK: {
                return hlsTask.getTaskId().equals(other.getHlsTask().getTaskId());
            }

            case HACKED_DOWNLOAD_MUX: {
                return downloadAndMux.getMuxingId().equals(other.getMuxingTask().getMuxingId());
            }

            case GENERAL_DOWNLOAD: {
                return generalDownload.getGeneralDownloadId().equals(other.getGeneralDownload().getGeneralDownloadId());
            }

            default: {
                return false;
            }
        }
    }

    /**
     * Parcels store these by ordinal, so reordering or inserting constants changes how parcels
     * written earlier decode; Gson stores the names.
     */
    public enum TaskType {
        PREFERRED_HACKED_DOWNLOAD,
        SIMPLE_HACKED_DOWNLOAD,
        HACKED_DOWNLOAD_CONVERT_TO_AUDIO,
        HLS_TASK,
        HACKED_DOWNLOAD_MUX,
        GENERAL_DOWNLOAD
    }

    // Parcelable Stuff ------------------------------------

    protected VideoderTask(Parcel in) {
        // Reads must follow exactly the order in which writeToParcel writes: id, type ordinal,
        // timestamp, six payloads, priority byte, state ordinal.
        videoderTaskId = in.readString();
        int tmpType = in.readInt();
        // -1 marks a null type, as written by writeToParcel.
        type = tmpType == -1 ? null : TaskType.values()[tmpType];
        majorChangeTimeStamp = in.readLong();
        preferredDownload = in.readParcelable(PreferredDownload.class.getClassLoader());
        simpleHackedDownload = in.readParcelable(HackedDownload.class.getClassLoader());
        downloadAndConvertToAudio = in.readParcelable(ConversionTask.class.getClassLoader());
        hlsTask = in.readParcelable(HlsTask.class.getClassLoader());
        downloadAndMux = in.readParcelable(MuxingTask.class.getClassLoader());
        generalDownload = in.readParcelable(GeneralDownload.class.getClassLoader());
        // Any non-zero byte reads as true; writeToParcel only writes 1 or 0.
        addOnPriority = in.readByte() != 0;
        int tmpDetailedState = in.readInt();
        detailedState = tmpDetailedState == -1 ? null : DownloadState.values()[tmpDetailedState];
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(videoderTaskId);
        // Ordinal, or -1 for null, which the Parcel constructor decodes back.
        dest.writeInt(type == null ? -1 : type.ordinal());
        dest.writeLong(majorChangeTimeStamp);
        // A null payload is written as a null parcelable and reads back as null, so unused payload
        // slots stay null after the round trip.
        dest.writeParcelable(preferredDownload, flags);
        dest.writeParcelable(simpleHackedDownload, flags);
        dest.writeParcelable(downloadAndConvertToAudio, flags);
        dest.writeParcelable(hlsTask, flags);
        dest.writeParcelable(downloadAndMux, flags);
        dest.writeParcelable(generalDownload, flags);
        dest.writeByte(addOnPriority ? (byte) 1 : (byte) 0);
        dest.writeInt(detailedState != null ? detailedState.ordinal() : -1);
    }

    @Override
    public int describeContents() {
        // No file descriptors are carried, so no content flags are reported.
        return 0;
    }

    /**
     * Parcelable requires this; it builds instances through the protected Parcel constructor.
     */
    public static final Creator<VideoderTask> CREATOR = new Creator<VideoderTask>() {
        @Override
        public VideoderTask createFromParcel(Parcel in) {
            return new VideoderTask(in);
        }

        @Override
        public VideoderTask[] newArray(int size) {
            return new VideoderTask[size];
        }
    };
}
