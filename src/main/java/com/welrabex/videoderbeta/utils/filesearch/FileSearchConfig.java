/*
 * Holds the options that drive FileSearcher: which directory to start from, how names are matched,
 * whether directories or files are kept, and the depth and result limits. The config can only be
 * created through the nested Builder, which fills one instance in place and hands that same object
 * back from build(). Default values mean an exact, case-sensitive, recursive search of external
 * storage with no depth or result limit. Hidden entries are skipped by default.
 */
package com.welrabex.videoderbeta.utils.filesearch;

import android.os.Environment;

import android_file.io.LocalFile;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class FileSearchConfig {

    /**
     * FileSearcher reads 1 as exact name, 2 as substring and 3 as regex find; any other value
     * applies no name test.
     */
    @SearchType
    private int searchType = 1;
    /**
     * FileSearcher reads 1 as no type filter, 2 as directories only and 3 as files only.
     */
    @QueryMode
    private int queryMode = 1;
    private boolean searchHidden = false;
    /**
     * When true, FileSearcher stops after its first match, so at most a few results are collected.
     */
    private boolean searchDirectories = false;
    private boolean caseSensitive = true;
    /**
     * FileSearcher only checks this for hidden directories: when false, a hidden directory is
     * neither listed nor descended into.
     */
    private boolean searchFiles = true;
    /**
     * Root of every search unless a builder setter replaces it.
     */
    private LocalFile defaultDirectory = new LocalFile(Environment.getExternalStorageDirectory());
    /**
     * Entries straight under the root are at depth 1; 0 means no limit.
     */
    private int maxDepth = 0;
    /**
     * The search stops once this many results are found; 0 means no limit.
     */
    private int maxResults = 0;
    private boolean recursive = true;

    /**
     * Private so the only way to obtain a config is Builder.build().
     */
    private FileSearchConfig() {
    }

    public LocalFile getDefaultDirectory() {
        return defaultDirectory;
    }

    public boolean isDirectoriesOnly() {
        return searchDirectories;
    }

    public int getMaxDepth() {
        return maxDepth;
    }

    public int getMaxResults() {
        return maxResults;
    }

    public boolean isRecursive() {
        return recursive;
    }

    public int getSearchType() {
        return searchType;
    }

    public int getQueryMode() {
        return queryMode;
    }

    public boolean isSearchHidden() {
        return searchHidden;
    }

    public boolean isCaseSensitive() {
        return caseSensitive;
    }

    public boolean isSearchFiles() {
        return searchFiles;
    }

    public static class Builder {
        private FileSearchConfig config;

        /**
         * Each Builder owns one config; build() returns that same instance, so setters called on
         * the builder after build() still change the returned config.
         */
        public Builder() {
            this.config = new FileSearchConfig();
        }


        public Builder setSearchType(@SearchType int searchType) {
            this.config.searchType = searchType;
            return this;
        }

        public Builder setQueryMode(@QueryMode int queryMode) {
            this.config.queryMode = queryMode;
            return this;
        }


        public Builder setSearchDirectories(boolean searchDirectories) {
            this.config.searchDirectories = searchDirectories;
            return this;
        }

        /**
         * An invalid path is not rejected: the new LocalFile stays assigned and only a stack trace
         * is printed, so searches would then run against that path.
         */
        public Builder setDefaultDirectory(String path) {
            this.config.defaultDirectory = new LocalFile(path);
            if (this.config.defaultDirectory == null || !this.config.defaultDirectory.exists() || !this.config.defaultDirectory.isDirectory()) {
                new IllegalArgumentException("Invalid Default Directory").printStackTrace();
                return this;
            }
            return this;
        }

        public Builder setRootPath(String path) {
            return setDefaultDirectory(path);
        }

        public Builder setMaxDepth(int maxDepth) {
            this.config.maxDepth = maxDepth;
            return this;
        }

        public Builder setMaxResults(int maxResults) {
            this.config.maxResults = maxResults;
            return this;
        }

        public Builder setRecursive(boolean recursive) {
            this.config.recursive = recursive;
            return this;
        }

        public FileSearchConfig build() {
            return this.config;
        }
    }

    /**
     * Source-retention markers with no members: they are not kept in class files and any int is
     * accepted by the setters.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SearchType {

    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface QueryMode {

    }
}
