/*
 * Owns the history SQLite database as a process-wide singleton that init must create before
 * getInstance is used. The schema keeps one row per URL in the history_v2 table. Upgrading from
 * version 1 creates that table, copies valid rows from the older history table (reading its time
 * column), then deletes the old rows. Any other version change drops and recreates history_v2,
 * losing its contents.
 */
package com.welrabex.videoderbeta.fragments.browser.history.model.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welrabex.videoderbeta.utils.VideoderUtils;
import minelio.norderia.com.internal.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class HistoryDatabaseHelper extends SQLiteOpenHelper {
    private static HistoryDatabaseHelper instance;
    static final String TABLE_HISTORY="history_v2";
    static final String COLUMN_URL="url";
    static final String COLUMN_TITLE="title";
    static final String COLUMN_TIME="timestamp";
    private static int version=2;

    public static synchronized HistoryDatabaseHelper getInstance(){
        // Fails fast rather than returning null, so a HistoryDao built before init throws here.
        if(instance==null)throw new IllegalStateException(
                "BrowserHistoryDatabaseHelper must be init before use"
        );
        return instance;
    }

    public static synchronized void init(Context context){
        // Repeated calls keep the first helper and ignore later contexts.
        if(instance==null)instance=new HistoryDatabaseHelper(context);
    }

    private HistoryDatabaseHelper(Context context){
        super(context,"historyManager",null,version);
    }

    @Override
    public void onCreate(SQLiteDatabase db){
        createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db,int oldVersion,int newVersion){
        // Only the step from 1 to 2 migrates data; every other pair of versions takes the
        // destructive branch.
        if(oldVersion==1&&newVersion==2){
            createTable(db);
            migrateLegacyHistory(db);
            dropLegacyHistory(db);
        }else{
            db.execSQL("DROP TABLE IF EXISTS "+TABLE_HISTORY);
            onCreate(db);
        }
    }

    private void createTable(SQLiteDatabase db){
        final String sql="CREATE TABLE "+TABLE_HISTORY+" (";
        // ON CONFLICT REPLACE on the URL makes a second insert of the same URL delete the old row
        // and keep the new title and timestamp, so duplicate legacy URLs collapse to the last one
        // read.
        db.execSQL(sql+"_id INTEGER PRIMARY KEY AUTOINCREMENT,"+
                COLUMN_URL+" TEXT NOT NULL,"+
                COLUMN_TITLE+" TEXT,"+
                COLUMN_TIME+" INTEGER,"+
                "UNIQUE ("+COLUMN_URL+") ON CONFLICT REPLACE"+
                ");");
    }

    private void migrateLegacyHistory(SQLiteDatabase db){
        final String table="history";
        Cursor cursor=null;
        List<HistoryEntry> xList=new ArrayList<>();
        try{
            // Rows are collected into memory first and inserted afterwards, so the read cursor is
            // closed before the writes begin.
            cursor=db.rawQuery("SELECT * FROM "+table,new String[]{});
            if(cursor.moveToFirst()){
                do{
                    final HistoryEntry newEntry=readLegacyEntry(cursor);
                    if(newEntry!=null){
                        xList.add(newEntry);
                    }
                }while(cursor.moveToNext());
            }
            cursor.close();
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            try{
                if(cursor!=null&&!cursor.isClosed()) cursor.close();
            }catch(Exception e){
                /*no-op*/
            }
        }
        try{
            if(!VideoderUtils.isNullOrEmpty(xList)){
                for(HistoryEntry x:xList){
                    // Each insert has its own try, so one bad row is logged and skipped while the
                    // rest still migrate.
                    try{
                        db.insert(TABLE_HISTORY,null,x.toContentValues());
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private void dropLegacyHistory(SQLiteDatabase db){
        try{
            // Deletes the rows only; the legacy table itself stays in the database.
            db.delete("history",null,null);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    // Legacy table stores the visit time in the "time" column
    private HistoryEntry readLegacyEntry(Cursor cursor){
        HistoryEntry out=null;
        if(cursor!=null){
            final String url=cursor.getString(cursor.getColumnIndex(COLUMN_URL));
            final String title=cursor.getString(cursor.getColumnIndex(COLUMN_TITLE));
            final long timestamp=cursor.getLong(cursor.getColumnIndex("time"));
            // Rows with a blank URL or a time of zero or below are dropped rather than migrated.
            if(!AppUtils.StringUtils.isBlankOrInvalid(url)&&timestamp>0){
                out=new HistoryEntry(url,title,timestamp);
            }
        }
        return out;
    }
}
