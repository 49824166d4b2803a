/*
 * Classifies a FormatInfo into one of five int media-type codes, VIDEO through SUBTITLE, by
 * reading its subtitle, video and audio flags; getMediaType is the single entry point and its
 * result is checked against the Type annotation.
 */
package com.welrabex.videoderbeta.taskmanager.model.download;

import android.support.annotation.IntDef;

import minelio.norderia.com.internal.model.FormatInfo;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class FormatInfoMediaType {

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({VIDEO, AUDIO, VIDEO_AUDIO, UNKNOWN, SUBTITLE})
    public @interface Type {}
    public static final int VIDEO = 1;
    public static final int AUDIO = 2;
    public static final int VIDEO_AUDIO = 3;
    public static final int UNKNOWN = 4;
    public static final int SUBTITLE = 5;

    @Type
    public static int getMediaType(FormatInfo formatInfo) {
        // Subtitle is tested before the stream flags, so a subtitle format yields SUBTITLE
        // whatever hasVideo and hasAudio report.
        if (formatInfo.isSubtitle()) {
            return SUBTITLE;
        } else {
            if (formatInfo.hasVideo() && formatInfo.hasAudio()) {
                return VIDEO_AUDIO;
            } else if (formatInfo.hasVideo() && !formatInfo.hasAudio()) {
                return VIDEO;
            } else if (formatInfo.hasAudio() && !formatInfo.hasVideo()) {
                return AUDIO;
            } else if (!formatInfo.hasVideo() && !formatInfo.hasAudio()) {
                return UNKNOWN;
            }
        }
        return UNKNOWN;
    }
}
