package com.evrolix.hlsdownloader.model.exceptions;

import java.io.IOException;

/**
 * Raised when the fetched playlist is not a media playlist (for example a master playlist).
 */
public class MasterPlaylistException extends IOException {

    public MasterPlaylistException(String message) {
        super(message);
    }
}
