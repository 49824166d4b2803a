package minelio.norderia.com.internal.libs.cache;

import android.content.Context;

import java.io.File;

/**
 * Files cached by the library, kept in a folder of the app's cache directory.
 */
public class DiskCache {
    private final File directory;

    public DiskCache(Context context) {
        this.directory = new File(context.getCacheDir(), "disk_cache");
    }

    public File getDirectory() {
        return directory;
    }

    /**
     * Deletes every cached file.
     */
    public void clear() {
        delete(directory);
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
