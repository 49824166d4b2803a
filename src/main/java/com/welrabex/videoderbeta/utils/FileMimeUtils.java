package com.welrabex.videoderbeta.utils;

import android.webkit.MimeTypeMap;

import java.io.File;

/**
 * The MIME type of a file from its extension.
 */
public class FileMimeUtils {

    /** Null when the extension is unknown. */
    public static String getMimeType(File file) {
        String extension = VideoderUtils.getFileExtension(file.getName());
        return extension.length() == 0 ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }
}
