/*
 * Reads and writes browser history rows through the shared HistoryDatabaseHelper, which must
 * already be initialised because the constructor fetches its singleton. Every method is
 * synchronized on the DAO instance and catches database exceptions, printing them instead of
 * throwing. A failure therefore shows up as an empty list, a zero count or a skipped write.
 * Searches match the query as a substring of either the title or the URL, and pages come back
 * newest first.
 */
package com.welrabex.videoderbeta.fragments.browser.history.model.db;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;

import com.welrabex.videoderbeta.R;
import minelio.norderia.com.internal.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class HistoryDao{
    private HistoryDatabaseHelper databaseHelper;

    public HistoryDao(){
        // Throws IllegalStateException if HistoryDatabaseHelper.init has not run yet.
        databaseHelper=HistoryDatabaseHelper.getInstance();
    }

    public synchronized void clearAll(){
        try{
            final SQLiteDatabase db=databaseHelper.getWritableDatabase();
            db.delete(HistoryDatabaseHelper.TABLE_HISTORY,null,null);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public synchronized void deleteByUrl(@NonNull String url){
        // Blank or invalid URLs are ignored, so nothing is deleted for them.
        if(!AppUtils.StringUtils.isBlankOrInvalid(url)){
            try{
                final SQLiteDatabase db=databaseHelper.getWritableDatabase();
                db.delete(HistoryDatabaseHelper.TABLE_HISTORY,"url = ?",new String[]{url});
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    public synchronized void insertEntry(HistoryEntry entry){
        // The table keeps URLs unique with replace on conflict, so inserting a visited URL again
        // replaces its earlier row instead of adding a second one.
        if(entry!=null&&!AppUtils.StringUtils.isBlankOrInvalid(entry.getUrl())){
            try{
                final SQLiteDatabase db=databaseHelper.getWritableDatabase();
                db.insert(HistoryDatabaseHelper.TABLE_HISTORY,null,entry.toContentValues());
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    @NonNull
    public synchronized List<HistoryEntry> queryPage(int offset,int pageSize,String query){
        String sql="SELECT * FROM "+HistoryDatabaseHelper.TABLE_HISTORY;
        if(!AppUtils.StringUtils.isBlankOrInvalid(query)){
            // sqlEscapeString wraps the pattern in single quotes and doubles any quote inside it,
            // so a query of abc becomes '%abc%' and the same literal serves both LIKE clauses.
            final String searchTerm=DatabaseUtils.sqlEscapeString("%"+query+"%");
            sql+=" WHERE "+HistoryDatabaseHelper.COLUMN_TITLE+" LIKE "+searchTerm;
            sql+=" OR "+HistoryDatabaseHelper.COLUMN_URL+" LIKE "+searchTerm;
        }
        sql+=" ORDER BY "+HistoryDatabaseHelper.COLUMN_TIME+" DESC";
        // SQLite reads LIMIT a,b as offset a and count b; offset 40 with page size 20 returns the
        // 41st to 60th newest matching rows.
        sql+=" LIMIT "+offset+","+pageSize;
        // Caps a single page at 100 entries, even if a larger page size is requested.
        int maxAmount=100;
        final List<HistoryEntry> result=new ArrayList<>();
        Cursor cursor=null;
        try{
            final SQLiteDatabase db=databaseHelper.getWritableDatabase();
            cursor=db.rawQuery(sql,null);
            if(cursor.moveToFirst()){
                do{
                    final HistoryEntry item=cursorToEntry(cursor);
                    if(item!=null){
                        result.add(item);
                        maxAmount--;
                    }
                }while(cursor.moveToNext()&&maxAmount>0);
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
        return result;
    }

    public synchronized int countEntries(String query){
        String sql="SELECT COUNT(_id) FROM "+HistoryDatabaseHelper.TABLE_HISTORY;
        if(!AppUtils.StringUtils.isBlankOrInvalid(query)){
            final String searchTerm=DatabaseUtils.sqlEscapeString("%"+query+"%");
            sql+=" WHERE "+HistoryDatabaseHelper.COLUMN_TITLE+" LIKE "+searchTerm;
            sql+=" OR "+HistoryDatabaseHelper.COLUMN_URL+" LIKE "+searchTerm;
        }
        int out=0;
        Cursor cursor=null;
        try{
            final SQLiteDatabase db=databaseHelper.getWritableDatabase();
            cursor=db.rawQuery(sql,null);
            if(cursor.moveToFirst()){
                // COUNT returns one row, and its first column holds the number of matching rows;
                // out stays 0 if the query fails.
                out=cursor.getInt(0);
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
        return out;
    }

    private HistoryEntry cursorToEntry(Cursor cursor){
        HistoryEntry out=null;
        if(cursor!=null){
            final String url=cursor.getString(cursor.getColumnIndex(HistoryDatabaseHelper.COLUMN_URL));
            final String title=cursor.getString(cursor.getColumnIndex(HistoryDatabaseHelper.COLUMN_TITLE));
            final long timestamp=cursor.getLong(cursor.getColumnIndex(HistoryDatabaseHelper.COLUMN_TIME));
            // Every row gets the history icon resource id, passed through the constructor argument
            // that the entry stores in its type.
            out=new HistoryEntry(url,title,R.drawable.ic_history,timestamp);
        }
        return out;
    }
}
