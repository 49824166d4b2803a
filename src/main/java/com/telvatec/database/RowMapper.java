/*
 * Turns the current cursor row of the task table or the chunk table into a model object; TaskStore
 * positions the cursor and calls these once per row.
 */
package com.telvatec.database;

import android.database.Cursor;
import android.text.TextUtils;

import com.telvatec.model.FileChunk;
import com.telvatec.model.DownloadTask;

import java.util.ArrayList;

class RowMapper {

    /**
     * Integer flags count as true only when stored as exactly 1, so 0, 2 or any other value reads
     * as false. The chunks are attached before recalculateDownloadedSize runs, so that call sees
     * them.
     */
    DownloadTask toTask(Cursor cursor, ArrayList<FileChunk> chunks) {
        String taskId = cursor.getString(cursor.getColumnIndex("task_id"));
        String downloadUrl = cursor.getString(cursor.getColumnIndex("download_url"));
        String fileName = cursor.getString(cursor.getColumnIndex("file_name"));
        String extension = cursor.getString(cursor.getColumnIndex("extension"));
        String downloadLocation = cursor.getString(cursor.getColumnIndex("download_location"));
        long size = cursor.getLong(cursor.getColumnIndex("size"));
        long currentSize = cursor.getLong(cursor.getColumnIndex("current_size"));
        boolean resumable = cursor.getInt(cursor.getColumnIndex("resumable")) == 1;
        int maxChunksCount = cursor.getInt(cursor.getColumnIndex("max_chunks_count"));
        long upTimeMillis = cursor.getLong(cursor.getColumnIndex("up_time_millis"));
        boolean randomAccessBased = cursor.getInt(cursor.getColumnIndex("random_access_based")) == 1;
        DownloadTask task = new DownloadTask(downloadUrl, null, downloadLocation, fileName, extension, taskId, randomAccessBased, maxChunksCount);
        task.setTotalSize(size);
        task.setResumable(resumable);
        task.setPaused(randomAccessBased);
        task.setTimestamp(upTimeMillis);
        task.setDownloadedSize(currentSize);
        task.setChunks(chunks);
        task.recalculateDownloadedSize();
        return task;
    }

    /**
     * Rows carried over from a version 1 database have a null file_name, and TextUtils.isEmpty
     * treats null and empty alike. In both cases the chunk uses its name column as its file name.
     */
    FileChunk toChunk(Cursor cursor) {
        String parentTaskId = cursor.getString(cursor.getColumnIndex("parent_task_id"));
        String downloadLocation = cursor.getString(cursor.getColumnIndex("download_location"));
        String name = cursor.getString(cursor.getColumnIndex("name"));
        // The schema spells this column start_bye_index, so the lookup must use the same spelling.
        long startByteIndex = cursor.getLong(cursor.getColumnIndex("start_bye_index"));
        long endByteIndex = cursor.getLong(cursor.getColumnIndex("end_byte_index"));
        long currentByteIndex = cursor.getLong(cursor.getColumnIndex("current_byte_index"));
        String fileName = cursor.getString(cursor.getColumnIndex("file_name"));
        fileName = TextUtils.isEmpty(fileName) ? name : fileName;
        FileChunk chunk = new FileChunk(parentTaskId, downloadLocation, name, fileName, startByteIndex, endByteIndex);
        chunk.setCurrent(currentByteIndex);
        return chunk;
    }
}
