/*
 * Immutable pairing of an error category with a readable message explaining why an ffmpeg run
 * failed.
 */
package com.synovel.core;

public class ConversionError {
    private final ErrorType type;
    private final String message;

    public ConversionError(ErrorType type, String message) {
        this.type = type;
        this.message = message;
    }

    /**
     * Hands out a separate instance with the same values, as FfmpegTask.getResult does; a null
     * argument throws NullPointerException.
     */
    public ConversionError(ConversionError conversionError) {
        type = conversionError.getType();
        message = conversionError.getMessage();
    }

    public ErrorType getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    public enum ErrorType {
        error_executing_chmod_on_binary,
        process_error,
        invalid_inputs,
        ffmpeg_binary_not_available
    }
}
