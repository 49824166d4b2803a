/*
 * Says where to get an ffmpeg binary and how to check it: a primary and an alternate URL, whether
 * it is gzipped, and an MD5 checksum that ConfigLoader.installFfmpeg compares with the installed
 * file. Instances come from the remote JSON or from forDeviceArch, which fills fixed values for
 * the detected CPU family.
 */
package com.welrabex.videoderbeta.appinit.config;

import com.welrabex.videoderbeta.taskmanager.ffmpeg.CpuArch;
import com.welrabex.videoderbeta.taskmanager.ffmpeg.CpuArchDetector;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FfmpegDownloadInfo {
    @Expose
    @SerializedName("downloadUrl")
    String downloadUrl;

    @Expose
    @SerializedName("checksum")
    String checksum;

    /**
     * ConfigLoader.fetchBackupConfig reads this field directly and replaces a saved entry whose
     * value is false with the device default.
     */
    @Expose
    @SerializedName("gZipped")
    boolean gZipped;

    @Expose
    @SerializedName("alternateDownloadLink")
    String alternateDownloadLink;

    /**
     * Returns null for an UNKNOWN CPU. A detected value matching no case gets an object with null
     * strings and gZipped false. Each variant shares one entry with its PIE form, so ARMv7_PIE
     * gets the same checksum and URLs as ARMv7.
     */
    public static FfmpegDownloadInfo forDeviceArch(){
        CpuArch cpuArch=CpuArchDetector.detectArch();
        if(cpuArch==CpuArch.UNKNOWN){
            return null;
        }

        FfmpegDownloadInfo info=new FfmpegDownloadInfo();
        switch (cpuArch){
            case ARMv7:
            case ARMv7_PIE:
                info.checksum="5be30c69c47e65ff54c2dac24659ab66";
                info.downloadUrl = "https://mirror.example/public/android/ffmpeg/arm_v7/ffmpeg_v8";
                info.alternateDownloadLink = "http://static.example/android/ffmpeg/arm_v7/ffmpeg_v8";
                info.gZipped = true;
                break;
            case ARMv7_NEON:
            case ARMv7_NEON_PIE:
                info.checksum="e18b5d456512b9d8b893bfe77a1d004c";
                info.downloadUrl = "https://mirror.example/public/android/ffmpeg/arm_v7_neon/ffmpeg_v8";
                info.alternateDownloadLink = "http://static.example/android/ffmpeg/arm_v7_neon/ffmpeg_v8";
                info.gZipped = true;
                break;
            case x86:
            case x86_PIE:
                info.checksum = "1a02565300258ac0e777b2108f2d3fd0";
                info.downloadUrl = "https://mirror.example/public/android/ffmpeg/x86/ffmpeg_v8";
                info.alternateDownloadLink = "http://static.example/android/ffmpeg/x86/ffmpeg_v8";
                info.gZipped = true;
                break;
        }

        return info;
    }

    public String getChecksum() {
        return checksum;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getAlternateDownloadLink() {
        return alternateDownloadLink;
    }

    public boolean isGZipped() {
        return gZipped;
    }
}
