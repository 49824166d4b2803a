/*
 * Saves and loads DownloadItem rows in the task table, keyed by task id. Every method locks the
 * shared helper, so calls from different workers run one at a time. Every method catches and
 * prints errors instead of throwing. Writes go through toContentValues and reads go through
 * TaskCursorReader, and the two map the same columns in opposite directions.
 */
package com.evrolix.hlsdownloader.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.evrolix.hlsdownloader.model.DownloadItem;

import java.util.ArrayList;
import java.util.List;

public class DownloadTaskDao {

    /**
     * The helper is taken at construction, so DownloadDatabaseHelper.init must already have run or
     * this throws IllegalStateException.
     */
    private final DownloadDatabaseHelper helper = DownloadDatabaseHelper.getInstance();

    public void insert(DownloadItem downloadItem) {
        synchronized (helper) {
            if (downloadItem == null) {
                return;
            }
            try {
                // Because task_id replaces on conflict, this works as an upsert: saving the same
                // task again overwrites its row.
                helper.getWritableDatabase().insert("hls_downloader_tasks", null, toContentValues(downloadItem));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public DownloadItem findTask(String key) {
        synchronized (helper) {
            TaskCursorReader hlsDownloadTaskCursorReader = new TaskCursorReader();
            DownloadItem downloadItem = null;
            Cursor cursor = null;
            try {
                cursor = helper.getWritableDatabase().rawQuery("SELECT * FROM hls_downloader_tasks WHERE task_id = ? ",
                        new String[]{key});

                // If no row matches, or the query throws, null is returned.
                if (cursor.moveToFirst()) {
                    downloadItem = hlsDownloadTaskCursorReader.readTask(cursor);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if(cursor != null) {
                    try {
                        cursor.close();
                    } catch (Throwable ignore) {
                    }
                }
            }
            return downloadItem;
        }
    }

    public List<DownloadItem> getAllTasks() {
        synchronized (helper) {
            TaskCursorReader hlsDownloadTaskCursorReader = new TaskCursorReader();
            List<DownloadItem> tasks =  new ArrayList<>();
            Cursor cursor = null;
            try {
                cursor = helper.getWritableDatabase().rawQuery("SELECT * FROM hls_downloader_tasks", null);

                // moveToFirst guards the do-while loop, so an empty table gives an empty list.
                // Null is returned only when the query or a row read throws.
                if (cursor.moveToFirst()) {
                    do {
                        tasks.add(hlsDownloadTaskCursorReader.readTask(cursor));
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                if(cursor != null) {
                    try {
                        cursor.close();
                    } catch (Throwable ignore) {
                    }
                }
            }
            return tasks;
        }
    }

    public void deleteTask(String key) {
        synchronized (helper) {
            try {
                helper.getWritableDatabase().delete("hls_downloader_tasks", "task_id = ? ", new String[]{key});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Some columns hold values that differ from their names: size stores getPosition, current_size
     * stores getBytesRead, and up_time_millis stores getSavedBytes. TaskCursorReader reads them
     * back the same way, so the two must change together. Headers and key info are not saved.
     */
    private ContentValues toContentValues(DownloadItem task) {
        ContentValues values = new ContentValues();
        values.put("task_id", task.getKey());
        values.put("playlist_download_url", task.getUrl()); //playlistUrl
        values.put("file_name", task.getFileName());
        values.put("extension", task.getExtension());
        values.put("download_location", task.getFolder());
        values.put("size", task.getPosition());
        values.put("current_size", task.getBytesRead()); //download progress
        values.put("up_time_millis", task.getSavedBytes());
        values.put("current_ts_index", task.getSegmentsDone());
        values.put("total_ts_count", task.getSegmentCount());
        return values;
    }
}
