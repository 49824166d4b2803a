package android_file.io.exceptions;

import java.io.FileNotFoundException;

/**
 * Thrown when a file cannot be written directly and the user has to grant storage access to its
 * volume first.
 */
public class SAFRequiredException extends FileNotFoundException {
    public SAFRequiredException(String path) {
        super("Storage access required for " + path);
    }
}
