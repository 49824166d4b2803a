/*
 * Reads, writes and deletes download tasks and their chunk rows through the shared database
 * helper. Each public method locks on that helper, so calls from any TaskStore instance run one at
 * a time. Each method also catches and logs its own exceptions instead of throwing them. Loading
 * by id or in bulk rebuilds each task with the chunk rows whose parent_task_id matches it, using
 * RowMapper for the column mapping.
 */
package com.telvatec.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telvatec.model.FileChunk;
import com.telvatec.model.DownloadTask;

import common.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class TaskStore {

    /**
     * Captured once at construction, so FastDownloaderDatabaseHelper.init must have run before a
     * TaskStore is created, or construction throws IllegalStateException. A later reinit is not
     * seen by an existing instance.
     */
    private final FastDownloaderDatabaseHelper helper = FastDownloaderDatabaseHelper.getInstance();

    /**
     * Writes the task row first and then each chunk row. Both tables replace on a unique-key
     * conflict, so saving a task again overwrites its row and any chunk with the same parent id,
     * location and name. Stored chunks that are no longer in the list stay in the table.
     */
    public void saveTask(DownloadTask task) {
        synchronized (helper) {
            if (task == null) {
                return;
            }
            try {
                SQLiteDatabase db = helper.getWritableDatabase();
                db.insert("fast_downloader_tasks", null, taskToValues(task));
                ArrayList<FileChunk> chunks = task.getChunks();
                if (chunks != null) {
                    for (FileChunk chunk : chunks) {
                        db.insert("chunks", null, chunkToValues(chunk));
                    }
                }
            } catch (Exception ex) {
                Logger.logException(ex);
            }
        }
    }

    /**
     * Returns null when no task row has this id or when a query fails. Chunk rows are read first
     * so they can be handed to toTask.
     */
    public DownloadTask loadTask(String taskId) {
        synchronized (helper) {
            DownloadTask task = null;
            RowMapper rowMapper = new RowMapper();
            try {
                SQLiteDatabase db = helper.getWritableDatabase();
                ArrayList<FileChunk> chunks = new ArrayList<>();
                String chunkQuery = "SELECT * FROM chunks WHERE parent_task_id = ? ";
                try (Cursor cursor = db.rawQuery(chunkQuery, new String[]{taskId})) {
                    if (cursor.moveToFirst()) {
                        do {
                            chunks.add(rowMapper.toChunk(cursor));
                        } while (cursor.moveToNext());
                    }
                }
                String taskQuery = "SELECT * FROM fast_downloader_tasks WHERE task_id = ? ";
                try (Cursor cursor = db.rawQuery(taskQuery, new String[]{taskId})) {
                    if (cursor.moveToFirst()) {
                        task = rowMapper.toTask(cursor, chunks);
                    }
                }
            } catch (Exception ex) {
                Logger.logException(ex);
                return null;
            }
            return task;
        }
    }

    /**
     * Returns an empty list when the table is empty but null when a query throws, so callers must
     * handle both. Each task is mapped without chunks and then given the chunks found by a second
     * query on its id.
     */
    public List<DownloadTask> loadAllTasks() {
        synchronized (helper) {
            RowMapper rowMapper = new RowMapper();
            List<DownloadTask> tasks = new ArrayList<>();
            try {
                SQLiteDatabase db = helper.getWritableDatabase();
                String queryTasks = "SELECT * FROM fast_downloader_tasks";
                Cursor cursor = db.rawQuery(queryTasks, null);
                if (cursor.moveToFirst()) {
                    do {
                        DownloadTask task = rowMapper.toTask(cursor, null);
                        ArrayList<FileChunk> chunks = new ArrayList<>();
                        String chunkQuery = "SELECT * FROM chunks WHERE parent_task_id = ? ";
                        try (Cursor chunkCursor = db.rawQuery(chunkQuery, new String[]{task.getTaskId()})) {
                            if (chunkCursor.moveToFirst()) {
                                do {
                                    chunks.add(rowMapper.toChunk(chunkCursor));
                                } while (chunkCursor.moveToNext());
                            }
                        }
                        task.setChunks(chunks);
                        tasks.add(task);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            } catch (Exception ex) {
                Logger.logException(ex);
                return null;
            }
            return tasks;
        }
    }

    /**
     * Replaces the task's chunks with those stored for its id. setChunks is the last step, so on
     * failure the task keeps its previous chunks and the error is logged.
     */
    public void loadChunks(DownloadTask task) {
        synchronized (helper) {
            RowMapper rowMapper = new RowMapper();
            try {
                SQLiteDatabase db = helper.getWritableDatabase();
                ArrayList<FileChunk> chunks = new ArrayList<>();
                String chunkQuery = "SELECT * FROM chunks WHERE parent_task_id = ? ";
                Cursor chunkCursor = db.rawQuery(chunkQuery, new String[]{task.getTaskId()});
                if (chunkCursor.moveToFirst()) {
                    do {
                        chunks.add(rowMapper.toChunk(chunkCursor));
                    } while (chunkCursor.moveToNext());
                }
                chunkCursor.close();
                task.setChunks(chunks);
            } catch (Exception ex) {
                Logger.logException(ex);
            }
        }
    }

    /**
     * Removes the chunk rows before the task row they reference. Deleting an id that is not stored
     * changes nothing.
     */
    public void deleteTask(String taskId) {
        synchronized (helper) {
            try {
                SQLiteDatabase db = helper.getWritableDatabase();
                db.delete("chunks", "parent_task_id = ? ", new String[]{taskId});
                db.delete("fast_downloader_tasks", "task_id = ? ", new String[]{taskId});
            } catch (Exception ex) {
                Logger.logException(ex);
            }
        }
    }

    /**
     * Booleans are stored as 1 or 0, which matches the == 1 checks in RowMapper.
     */
    private ContentValues taskToValues(DownloadTask task) {
        ContentValues values = new ContentValues();
        values.put("task_id", task.getTaskId());
        values.put("download_url", task.getUrl());
        values.put("file_name", task.getFileName());
        values.put("extension", task.getExtension());
        values.put("download_location", task.getDirectory());
        values.put("size", task.getTotalSize());
        values.put("current_size", task.getDownloadedSize());
        values.put("resumable", task.isResumable() ? 1 : 0);
        values.put("max_chunks_count", task.getThreadCount());
        values.put("up_time_millis", task.getTimestamp());
        values.put("random_access_based", task.isPaused() ? 1 : 0);
        return values;
    }

    /**
     * parent_task_id comes from the chunk's own getId. A chunk is found again by loadTask,
     * loadAllTasks and loadChunks only when that value equals its task's id.
     */
    private ContentValues chunkToValues(FileChunk chunk) {
        ContentValues values = new ContentValues();
        values.put("parent_task_id", chunk.getId());
        values.put("download_location", chunk.getDirectory());
        values.put("name", chunk.getName());
        values.put("file_name", chunk.getFileName());
        values.put("start_bye_index", chunk.getStart());
        values.put("current_byte_index", chunk.getCurrent());
        values.put("end_byte_index", chunk.getEnd());
        return values;
    }
}
