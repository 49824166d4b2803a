/*
 * Holds the video input, the subtitle input and the output target for the subtitle mux task.
 */
package com.synovel.task.muxsubtitle;

import com.synovel.core.ConversionInput;

public class MuxSubtitleOptions {
    private ConversionInput videoSource;
    private ConversionInput subtitleSource;
    private ConversionInput outputFile;

    /**
     * The subtitle input's extra value, if set, is read by the task as a language tag.
     */
    public MuxSubtitleOptions(ConversionInput videoSource, ConversionInput subtitleSource, ConversionInput outputFile) {
        this.videoSource = videoSource;
        this.subtitleSource = subtitleSource;
        this.outputFile = outputFile;
    }

    public ConversionInput getVideoSource() {
        return videoSource;
    }

    public ConversionInput getSubtitleSource() {
        return subtitleSource;
    }

    public ConversionInput getOutputFile() {
        return outputFile;
    }
}
