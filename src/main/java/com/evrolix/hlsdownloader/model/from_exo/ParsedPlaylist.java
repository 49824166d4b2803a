package com.evrolix.hlsdownloader.model.from_exo;

/**
 * A playlist as read by PlaylistParser. Only HlsMediaPlaylist can be downloaded; a plain
 * ParsedPlaylist stands for a master playlist.
 */
public class ParsedPlaylist {

    /**
     * The URI the playlist was loaded from; relative URIs inside it resolve against this.
     */
    public final String baseUri;

    public ParsedPlaylist(String baseUri) {
        this.baseUri = baseUri;
    }
}
