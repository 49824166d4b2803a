/*
 * Part of the stand-in for ExoPlayer 2's text package (com.google.android.exoplayer2.text), which
 * is not served: the decoder base the WebVTT and TTML decoders share.
 */
package com.google.android.exoplayer2.text;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

/**
 * Decodes one queued input at a time: queueInputBuffer parses the whole file, the next
 * dequeueOutputBuffer hands out the result once.
 */
public abstract class SimpleSubtitleDecoder implements SubtitleDecoder {

    private final SubtitleInputBuffer inputBuffer = new SubtitleInputBuffer();
    private SubtitleOutputBuffer pending;

    /**
     * Parses a whole subtitle file.
     */
    protected abstract Subtitle decode(String text);

    @Override
    public SubtitleInputBuffer dequeueInputBuffer() {
        inputBuffer.data = null;
        return inputBuffer;
    }

    @Override
    public void queueInputBuffer(SubtitleInputBuffer buffer) {
        ByteBuffer data = buffer.data.duplicate();
        byte[] bytes = new byte[data.remaining()];
        data.get(bytes);
        SubtitleOutputBuffer output = new SubtitleOutputBuffer();
        output.setContent(decode(new String(bytes, Charset.forName("UTF-8"))));
        pending = output;
    }

    @Override
    public SubtitleOutputBuffer dequeueOutputBuffer() {
        SubtitleOutputBuffer output = pending;
        pending = null;
        return output;
    }

    @Override
    public void setPositionUs(long positionUs) {
        // The whole file is decoded at once, so the position changes nothing here.
    }

    @Override
    public void release() {
        // Nothing runs in the background here, so only the undelivered output is dropped.
        pending = null;
    }
}
