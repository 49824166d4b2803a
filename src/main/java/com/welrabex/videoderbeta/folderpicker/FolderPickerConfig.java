package com.welrabex.videoderbeta.folderpicker;

import android.os.Environment;
import android.support.annotation.Nullable;

import com.welrabex.videoderbeta.base.ResultCallback;

import android_file.io.LocalFile;

/**
 * What a {@link FolderPicker} shows and allows. Made with {@link FolderPickerConfigBuilder}.
 */
public class FolderPickerConfig {
    private LocalFile initialDirectory;
    private ResultCallback accessCallback;
    private boolean showFiles = true;
    private boolean showHidden;
    private boolean requireWritable;

    private FolderPickerConfig() {
    }

    /**
     * The folder shown first; the external storage root when the given path is not a folder.
     */
    public LocalFile getInitialDirectory() {
        return initialDirectory;
    }

    public boolean showFiles() {
        return showFiles;
    }

    public boolean showHidden() {
        return showHidden;
    }

    public boolean requireWritable() {
        return requireWritable;
    }

    /**
     * Called when the picker needs the user to grant access to the storage of the shown folder.
     */
    @Nullable
    public ResultCallback getAccessCallback() {
        return accessCallback;
    }

    public static class FolderPickerConfigBuilder {
        private final FolderPickerConfig config = new FolderPickerConfig();
        private String initialPath;

        /**
         * @param accessCallback run when the folder at path needs storage access first
         */
        public FolderPickerConfigBuilder setInitialPath(String path, ResultCallback accessCallback) {
            this.initialPath = path;
            config.accessCallback = accessCallback;
            return this;
        }

        /**
         * Every picker offers a new folder row; the value is not kept.
         */
        public FolderPickerConfigBuilder setAllowCreateFolder(boolean allow) {
            return this;
        }

        public FolderPickerConfigBuilder setShowFiles(boolean showFiles) {
            config.showFiles = showFiles;
            return this;
        }

        public FolderPickerConfigBuilder setShowHidden(boolean showHidden) {
            config.showHidden = showHidden;
            return this;
        }

        /**
         * Every picker shows a tab for each storage; the value is not kept.
         */
        public FolderPickerConfigBuilder setShowStorageChooser(boolean show) {
            return this;
        }

        public FolderPickerConfigBuilder setRequireWritable(boolean requireWritable) {
            config.requireWritable = requireWritable;
            return this;
        }

        public FolderPickerConfig build() {
            LocalFile directory = initialPath == null ? null : new LocalFile(initialPath);
            if (directory == null || !directory.isDirectory()) {
                directory = new LocalFile(Environment.getExternalStorageDirectory());
            }
            config.initialDirectory = directory;
            return config;
        }
    }
}
