/*
 * Describes how a finished download may be handled, in two parts that may each be null.
 * FileOptions holds six flags, and DialogOptions holds two permissions plus the location the file
 * ends at. Each class can be built from values or from a JSONObject and written back with toJson,
 * using the same key names both ways. A config therefore survives a JSON round trip, with null
 * parts left out.
 */
package minelio.norderia.com.internal.api.download.config;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadConfig {
    private FileOptions fileOptions;
    private DialogOptions dialogOptions;

    public DownloadConfig(FileOptions fileOptions, DialogOptions dialogOptions) {
        this.fileOptions = fileOptions;
        this.dialogOptions = dialogOptions;
    }

    /**
     * A missing or non-object sub-key leaves that part null rather than filled with defaults, and
     * toJson then writes nothing for it.
     */
    public DownloadConfig(JSONObject object) {
        JSONObject o = object.optJSONObject("downloadedFileOptionsConfig");
        fileOptions = o == null ? null : new FileOptions(o);
        o = object.optJSONObject("downloadDialogOptionsConfig");
        dialogOptions = o == null ? null : new DialogOptions(o);
    }

    public FileOptions getFileOptions() {
        return fileOptions;
    }

    public DialogOptions getDialogOptions() {
        return dialogOptions;
    }

    /**
     * Writes into the caller's object instead of returning a new one. A null part adds no key, so
     * reading the output back gives null for that part again.
     */
    public void toJson(JSONObject object) throws JSONException {
        if(fileOptions != null) {
            JSONObject fileOptionsObject = new JSONObject();
            fileOptions.toJson(fileOptionsObject);
            object.put("downloadedFileOptionsConfig", fileOptionsObject);
        }
        if(dialogOptions != null) {
            JSONObject dialogObject = new JSONObject();
            dialogOptions.toJson(dialogObject);
            object.put("downloadDialogOptionsConfig", dialogObject);
        }
    }

    public final static class DialogOptions {
        private boolean renameAllowed;
        private boolean changeLocationAllowed;
        private String finalLocation;

        public DialogOptions(boolean renameAllowed, boolean changeLocationAllowed, String finalLocation) {
            this.renameAllowed = renameAllowed;
            this.changeLocationAllowed = changeLocationAllowed;
            this.finalLocation = finalLocation;
        }

        /**
         * Missing keys read as false for both flags and as the empty string for the location, so a
         * location read from JSON is never null.
         */
        public DialogOptions(JSONObject object) {
            this.renameAllowed = object.optBoolean("letRenameFile");
            this.changeLocationAllowed = object.optBoolean("letChangeDownloadLocation");
            this.finalLocation = object.optString("finalDownloadLocation");
        }

        public boolean isRenameAllowed() {
            return renameAllowed;
        }

        public String getFinalLocation() {
            return finalLocation;
        }

        /**
         * changeLocationAllowed has no getter, so outside this class it can only be read through
         * the "letChangeDownloadLocation" key written here.
         */
        public void toJson(JSONObject object) throws JSONException {
            object.put("letRenameFile", renameAllowed);
            object.put("letChangeDownloadLocation", changeLocationAllowed);
            object.put("finalDownloadLocation", finalLocation);
        }
    }

    /**
     * Six independent flags. DownloadTask's restricted setup sets the first five false and the
     * last true, and its open setup sets the reverse.
     */
    public final static class FileOptions {
        private boolean showConvertToAudio;
        private boolean showShareLink;
        private boolean showSendFile;
        private boolean showRenameFile;
        private boolean showDownloadLocation;
        private boolean restrictedPlaybackMode;

        public FileOptions(boolean showConvertToAudio, boolean showShareLink, boolean showSendFile,
                           boolean showRenameFile, boolean showDownloadLocation, boolean restrictedPlaybackMode) {
            this.showConvertToAudio = showConvertToAudio;
            this.showShareLink = showShareLink;
            this.showSendFile = showSendFile;
            this.showRenameFile = showRenameFile;
            this.showDownloadLocation = showDownloadLocation;
            this.restrictedPlaybackMode = restrictedPlaybackMode;
        }

        /**
         * Each flag comes from the key of the same name and is false when that key is absent or
         * cannot be read as a boolean, so an empty object yields all six false.
         */
        public FileOptions(JSONObject object) {
            this.showConvertToAudio = object.optBoolean("showConvertToAudio");
            this.showShareLink = object.optBoolean("showShareLink");
            this.showSendFile = object.optBoolean("showSendFile");
            this.showRenameFile = object.optBoolean("showRenameFile");
            this.showDownloadLocation = object.optBoolean("showDownloadLocation");
            this.restrictedPlaybackMode = object.optBoolean("restrictedPlaybackMode");
        }

        public boolean isShowConvertToAudio() {
            return showConvertToAudio;
        }

        public boolean isShowShareLink() {
            return showShareLink;
        }

        public boolean isShowSendFile() {
            return showSendFile;
        }

        public boolean isShowRenameFile() {
            return showRenameFile;
        }

        public boolean isShowDownloadLocation() {
            return showDownloadLocation;
        }

        public boolean isRestrictedPlaybackMode() {
            return restrictedPlaybackMode;
        }

        /**
         * Keys match those read by the JSON constructor one for one; renaming either side breaks
         * the round trip.
         */
        public void toJson(JSONObject object) throws JSONException {
            object.put("showConvertToAudio", showConvertToAudio);
            object.put("showShareLink", showShareLink);
            object.put("showSendFile", showSendFile);
            object.put("showRenameFile", showRenameFile);
            object.put("showDownloadLocation", showDownloadLocation);
            object.put("restrictedPlaybackMode", restrictedPlaybackMode);
        }
    }
}
