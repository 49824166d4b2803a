/*
 * Holds the input and output of one audio conversion plus the settings for one encoder. Each
 * encoder-specific setter, and each constructor through it, also sets encoder, so the most
 * recently set options object decides which branch AudioConvertTask takes. Getters for the other
 * encoders' options can return null. The boolean constructor selects stream copy or not_specified
 * and sets no encoder options.
 */
package com.synovel.task.audio;

import com.synovel.core.ConversionInput;

public class AudioOptions {

    public enum Encoder {
        /**
         * not_specified makes AudioConvertTask add no codec arguments at all.
         */
        lame, shine, aac, copy, not_specified
    }

    public static class LameOptions {
        public enum LameMode {
            cbr, vbr, abr
        }

        public LameMode mode;

        /**
         * -1 marks an unset value; AudioConvertTask then leaves out the matching ffmpeg option.
         */
        public int quality = -1;
        public int bitrate = -1;

        /**
         * cbr with bitrate -1, which yields only -codec:a libmp3lame.
         */
        public LameOptions() {
            mode = LameMode.cbr;
        }

        public LameOptions(int quality) {
            this.quality = quality;
            this.mode = LameMode.vbr;
        }

        /**
         * abr true gives abr mode and false gives cbr; either way only bitrate is used.
         */
        public LameOptions(int bitrate, boolean abr) {
            this.bitrate = bitrate;
            this.mode = abr ? LameMode.abr : LameMode.cbr;
        }
    }

    public static class ShineOptions {
        /**
         * Default of 256 kbit/s; AudioConvertTask passes only values above 100 to ffmpeg.
         */
        public int bitrate = 256;

        public ShineOptions() {
        }

        public ShineOptions(int bitrate) {
            this.bitrate = bitrate;
        }
    }

    public static class AacOptions {
        public enum AacMode {
            cbr, vbr
        }

        public AacMode mode;

        /**
         * A float, so fractional AAC quality values can be given; -1 means unset.
         */
        public float quality = -1;
        public int bitrate = -1;

        /**
         * cbr with bitrate -1, so no -b:a is added.
         */
        public AacOptions() {
            mode = AacMode.cbr;
        }

        public AacOptions(int bitrate) {
            this.mode = AacMode.cbr;
            this.bitrate = bitrate;
        }

        public AacOptions(float quality) {
            this.mode = AacMode.vbr;
            this.quality = quality;
        }
    }

    private ConversionInput inputFile;
    private ConversionInput outputFile;

    private Encoder encoder;
    private LameOptions lameOptions;
    private AacOptions aacOptions;
    private ShineOptions shineOptions;

    public AudioOptions(ConversionInput inputFile, ConversionInput outputFile, LameOptions lameOptions) {
        setFiles(inputFile, outputFile);
        setLameOptions(lameOptions);
    }

    public AudioOptions(ConversionInput inputFile, ConversionInput outputFile, AacOptions aacOptions) {
        setFiles(inputFile, outputFile);
        setAacOptions(aacOptions);
    }

    public AudioOptions(ConversionInput inputFile, ConversionInput outputFile, ShineOptions shineOptions) {
        setFiles(inputFile, outputFile);
        setShineOptions(shineOptions);
    }

    public AudioOptions(ConversionInput inputFile, ConversionInput outputFile, boolean copy) {
        setFiles(inputFile, outputFile);
        // copy=false stores no encoder options, so the command carries no codec arguments.
        this.encoder = copy ? Encoder.copy : Encoder.not_specified;
    }

    private void setFiles(ConversionInput inputFile, ConversionInput outputFile) {
        this.inputFile = inputFile;
        this.outputFile = outputFile;
    }

    public ConversionInput getInputFile() {
        return inputFile;
    }

    public ConversionInput getOutputFile() {
        return outputFile;
    }

    public Encoder getEncoder() {
        return encoder;
    }

    public LameOptions getLameOptions() {
        return lameOptions;
    }

    /**
     * Also switches encoder to lame, even if options for another encoder were set before; those
     * stay stored but are no longer read by AudioConvertTask.
     */
    public void setLameOptions(LameOptions lameOptions) {
        this.lameOptions = lameOptions;
        this.encoder = Encoder.lame;
    }

    public AacOptions getAacOptions() {
        return aacOptions;
    }

    public void setAacOptions(AacOptions aacOptions) {
        this.aacOptions = aacOptions;
        this.encoder = Encoder.aac;
    }

    public ShineOptions getShineOptions() {
        return shineOptions;
    }

    public void setShineOptions(ShineOptions shineOptions) {
        this.shineOptions = shineOptions;
        this.encoder = Encoder.shine;
    }
}
