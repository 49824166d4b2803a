package com.welrabex.videoderbeta.plugindownloader.plugin_downloader;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One plugin file to download (the app update apk or the ffmpeg binary): where it comes from, how
 * it is checked and installed, what the notifications say, and the download progress. Travels to
 * PluginDownloadService as an intent extra.
 */
public class PluginPacket implements Parcelable {
    /** "update" or "ffmpeg"; names the packet in notifications and in the active download list. */
    public String id = "";
    /** "update" or "ffmpeg"; picks the installer. */
    public String pluginType = "";
    public String label;
    public String title;
    public int version;
    public boolean forced;
    public boolean silent;

    public String url;
    public String fallbackUrl;
    public String checksum;
    public String fileName;
    public boolean isGzipped;

    /** String resources of the notifications; -99, the NotificationConfig mark for none, when unset. */
    public int notificationTitle = -99;
    public int notificationText = -99;
    public int completeTitle = -99;
    public int completeText = -99;
    public int errorTitle = -99;
    public int errorText = -99;

    /** 0 while downloading, 1 once the whole file is on disk. */
    public int status;
    public long totalSize;
    public long downloadedSize;

    public PluginPacket() {
    }

    protected PluginPacket(Parcel in) {
        id = in.readString();
        pluginType = in.readString();
        label = in.readString();
        title = in.readString();
        version = in.readInt();
        forced = in.readByte() != 0;
        silent = in.readByte() != 0;
        url = in.readString();
        fallbackUrl = in.readString();
        checksum = in.readString();
        fileName = in.readString();
        isGzipped = in.readByte() != 0;
        notificationTitle = in.readInt();
        notificationText = in.readInt();
        completeTitle = in.readInt();
        completeText = in.readInt();
        errorTitle = in.readInt();
        errorText = in.readInt();
        status = in.readInt();
        totalSize = in.readLong();
        downloadedSize = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(pluginType);
        dest.writeString(label);
        dest.writeString(title);
        dest.writeInt(version);
        dest.writeByte((byte) (forced ? 1 : 0));
        dest.writeByte((byte) (silent ? 1 : 0));
        dest.writeString(url);
        dest.writeString(fallbackUrl);
        dest.writeString(checksum);
        dest.writeString(fileName);
        dest.writeByte((byte) (isGzipped ? 1 : 0));
        dest.writeInt(notificationTitle);
        dest.writeInt(notificationText);
        dest.writeInt(completeTitle);
        dest.writeInt(completeText);
        dest.writeInt(errorTitle);
        dest.writeInt(errorText);
        dest.writeInt(status);
        dest.writeLong(totalSize);
        dest.writeLong(downloadedSize);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PluginPacket> CREATOR = new Creator<PluginPacket>() {
        @Override
        public PluginPacket createFromParcel(Parcel in) {
            return new PluginPacket(in);
        }

        @Override
        public PluginPacket[] newArray(int size) {
            return new PluginPacket[size];
        }
    };

    /**
     * Name of the file in the plugin temp dirs; falls back to the id.
     */
    public String getFileName() {
        return fileName != null ? fileName : id;
    }

    /** The file the downloader writes into the internal plugin temp dir. */
    public String getDownloadFileName() {
        return getFileName();
    }

    /** The file the installer copies a checked update to in the external plugin temp dir. */
    public String getTargetFileName() {
        return getFileName();
    }

    /**
     * True when the size is known and every byte is on disk.
     */
    public boolean isDownloaded() {
        return totalSize > 0 && downloadedSize >= totalSize;
    }

    /**
     * True once the download ended with the whole file on disk.
     */
    public boolean isStopped() {
        return status == 1;
    }

    /**
     * Percent downloaded, 0 to 100; 0 while the size is unknown.
     */
    public float getProgress() {
        if (totalSize <= 0) return 0;
        return Math.min(100f, downloadedSize * 100f / totalSize);
    }

    /**
     * Identifies a packet among the active downloads: two requests for the same file are equal.
     */
    @Override
    public String toString() {
        return pluginType + ":" + id + ":" + version + ":" + url;
    }
}
