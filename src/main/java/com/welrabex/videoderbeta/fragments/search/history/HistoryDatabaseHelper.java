/*
 * Process-wide SQLite helper for the "VideoderDatabase" file at schema version 3, holding the
 * HistoryKeyword table of search keywords with timestamps. init must run before getInstance, which
 * otherwise throws IllegalStateException. Later init calls keep the first instance.
 */
package com.welrabex.videoderbeta.fragments.search.history;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class HistoryDatabaseHelper extends SQLiteOpenHelper {

    private static HistoryDatabaseHelper instance;

    private HistoryDatabaseHelper(Context context) {
        // Any change to this version number triggers onUpgrade or onDowngrade, and both wipe the
        // stored history.
        super(context, "VideoderDatabase", null, 3);
    }

    public synchronized static HistoryDatabaseHelper getInstance() {
        if (instance == null) {
            throw new IllegalStateException("HistoryKeywordDBSqliteHelper must be init before use");
        }

        return instance;
    }

    public synchronized static void init(Context context) {
        if (instance == null) {
            instance = new HistoryDatabaseHelper(context);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // keyword is UNIQUE with ON CONFLICT REPLACE, so inserting an existing keyword replaces
        // its row under a new _id instead of failing.
        db.execSQL("CREATE TABLE " + "HistoryKeyword" + " ("
        + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT" + ","
        + "keyword" + " TEXT NOT NULL" + ","
        + "time_stamp" + " INTEGER DEFAULT 0" + ","
        + "UNIQUE (" + "keyword" + ") ON CONFLICT REPLACE" + ");");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No migration is done: history and three other tables are dropped, and only
        // HistoryKeyword is recreated, so every saved keyword is lost.
        db.execSQL("DROP TABLE IF EXISTS HistoryKeyword");
        db.execSQL("DROP TABLE IF EXISTS YoutubeDownload");
        db.execSQL("DROP TABLE IF EXISTS YoutubePlaylist");
        db.execSQL("DROP TABLE IF EXISTS YoutubeVideo");
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A downgrade clears the database the same way as an upgrade.
        db.execSQL("DROP TABLE IF EXISTS HistoryKeyword");
        db.execSQL("DROP TABLE IF EXISTS YoutubeDownload");
        db.execSQL("DROP TABLE IF EXISTS YoutubePlaylist");
        db.execSQL("DROP TABLE IF EXISTS YoutubeVideo");
        onCreate(db);
    }
}
