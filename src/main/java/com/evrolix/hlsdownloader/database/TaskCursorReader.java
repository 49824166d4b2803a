/*
 * Rebuilds a DownloadItem from the cursor's current row, reversing the column mapping used by
 * DownloadTaskDao.toContentValues.
 */
package com.evrolix.hlsdownloader.database;

import android.database.Cursor;

import com.evrolix.hlsdownloader.model.DownloadItem;

class TaskCursorReader {

    DownloadItem readTask(Cursor cursor) {
        // Columns are looked up by name, so their order in the table does not matter.
        String key = cursor.getString(cursor.getColumnIndex("task_id"));
        String url = cursor.getString(cursor.getColumnIndex("playlist_download_url"));
        String fileName = cursor.getString(cursor.getColumnIndex("file_name"));
        String extension =cursor.getString(cursor.getColumnIndex("extension"));
        String folderPath = cursor.getString(cursor.getColumnIndex("download_location"));
        long size = cursor.getLong(cursor.getColumnIndex("size"));
        long currentSize = cursor.getLong(cursor.getColumnIndex("current_size"));
        long translatedSize = cursor.getLong(cursor.getColumnIndex("up_time_millis"));
        int totalSegments = cursor.getInt(cursor.getColumnIndex("total_ts_count"));
        int currentSegment = cursor.getInt(cursor.getColumnIndex("current_ts_index"));
        // The size column goes into the constructor, and the other progress values are set
        // afterwards. The second and third constructor arguments are passed as null and 0L because
        // the row holds nothing for them.
        DownloadItem downloadItem = new DownloadItem(url, null, 0L, size, folderPath, fileName, extension, key);
        downloadItem.setSavedBytes(translatedSize);
        downloadItem.setBytesRead(currentSize);
        downloadItem.setSegmentsDone(currentSegment);
        downloadItem.setSegmentCount(totalSegments);

        return downloadItem;
    }
}
