/*
 * Stand-in for ExoPlayer 2's text.SubtitleDecoder (com.google.android.exoplayer2.text), which is
 * not served.
 */
package com.google.android.exoplayer2.text;

/**
 * Decodes subtitle files: fill the input buffer's data, queue it, then take the output buffer.
 */
public interface SubtitleDecoder {

    SubtitleInputBuffer dequeueInputBuffer();

    void queueInputBuffer(SubtitleInputBuffer inputBuffer);

    /**
     * The decoded subtitle, or null while none is ready.
     */
    SubtitleOutputBuffer dequeueOutputBuffer();

    void setPositionUs(long positionUs);

    /**
     * Frees the decoder; it is not used afterwards.
     */
    void release();
}
