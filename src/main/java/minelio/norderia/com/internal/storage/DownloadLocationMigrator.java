/*
 * Moves the download folder away from a location that a specific installed package cleans up, and
 * warns the user once about it. migrateDownloads checks for that package and reads the stored
 * download path. If the folder name matches, it saves a sibling folder as the new location and
 * deletes the old folder when it holds no visible entries. It then posts up to two warning dialogs
 * to the main thread. The calling thread is blocked until the shown dialog is dismissed. The
 * dialog field and the shared preference flag tie the posted runnables to that wait loop.
 */
package minelio.norderia.com.internal.storage;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.widget.TextView;

import minelio.norderia.com.internal.AppUtils;
import minelio.norderia.com.internal.api.common.AppPrefs;
import minelio.norderia.com.internal.libs.text2.SpannableTextBuilder;

import java.io.File;

public class DownloadLocationMigrator {

    /**
     * Written on the main thread by showMessage and polled by the calling thread in
     * migrateDownloads, so it is volatile to make the new dialog visible across threads.
     */
    private volatile AlertDialog dialog;
    private String messageShownKey = "task_key_samsung_device_maint_message_shown";
    private String downloadLocationKey = "key_default_download_location";

    public void migrateDownloads(Context context) {
        try {
            // When this package is absent, nothing is migrated or shown, and the method goes
            // straight to the wait at the end.
            boolean packageInstalled = AppUtils.isPackageInstalled(context, "com.samsung.android.lool");

            if (packageInstalled) {
                // The Handler is created here because the dialogs must be built on the main
                // thread, while this method is expected to run on a background thread.
                File file = getDownloadDir(context);
                Handler mainHandler = new Handler(Looper.getMainLooper());

                // The folder name is compared in lower case, so any capitalisation of the two
                // accepted names triggers the migration; the default name from getDownloadDir
                // matches neither.
                if (file.getName().toLowerCase().equals("videoder") || file.getName().toLowerCase().equals("videodertest")) {
                    boolean empty = false;
                    boolean newDebugExists = false;
                    // A missing or non-directory folder leaves both flags false, so the location
                    // is still switched below but nothing is deleted and only the general warning
                    // is queued.
                    if (file.exists() && file.isDirectory()) {
                        File[] files = file.listFiles();
                        if (files == null) files = new File[0];
                        // the folder counts as empty when it only holds hidden entries
                        boolean checkIfHiddenFound = false;
                        for (File tempFile : files) {
                            if (tempFile.exists()) {
                                if (!tempFile.getName().startsWith(".")) {
                                    newDebugExists = true;
                                    checkIfHiddenFound = true;
                                    break;
                                }
                            }
                        }
                        // A folder with no entries at all, or only dot-prefixed ones, is marked
                        // empty and deleted below; one visible entry makes it non-empty and queues
                        // the detailed warning.
                        if (!checkIfHiddenFound) empty = true;
                    }
                    // The new location is the old folder's parent plus a fixed sibling name, so
                    // /a/b/<matched> becomes /a/b/<sibling>; the old folder itself is never
                    // renamed or moved.
                    saveDownloadLocation(context, new File(file.getParent(), "Videoder Downloads").getAbsolutePath());
                    if (empty) {
                        deleteQuietly(file);
                        Thread.sleep(1000);
                        file.exists();
                    }
                    // Only one dialog is ever shown, because both posted runnables check the same
                    // preference flag and the first one to display sets it.
                    if (newDebugExists) {
                        SpannableStringBuilder s = new SpannableTextBuilder(context)
                                .start().setTypeface(Typeface.DEFAULT_BOLD).markSpan()
                                .append("Samsung Device Maintenance")
                                .markSpan().setTypeface(Typeface.DEFAULT).markSpan()
                                .append(" app is installed on your device. Due to a bug, Videoder downloads are getting deleted by it during storage cleanup. As a solution we have changed the current download location to \"Videoder Downloads\". Your previously downloaded files will still exist in \"Videoder\" Folder.")
                                .append("\n\n").markSpan()
                                .setTypeface(Typeface.DEFAULT_BOLD).markSpan()
                                .append("VIDEODER DOWNLOADS MAY GET DELETED IF YOU USE STORAGE CLEANUP FEATURE OF DEVICE MAINTENANCE APP.")
                                .markSpan().setTypeface(Typeface.DEFAULT).markSpan()
                                .append("\n\n")
                                .append("We highly recommend ").markSpan().setTypeface(Typeface.DEFAULT_BOLD).markSpan()
                                .append("NOT TO USE STORAGE CLEANUP FEATURE").markSpan().setTypeface(Typeface.DEFAULT).markSpan()
                                .append(" of Device Maintenance app. You can further read about this issue over here -> ")
                                .append("https://bit.ly/2Lia6JA").build();
                        Linkify.addLinks(s, Linkify.WEB_URLS);
                        // This detailed message is posted first, so when it is queued the general
                        // message below finds the flag already set and is skipped.
                        showMessage(s, context, false, mainHandler);
                    }
                }
                // The general warning is queued whenever the package is installed, including when
                // the folder name did not match; it only shows if no earlier message set the flag.
                SpannableStringBuilder s = new SpannableTextBuilder(context).start()
                        .setTypeface(Typeface.DEFAULT_BOLD).markSpan()
                        .append("Samsung Device Maintenance")
                        .markSpan().setTypeface(Typeface.DEFAULT).markSpan()
                        .append(" app is installed on your device. Since its update on \"23 Apr 2018\" the app has started deleting music and video files during Storage Cleanup.")
                        .append("\n\n").markSpan()
                        .setTypeface(Typeface.DEFAULT_BOLD).markSpan()
                        .append("VIDEODER DOWNLOADS MAY GET DELETED IF YOU USE STORAGE CLEANUP FEATURE OF DEVICE MAINTENANCE APP.")
                        .markSpan().setTypeface(Typeface.DEFAULT).markSpan()
                        .append("\n\n")
                        .append("You can further read about this issue over here -> ")
                        .append("https://bit.ly/2Lia6JA").build();
                Linkify.addLinks(s, Linkify.WEB_URLS);
                showMessage(s, context, false, mainHandler);
            }
        } catch (Exception e) {
        }

        try {
            // This pause gives the posted runnables time to create and show the dialog before the
            // loop reads the dialog field, which would otherwise still be null.
            Thread.sleep(500);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Blocks until the user dismisses the dialog. If this runs on the main thread, the
            // posted runnables cannot run yet, so the dialog stays null and the loop exits at
            // once.
            while (dialog != null && dialog.isShowing()) {
                try {
                    Thread.sleep(300);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Failures during deletion are discarded so that a partly deleted folder never stops the
     * migration.
     */
    private void deleteQuietly(File directory) {
        try{
            deleteRecursively(directory);
        }catch (Exception e){}
    }

    /**
     * Depth-first: children are deleted before their parent, because File.delete removes a
     * directory only when it is empty.
     */
    void deleteRecursively(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursively(child);
            }
        }

        fileOrDirectory.delete();
    }

    /**
     * The oneTime argument is not read; showing once is controlled entirely by the messageShownKey
     * flag.
     */
    private void showMessage(final CharSequence text, final Context context, final boolean oneTime, Handler mainHandler) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // The flag is checked inside the runnable, not when posting, so a message
                    // queued after another has already shown sees the updated flag.
                    if (!AppPrefs.getFlag(context, messageShownKey)) {
                        dialog = new AlertDialog.Builder(context).create();
                        dialog.setMessage(text);
                        dialog.setTitle("Important");
                        dialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });

                        dialog.show();
                        dialog.setCanceledOnTouchOutside(false);
                        try {
                            ((TextView) dialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
                        } catch (Exception e) {
                        }
                        // The flag is set only after show succeeds, so a failure while building
                        // the dialog leaves it unset and a later call can try again.
                        AppPrefs.setFlag(context, messageShownKey, true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns the stored download path or, if none is saved, a folder under the external storage
     * root; the path is only wrapped in a File, not checked for existence.
     */
    private File getDownloadDir(Context context) {
        return new File(getPrefs(context).getString(downloadLocationKey, Environment.getExternalStorageDirectory()
                .getAbsolutePath() + File.separator + "Merrowin"));
    }

    private SharedPreferences getPrefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    private void saveDownloadLocation(Context c, String location) {
        SharedPreferences p = getPrefs(c);
        // commit writes synchronously, so the new location is saved before the old folder is
        // deleted.
        p.edit().putString(downloadLocationKey, location).commit();
    }
}
