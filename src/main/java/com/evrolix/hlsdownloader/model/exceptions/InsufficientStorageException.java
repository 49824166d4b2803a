package com.evrolix.hlsdownloader.model.exceptions;

import java.io.IOException;

/**
 * Raised when the target storage has less free space than the download needs.
 */
public class InsufficientStorageException extends IOException {

    public InsufficientStorageException() {
        super("Insufficient storage for the download");
    }
}
