/*
 * Holds the navigation state of one storage volume: its current directory and that directory's
 * filtered, name-sorted children. Every move goes through setDirectory, including navigateUp,
 * reload, createFolder and the breadcrumb jumps made from outside. setDirectory relists the
 * directory and reports it to the TabListener, together with whether going up is allowed from
 * there. containsFolder reads the listing made by the last setDirectory, so one must have run
 * first.
 */
package com.welrabex.videoderbeta.folderpicker;

import android.app.Activity;
import android.widget.Toast;

import android_file.io.LocalFile;
import android_file.io.exceptions.SAFRequiredException;
import android_file.io.storage.StorageItem;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.ui.animation.CustomToast;
import com.welrabex.videoderbeta.utils.StorageAccessHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class FolderPickerTab {
    private FolderPickerConfig config;
    private StorageItem storageItem;
    private LocalFile directory;
    private List<LocalFile> children;
    private TabListener listener;

    interface TabListener {
        void onDirectoryChanged(LocalFile directory, List<LocalFile> children, boolean isNavigable, StorageItem storageItem);
    }

    FolderPickerTab(TabListener listener, FolderPickerConfig config, StorageItem storageItem) {
        this.listener = listener;
        this.config = config;
        this.storageItem = storageItem;

        // A path prefix test: with root /storage/emulated/0 and initial
        // /storage/emulated/0/Download, the tab starts in Download; any other initial path starts
        // at the root.
        if (config.getInitialDirectory().getPath().startsWith(storageItem.getRootDirectory().getPath())) {
            // The constructor does not list anything; children stays null until the first
            // setDirectory.
            this.directory = config.getInitialDirectory();
        } else {
            this.directory = storageItem.getRootDirectory();
        }
    }

    public boolean navigateUp() {
        if (isNavigable(directory)) {
            // Only reached when a parent exists and the directory is not the storage root, so up
            // never leaves the volume.
            setDirectory(directory.getParentFile());
            return true;
        } else return false;
    }

    public void setDirectory(LocalFile directory) {
        this.directory = directory;
        this.children = listChildren(this.directory);
        // The listener is told even when the listing is empty or the directory could not be
        // listed.
        listener.onDirectoryChanged(this.directory, children, isNavigable(this.directory), storageItem);
    }

    public void reload() {
        setDirectory(directory);
    }

    public StorageItem getStorageItem() {
        return storageItem;
    }

    /**
     * Builds the child path from the current directory; an existing folder of that name is simply
     * opened, otherwise it is created with mkdirs and then opened.
     */
    public void createFolder(final Activity activity, final String name) {
        LocalFile directory = new LocalFile(this.directory.getPath() + LocalFile.separator + name);
        try {
            if(directory.exists() && directory.isDirectory()) {
                setDirectory(directory);
            }else {
                directory.mkdirs();
                setDirectory(directory);
            }
        }catch (Exception e) {
            // When storage access is required, the access dialog reruns this same call with the
            // same name once it completes; any other failure shows a toast.
            if(e instanceof SAFRequiredException) {
                StorageAccessHelper.getInstance().showAccessDialog(activity, new Runnable() {
                    @Override
                    public void run() {
                        createFolder(activity, name);
                    }
                });
            }else {
                CustomToast.makeText(activity, R.string.could_not_create_folder, Toast.LENGTH_SHORT).show();
            }
        }
    }

    public LocalFile getDirectory() {
        return directory;
    }

    public boolean isNavigable(LocalFile file) {
        // False when there is no parent, the parent cannot be listed, or the file is the storage
        // root; e.g. the root /storage/emulated/0 itself is not navigable.
        return !(file.getParentFile() == null || file.getParentFile() == null || file.getParentFile().listFiles() == null || file.getPath().equals(storageItem.getRootDirectory().getPath()));
    }

    private List<LocalFile> listChildren(LocalFile directory) {
        LocalFile[] children = directory.listFiles();
        List<LocalFile> results = new ArrayList<>();

        if (children != null) {
            for (LocalFile child : children) {
                // Keeps directories, plus files when showFiles is set, and drops hidden entries
                // unless showHidden is set.
                if ((child.isDirectory() || config.showFiles()) && (config.showHidden() || !child.isHidden()))
                    results.add(child);
            }

            // Case-sensitive String order, so "Zed" sorts before "alpha".
            Collections.sort(results, new NameComparator());
        }

        return results;
    }

    private static class NameComparator implements Comparator<LocalFile> {
        @Override
        public int compare(LocalFile localFile, LocalFile localFile2) {
            return compareNames(localFile, localFile2);
        }

        public int compareNames(LocalFile item1, LocalFile item2) {
            return item1.getName().compareTo(item2.getName());
        }
    }

    /**
     * Exact, case-sensitive name match against the last listing; this throws if no setDirectory
     * has run yet.
     */
    public boolean containsFolder(String name) {
        for (int i = 0; i < children.size(); i++ ) {
            if (children.get(i).getName().equals(name)) {
                return true;
            }
        }
        return false;
    }
}
