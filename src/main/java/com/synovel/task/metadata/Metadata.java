/*
 * Tag record for one file: title, artist, album, an optional cover bitmap and extra key/value
 * tags. Fields change only through Builder, and extras is handed out as a read-only view. Builder
 * edits its own private copy and build returns a further copy, so later builder calls never alter
 * an instance already built. toBuilder starts a builder from a copy of this instance.
 */
package com.synovel.task.metadata;

import android.graphics.Bitmap;

import android_file.io.LocalFile;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class Metadata {
    private LocalFile file;

    private String title;
    private String artist;
    private String album;

    private Bitmap cover;
    /**
     * Never null, because both constructors create a map; getExtras wraps it read-only.
     */
    private Map<String, String> extras;

    public static class Builder {
        private Metadata meta;

        /**
         * Used by toBuilder; copies once more, so the builder never shares the source's extras
         * map.
         */
        private Builder(Metadata meta) {
            this.meta = new Metadata(meta);
        }

        public Builder(LocalFile file) {
            this.meta = new Metadata(file);
        }

        public Builder setFile(LocalFile file) {
            this.meta.file = file;
            return this;
        }

        public Builder setTitle(String title) {
            this.meta.title = title;
            return this;
        }

        public Builder setArtist(String artist) {
            this.meta.artist = artist;
            return this;
        }

        public Builder setAlbum(String album) {
            this.meta.album = album;
            return this;
        }

        public Builder setCover(Bitmap bitmap) {
            this.meta.cover = bitmap;
            return this;
        }

        /**
         * Returns a fresh copy, so one builder can produce several independent instances.
         */
        public Metadata build() {
            return new Metadata(meta);
        }
    }

    public Metadata(LocalFile file) {
        this.file = file;
        this.extras = new HashMap<>();
    }

    /**
     * Field-by-field copy with a new extras map; the Bitmap and LocalFile are shared references,
     * not duplicated.
     */
    public Metadata(Metadata meta) {
        this.file = meta.file;
        this.title = meta.title;
        this.artist = meta.artist;
        this.album = meta.album;
        this.cover = meta.cover;
        this.extras = new HashMap<>(meta.extras);
    }

    public LocalFile getFile() {
        return file;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public Bitmap getCover() {
        return cover;
    }

    public Map<String, String> getExtras() {
        return Collections.unmodifiableMap(extras);
    }

    public Builder toBuilder() {
        return new Builder(new Metadata(this));
    }

    @Override
    public String toString() {
        // Leaves out file and extras.
        return "Metadata{" +
                "title='" + title + '\'' +
                ", artist='" + artist + '\'' +
                ", album='" + album + '\'' +
                ", cover=" + cover +
                '}';
    }
}
