package com.synovel.task.stream_info;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The streams of the first input, in ffmpeg's order, and the input's global metadata tags.
 */
public class StreamInfoSet {

    private final List<StreamInfo> streams;
    private final Map<String, String> tags;

    public StreamInfoSet(List<StreamInfo> streams, Map<String, String> tags) {
        this.streams = Collections.unmodifiableList(streams);
        this.tags = Collections.unmodifiableMap(tags);
    }

    public List<StreamInfo> getStreams() {
        return streams;
    }

    /**
     * Keys are lower case ("title", "artist", "album").
     */
    public Map<String, String> getTags() {
        return tags;
    }
}
