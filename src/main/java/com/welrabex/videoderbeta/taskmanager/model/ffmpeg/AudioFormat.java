/*
 * Maps each audio output format to a file extension, an encoding-mode label, a fixed codec tag
 * string and a MIME type, all chosen by container family. The _copy constants share their
 * container's values in every method except getAudioEncodingExtra, where they get an empty string.
 */
package com.welrabex.videoderbeta.taskmanager.model.ffmpeg;

public enum AudioFormat {
    /**
     * Constant order is part of stored state: ConversionTask parcels a format by ordinal and
     * restores it with values()[i], so inserting or reordering constants changes which format a
     * parcel reads back.
     */
    mp3_cbr, mp3_vbr, mp3_abr, m4a_cbr, m4a_vbr, mp3_copy, m4a_copy;

    public String getExtension() {
        switch (this) {
            case mp3_cbr:
            case mp3_vbr:
            case mp3_abr:
                return "mp3";
            case m4a_cbr:
            case m4a_vbr:
                return "m4a";
            case mp3_copy:
                return "mp3";
            case m4a_copy:
                return "m4a";
        }
        // No constant reaches this, since all seven are cased above; Java still needs a return
        // after the switch.
        return "mp3";
    }

    public String getAudioEncodingExtra() {
        switch (this) {
            case mp3_cbr:
            case m4a_cbr:
                return "cbr";
            case mp3_vbr:
            case m4a_vbr:
                return "vbr";
            case mp3_abr:
                return "abr";
        }
        // Reached by mp3_copy and m4a_copy, which carry no encoding mode.
        return "";
    }

    public String getCodec() {
        switch (this) {
            case mp3_cbr:
            case mp3_vbr:
            case mp3_abr:
                return "Lavc57.24";
            case m4a_cbr:
            case m4a_vbr:
                return "Lavf57.25";
            case mp3_copy:
                return "Lavc57.24";
            case m4a_copy:
                return "Lavf57.25";
        }
        return "Lavc57.24";
    }

    public String getMimeType() {
        switch (this) {
            case mp3_cbr:
            case mp3_vbr:
            case mp3_abr:
                return "audio/mp3";
            case m4a_cbr:
            case m4a_vbr:
                return "audio/m4a";
            case mp3_copy:
                return "audio/mp3";
            case m4a_copy:
                return "audio/m4a";
        }
        return "audio/mp3";

    };
}
