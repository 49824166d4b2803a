/*
 * Owns the SQLite schema for download tasks and their chunks through one process-wide helper. init
 * must run before getInstance, which throws otherwise, and reinit closes the current helper and
 * builds a new one. New databases get both tables at version 2 from onCreate, while version 1
 * databases gain two columns in onUpgrade.
 */
package com.telvatec.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import common.log.Logger;

public class FastDownloaderDatabaseHelper extends SQLiteOpenHelper {

    public static final String DB_NAME = "fast_downloader.db";

    /**
     * Single shared helper; it is null until init runs, and it is set back to null when reinit
     * fails.
     */
    private static FastDownloaderDatabaseHelper instance;

    private FastDownloaderDatabaseHelper(Context context) {
        super(context, DB_NAME, null, 2);
    }

    /**
     * Throws instead of creating the helper, because it has no Context to build one with.
     */
    synchronized static FastDownloaderDatabaseHelper getInstance() {
        if (instance == null) {
            throw new IllegalStateException("FastDownloaderDatabaseHelper must be init before calling get instance");
        }
        return instance;
    }

    /**
     * Calls after the first are ignored, so a later Context does not replace the helper; reinit is
     * the way to do that.
     */
    public static void init(Context context) {
        if (instance == null) {
            instance = new FastDownloaderDatabaseHelper(context);
        }
    }

    /**
     * On any exception the helper is left null, so the next getInstance throws until init succeeds
     * again.
     */
    public static void reinit(Context context) {
        try {
            if (instance != null) {
                instance.close();
            }
            instance = null;
            init(context);
        } catch (Exception ex) {
            Logger.logException(ex);
            instance = null;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // ON CONFLICT REPLACE makes an insert with an existing task_id remove the old row and
        // write the new one, so plain inserts act as upserts.
        String mainTableCreateQuery = "CREATE TABLE fast_downloader_tasks ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "task_id TEXT NOT NULL,"
                + "download_url TEXT NOT NULL,"
                + "file_name TEXT NOT NULL,"
                + "extension TEXT NOT NULL,"
                + "download_location TEXT NOT NULL,"
                + "size INTEGER,"
                + "current_size INTEGER,"
                + "resumable INTEGER,"
                + "max_chunks_count INTEGER,"
                + "up_time_millis INTEGER,"
                + "random_access_based INTEGER,"
                + "UNIQUE (task_id) ON CONFLICT REPLACE)";

        String childTableCreateQuery = "CREATE TABLE chunks ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "parent_task_id TEXT NOT NULL REFERENCES fast_downloader_tasks(task_id),"
                + "download_location TEXT NOT NULL,"
                + "name TEXT NOT NULL,"
                + "file_name TEXT,"
                + "start_bye_index INTEGER,"
                + "end_byte_index INTEGER,"
                + "current_byte_index INTEGER,"
                + "UNIQUE (parent_task_id,download_location,name) ON CONFLICT REPLACE)";

        db.execSQL(mainTableCreateQuery);
        db.execSQL(childTableCreateQuery);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only the step from 1 to 2 is handled; the defaults give existing task rows
        // random_access_based 0 and existing chunk rows a null file_name.
        if (newVersion == 2 && oldVersion == 1) {
            db.execSQL("ALTER TABLE fast_downloader_tasks ADD COLUMN random_access_based INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE chunks ADD COLUMN file_name TEXT DEFAULT NULL");
        }
    }
}
