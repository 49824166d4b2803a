package android_file.io;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.provider.MediaStore;

import android_file.io.exceptions.SAFRequiredException;
import android_file.io.storage.StorageItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A file of the device storage, given by its path. It works like {@link File} and adds what the
 * app needs on Android: streams, copy and move with progress, the storage volume it lives on and
 * a readable location label. Writing to a volume the app may not write to directly (a removable
 * card) fails with {@link SAFRequiredException}, which asks for storage-access permission.
 */
public class LocalFile {
    public static final String separator = File.separator;

    private static Context appContext;

    private final File file;

    /**
     * Reports how far a copy has got, in percent.
     */
    public interface ProgressListener {
        void onProgress(int percent);
    }

    public LocalFile(String path) {
        this.file = new File(path);
    }

    public LocalFile(File file) {
        this.file = file;
    }

    public LocalFile(String parent, String child) {
        this.file = new File(parent, child);
    }

    public LocalFile(File parent, String child) {
        this.file = new File(parent, child);
    }

    public LocalFile(LocalFile parent, String child) {
        this.file = new File(parent.file, child);
    }

    /**
     * Keeps the application context, which the storage look-ups and media-store updates use.
     */
    public static void init(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    public static LocalFile[] fromFiles(File[] files) {
        if (files == null) {
            return new LocalFile[0];
        }
        List<LocalFile> result = new ArrayList<>();
        for (File f : files) {
            if (f != null) {
                result.add(new LocalFile(f));
            }
        }
        return result.toArray(new LocalFile[0]);
    }

    public File getFile() {
        return file;
    }

    /**
     * Whether the file is reachable as a plain {@link File}.
     */
    public boolean hasJavaFile() {
        return true;
    }

    public String getPath() {
        return file.getPath();
    }

    public String getAbsolutePath() {
        return file.getAbsolutePath();
    }

    public String getCanonicalPath() throws IOException {
        return file.getCanonicalPath();
    }

    public String getName() {
        return file.getName();
    }

    public String getParentPath() {
        return file.getParent();
    }

    public LocalFile getParentFile() {
        File parent = file.getParentFile();
        return parent == null ? null : new LocalFile(parent);
    }

    public boolean exists() {
        return file.exists();
    }

    public boolean isFile() {
        return file.isFile();
    }

    public boolean isDirectory() {
        return file.isDirectory();
    }

    public boolean isHidden() {
        return file.isHidden();
    }

    public long length() {
        return file.length();
    }

    public boolean canRead() {
        return file.canRead();
    }

    public boolean canExecute() {
        return file.canExecute();
    }

    /**
     * Whether the file can be written: an existing file that is writable, or a missing one whose
     * directory is writable.
     */
    public boolean canWrite() {
        if (file.exists()) {
            return file.canWrite();
        }
        File parent = file.getAbsoluteFile().getParentFile();
        return parent != null && parent.isDirectory() && parent.canWrite();
    }

    /**
     * True when the file is on a removable volume that the app cannot write to directly.
     */
    public boolean needsWriteAccess() {
        return !canWrite() && isExternalStorage();
    }

    /**
     * True when the file is on a volume other than the primary shared storage.
     */
    public boolean isExternalStorage() {
        StorageItem item = findStorageItem();
        return item != null && item.getType() == StorageItem.TYPE_REMOVABLE;
    }

    public long getFreeSpace() {
        return file.getFreeSpace();
    }

    public long getTotalSpace() {
        return file.getTotalSpace();
    }

    /**
     * The root directory of the storage volume holding the file; the file system root when the
     * volume is unknown.
     */
    public LocalFile getStorageRoot() {
        StorageItem item = findStorageItem();
        if (item != null) {
            return item.getRootDirectory();
        }
        File root = file.getAbsoluteFile();
        while (root.getParentFile() != null) {
            root = root.getParentFile();
        }
        return new LocalFile(root);
    }

    private StorageItem findStorageItem() {
        String path = file.getAbsolutePath();
        StorageItem found = null;
        for (StorageItem item : getStorageItems("", "")) {
            String root = item.getRootDirectory().getPath();
            if ((path.equals(root) || path.startsWith(root + separator))
                    && (found == null || root.length() > found.getRootDirectory().getPath().length())) {
                found = item;
            }
        }
        return found;
    }

    /**
     * The path with its volume root replaced by the volume's label, e.g. "Internal storage/Music".
     */
    public String getDisplayPath(String externalLabel, String internalLabel) {
        String path = file.getAbsolutePath();
        for (StorageItem item : getStorageItems(externalLabel, internalLabel)) {
            String root = item.getRootDirectory().getPath();
            if (path.equals(root) || path.startsWith(root + separator)) {
                return item.getTitle() + path.substring(root.length());
            }
        }
        return path;
    }

    /**
     * The storage volumes of the device: the primary shared storage (type internal) and every
     * removable volume the app can see (type removable).
     */
    public static List<StorageItem> getStorageItems(String externalLabel, String internalLabel) {
        List<StorageItem> items = new ArrayList<>();
        File primary = Environment.getExternalStorageDirectory();
        if (primary != null) {
            items.add(new StorageItem(new LocalFile(primary.getAbsolutePath()), internalLabel, StorageItem.TYPE_INTERNAL));
        }
        if (appContext != null) {
            File[] dirs = appContext.getExternalFilesDirs(null);
            for (int i = 1; dirs != null && i < dirs.length; i++) {
                if (dirs[i] == null) {
                    continue;
                }
                String path = dirs[i].getAbsolutePath();
                int index = path.indexOf(separator + "Android" + separator + "data");
                String root = index > 0 ? path.substring(0, index) : path;
                items.add(new StorageItem(new LocalFile(root), externalLabel, StorageItem.TYPE_REMOVABLE));
            }
        }
        return items;
    }

    public LocalFile[] listFiles() {
        return fromFilesOrNull(file.listFiles());
    }

    public LocalFile[] listFiles(FilenameFilter filter) {
        return fromFilesOrNull(file.listFiles(filter));
    }

    private static LocalFile[] fromFilesOrNull(File[] files) {
        return files == null ? null : fromFiles(files);
    }

    public boolean mkdirs() {
        return file.mkdirs() || file.isDirectory();
    }

    /**
     * Creates the file, and its directory when missing; false when it already existed.
     */
    public boolean createNewFile() throws IOException {
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        checkWritable();
        return file.createNewFile();
    }

    public boolean delete() {
        return file.delete();
    }

    /**
     * Deletes without reporting anything.
     */
    public void deleteQuietly() {
        try {
            deleteRecursively();
        } catch (Exception ignored) {
        }
    }

    /**
     * Deletes the file, or the directory with everything in it.
     */
    public boolean deleteRecursively() {
        return deleteTree(file);
    }

    private static boolean deleteTree(File f) {
        File[] children = f.isDirectory() ? f.listFiles() : null;
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        return f.delete();
    }

    private void checkWritable() throws FileNotFoundException {
        if (needsWriteAccess()) {
            throw new SAFRequiredException(file.getAbsolutePath());
        }
    }

    public FileInputStream openInputStream() throws FileNotFoundException {
        return new FileInputStream(file);
    }

    /**
     * Opens the file for writing, creating its directory when missing.
     */
    public FileOutputStream openOutputStream(boolean append) throws FileNotFoundException {
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        checkWritable();
        return new FileOutputStream(file, append);
    }

    /**
     * Copies the file's content to the destination. An existing destination is replaced only when
     * overwrite is set. Returns whether the copy was made.
     */
    public boolean copyTo(LocalFile destination, boolean overwrite) throws IOException {
        return copyTo(destination, overwrite, null);
    }

    public boolean copyTo(LocalFile destination, boolean overwrite, ProgressListener listener) throws IOException {
        if (!file.isFile()) {
            throw new FileNotFoundException(file.getPath());
        }
        if (destination.exists() && !overwrite) {
            return false;
        }
        long total = file.length();
        long done = 0;
        int lastPercent = -1;
        InputStream in = openInputStream();
        OutputStream out = null;
        try {
            out = destination.openOutputStream(false);
            byte[] buffer = new byte[64 * 1024];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
                done += read;
                int percent = total > 0 ? (int) (done * 100 / total) : 100;
                if (listener != null && percent != lastPercent) {
                    lastPercent = percent;
                    listener.onProgress(percent);
                }
            }
            out.flush();
        } finally {
            in.close();
            if (out != null) {
                out.close();
            }
        }
        if (listener != null && lastPercent != 100) {
            listener.onProgress(100);
        }
        return true;
    }

    public void moveTo(LocalFile destination, boolean overwrite) throws IOException {
        moveTo(destination, overwrite, null);
    }

    /**
     * Moves the file: a rename when both are on one volume, otherwise a copy and a delete.
     */
    public void moveTo(LocalFile destination, boolean overwrite, ProgressListener listener) throws IOException {
        if (destination.exists()) {
            if (!overwrite) {
                throw new IOException("Destination exists: " + destination.getPath());
            }
            destination.delete();
        }
        LocalFile parent = destination.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        if (file.renameTo(destination.file)) {
            if (listener != null) {
                listener.onProgress(100);
            }
            return;
        }
        if (!copyTo(destination, true, listener) || !file.delete()) {
            throw new IOException("Move failed: " + file.getPath() + " -> " + destination.getPath());
        }
    }

    /**
     * Files are read from the file system on every call, so there is nothing cached to reload.
     */
    public void refresh() {
    }

    /**
     * Asks the media scanner to (re)index the file.
     */
    public void notifyMediaStore() {
        if (appContext != null) {
            MediaScannerConnection.scanFile(appContext, new String[]{file.getAbsolutePath()}, null, null);
        }
    }

    /**
     * Removes the file's entry from the media store.
     */
    public void removeFromMediaStore() {
        if (appContext != null) {
            appContext.getContentResolver().delete(MediaStore.Files.getContentUri("external"),
                    MediaStore.MediaColumns.DATA + " = ?", new String[]{file.getAbsolutePath()});
        }
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof LocalFile && file.equals(((LocalFile) other).file);
    }

    @Override
    public int hashCode() {
        return file.hashCode();
    }

    @Override
    public String toString() {
        return file.getPath();
    }
}
