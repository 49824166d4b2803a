package com.telvatec.model.exceptions;

import java.io.IOException;

/**
 * Raised when the allowed network types are not connected, before or during a download.
 */
public class NoInternetException extends IOException {

    public NoInternetException() {
        super("No allowed network connection");
    }
}
