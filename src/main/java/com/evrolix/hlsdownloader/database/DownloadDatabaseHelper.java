/*
 * Holds one process-wide SQLiteOpenHelper for the download task table. init must run before
 * getInstance, which throws otherwise. reset closes the helper and creates a new one, and leaves
 * it null if that fails.
 */
package com.evrolix.hlsdownloader.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DownloadDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Set only by init and reset. DownloadTaskDao captures it when constructed, so a reset does
     * not reach DAOs that were built earlier.
     */
    private static DownloadDatabaseHelper instance;

    private static final String DATABASE_NAME = "hls_downloader.db";

    private DownloadDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, 1);
    }

    static synchronized DownloadDatabaseHelper getInstance()
    {
        if(instance == null)
        {
            throw new IllegalStateException("HlsDownloaderDatabaseHelper must be init before calling get instance");
        }
        return instance;
    }

    public static void init(Context context)
    {
        if(instance == null)
        {
            // Later calls keep the first helper even if they pass a different context.
            instance = new DownloadDatabaseHelper(context);
        }
    }

    public static void reset(Context context)
    {
        try {
            if (instance != null) {
                instance.close();
            }
            instance = null;
            init(context);
        }
        catch (Exception e) {
            e.printStackTrace();
            // After a failed reset no instance exists, so getInstance throws until init succeeds.
            instance = null;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // ON CONFLICT REPLACE on task_id means an insert with an existing task id replaces the old
        // row. The DAO relies on this to save progress again and again.
        String sql = "CREATE TABLE hls_downloader_tasks (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "task_id TEXT NOT NULL," +
                "playlist_download_url TEXT NOT NULL," +
                "file_name TEXT NOT NULL," +
                "extension TEXT NOT NULL," +
                "download_location TEXT NOT NULL," +
                "size INTEGER," +
                "current_size INTEGER," +
                "current_ts_index INTEGER," +
                "total_ts_count INTEGER," +
                "up_time_millis INTEGER," +
                "UNIQUE (task_id) ON CONFLICT REPLACE" +
                ")";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
