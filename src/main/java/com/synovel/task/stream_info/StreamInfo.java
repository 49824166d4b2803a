package com.synovel.task.stream_info;

/**
 * One stream of an input as ffmpeg lists it, e.g.
 * "Stream #0:1: Video: mjpeg, yuvj420p, 300x300, 90k tbn (attached pic)".
 */
public class StreamInfo {

    private final int index;
    private final String type;
    private final String codec;
    private final boolean attachedPic;

    public StreamInfo(int index, String type, String codec, boolean attachedPic) {
        this.index = index;
        this.type = type;
        this.codec = codec;
        this.attachedPic = attachedPic;
    }

    public int getIndex() {
        return index;
    }

    public String getCodec() {
        return codec;
    }

    public boolean isAudio() {
        return "Audio".equals(type);
    }

    public boolean isVideo() {
        return "Video".equals(type);
    }

    /**
     * A cover image stored as a video stream.
     */
    public boolean isAttachedPic() {
        return attachedPic;
    }
}
