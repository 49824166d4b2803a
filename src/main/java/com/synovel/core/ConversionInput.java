/*
 * Immutable description of a conversion input as directory, base name, optional extension and an
 * extra string; getFile joins the first three into a LocalFile.
 */
package com.synovel.core;

import android.text.TextUtils;

import android_file.io.LocalFile;

public class ConversionInput {
    private final String directory;
    private final String name;
    private final String extension;
    private final String extra;

    public ConversionInput(String directory, String name, String extension, String extra) {
        this.directory = directory;
        this.name = name;
        this.extension = extension;
        this.extra = extra;
    }

    public String getDirectory() {
        return directory;
    }

    public String getName() {
        return name;
    }

    public String getExtension() {
        return extension;
    }

    public String getExtra() {
        return extra;
    }

    public LocalFile getFile() {
        // A null or empty extension adds no dot: name "song" with "wav" gives "song.wav", and with
        // "" gives "song".
        return new LocalFile(directory, name + (TextUtils.isEmpty(extension) ? "" : "." + extension));
    }
}
