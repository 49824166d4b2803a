/*
 * Holds the two inputs, the output target and the codec choices for muxing one video source with
 * one audio source. The mux task reads them back through the getters. A null video or audio codec
 * is stored as "copy", so the codec getters never return null.
 */
package com.synovel.task.muxaudiovideo;

import com.synovel.core.ConversionInput;

public class MuxAudioVideoOptions {
    private ConversionInput videoSource;
    private ConversionInput audioSource;
    private ConversionInput outputFile;
    private String videoCodec, audioCodec;
    /**
     * When false, the task passes "copy" for video and does not use the stored video codec.
     */
    private boolean reencodeVideo;
    private boolean fixAacAdts;

    /**
     * The codec parameters come audio first and then video, which is the reverse of the field
     * order.
     */
    public MuxAudioVideoOptions(ConversionInput videoSource, ConversionInput audioSource, ConversionInput outputFile, boolean reencodeVideo, String audioCodec, String videoCodec, boolean fixAacAdts) {
        this.videoSource = videoSource;
        this.audioSource = audioSource;
        this.outputFile = outputFile;

        if (videoCodec == null)
            videoCodec = "copy";

        if (audioCodec == null)
            audioCodec = "copy";

        this.videoCodec = videoCodec;
        this.audioCodec = audioCodec;

        this.reencodeVideo = reencodeVideo;
        this.fixAacAdts = fixAacAdts;
    }

    public ConversionInput getVideoSource() {
        return videoSource;
    }

    public ConversionInput getAudioSource() {
        return audioSource;
    }

    public ConversionInput getOutputFile() {
        return outputFile;
    }

    public String getVideoCodec() {
        return videoCodec;
    }

    public String getAudioCodec() {
        return audioCodec;
    }

    public boolean isReencodeVideo() {
        return reencodeVideo;
    }

    public boolean isFixAacAdts() {
        return fixAacAdts;
    }
}
