/*
 * Stores download and conversion tasks in SQLite and rebuilds VideoderTask objects from the stored
 * rows. Each task has one row in VideoderTasks, which links by id to a row in a type-specific
 * table (PreferredDownloads, HackedDownloads, ConversionTasks, HlsTasks, MuxingTasks or
 * GeneralDownloads); those rows in turn point at shared Medias, FormatInfos, IEInfos and Subtitles
 * rows. saveTask writes the child rows first and adds the VideoderTasks link row only when they
 * report success. deleteTask removes the link row and then the children one statement at a time.
 * loadTasks walks VideoderTasks and fetches each task's children with follow-up queries, which
 * TaskCursorMapper turns into models. Most methods that touch the database lock on the shared
 * helper and report exceptions to Crashlytics instead of throwing them.
 */
package com.welrabex.videoderbeta.taskmanager.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.welrabex.videoderbeta.main.AppPreferences;
import com.welrabex.videoderbeta.taskmanager.model.DownloadTaskUtils;
import com.welrabex.videoderbeta.taskmanager.model.VideoderTask;
import com.welrabex.videoderbeta.taskmanager.model.download.DownloadFormat;
import com.welrabex.videoderbeta.taskmanager.model.download.FormatInfoMediaType;
import com.welrabex.videoderbeta.taskmanager.model.download.GeneralDownload;
import com.welrabex.videoderbeta.taskmanager.model.download.HackedDownload;
import com.welrabex.videoderbeta.taskmanager.model.download.IEInfo;
import com.welrabex.videoderbeta.taskmanager.model.download.PreferredDownload;
import com.welrabex.videoderbeta.taskmanager.model.ffmpeg.ConversionTask;
import com.welrabex.videoderbeta.taskmanager.model.ffmpeg.HlsTask;
import com.welrabex.videoderbeta.taskmanager.model.ffmpeg.MuxingTask;
import com.welrabex.videoderbeta.utils.AppUtils;
import com.crashlytics.android.Crashlytics;

import minelio.norderia.com.internal.model.FormatInfo;
import minelio.norderia.com.internal.model.Media;
import minelio.norderia.com.internal.model.Subtitle;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps no state apart from the helper, so any number of instances can be created. The column
 * names written by the ContentValues builders at the bottom must match the columns that loadTasks,
 * deleteTask and the existence checks query by name.
 */
public class TaskLoader {


    /**
     * Besides handing out the database, this object is the monitor for every synchronized block
     * here. Locking therefore serializes work across TaskLoader instances only as far as
     * getInstance hands all of them the same helper.
     */
    private final VideoderTaskDatabaseHelper databaseHelper;

    public TaskLoader() {
        this.databaseHelper = VideoderTaskDatabaseHelper.getInstance();
    }

    /**
     * Chooses the insert helper for the task's type, which writes the child rows bottom-up (media,
     * format info, optional IE info and subtitle, then the type's own row). It adds the
     * VideoderTasks row only when that helper returns true. Nothing is returned and exceptions are
     * only printed and logged to Crashlytics, so a caller cannot tell whether the task was stored.
     * Example: if insertMedia gets -1 for a simple download, insertHackedDownload returns false
     * and no VideoderTasks row is written, so loadTasks will not return that task.
     */
    public void saveTask(VideoderTask videoderTask) {
        synchronized (databaseHelper) {
            // Starts false, so a task type without a case in the switch below never gets a
            // VideoderTasks row.
            boolean insertedMainContents = false;
            try {

                SQLiteDatabase database = databaseHelper.getWritableDatabase();
                switch (videoderTask.getType()) {
                    case PREFERRED_HACKED_DOWNLOAD:
                        insertedMainContents = insertPreferredDownload(database, videoderTask.getPreferredDownload());
                        break;
                    case SIMPLE_HACKED_DOWNLOAD:
                        insertedMainContents = insertHackedDownload(database, videoderTask.getSimpleHackedDownload());
                        break;
                    case HACKED_DOWNLOAD_CONVERT_TO_AUDIO:
                        insertedMainContents = insertConversionTask(database, videoderTask.getConversionTask());
                        break;
                    case HLS_TASK:
                        insertedMainContents = insertHlsTask(database, videoderTask.getHlsTask());
                        break;
                    case HACKED_DOWNLOAD_MUX:
                        insertedMainContents = insertMuxingTask(database, videoderTask.getMuxingTask());
                        break;
                    case GENERAL_DOWNLOAD:
                        insertedMainContents = insertGeneralDownload(database, videoderTask.getGeneralDownload());
                        break;

                }
                // The link row comes last because loadTasks only discovers tasks by walking
                // VideoderTasks. Writing it only after the type's own row was inserted keeps the
                // link row from pointing at a chain whose core insert failed.
                if (insertedMainContents) {
                    // taskValues fills exactly one id column for the type, and that is the column
                    // loadTasks and deleteTask later read. The return value of this insert is not
                    // checked.
                    database.insert("VideoderTasks", null, taskValues(videoderTask));
                }

            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
        }
    }

    /**
     * Removes the VideoderTasks link row first, then every child row that saveTask wrote for the
     * type. Each delete has its own try, so one failing statement does not stop the rest. All ids
     * come from the in-memory task, not from the stored rows, so the object passed in must carry
     * the same ids it was saved with. The outer catch handles only failures outside those inner
     * blocks, such as opening the database.
     */
    public void deleteTask(VideoderTask videoderTask) {
        synchronized (databaseHelper) {
            try {

                SQLiteDatabase database = databaseHelper.getWritableDatabase();
                switch (videoderTask.getType()) {
                    case PREFERRED_HACKED_DOWNLOAD:
                        // the task row is tried up to 6 times before the rest is removed anyway
                        for (int i = 0; i < 6; i++) {
                            try {
                                database.delete("VideoderTasks",
                                        "type = ? AND preferred_download_id = ? "
                                        , new String[]{videoderTask.getType().name(), videoderTask.getPreferredDownload().getPreferredDownloadId()});
                                // Leaves the retry loop after the first delete that returns
                                // without throwing. The returned row count is not checked, so a
                                // delete that matched no row also ends the loop.
                                break;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        try {
                            // A preferred download stores only a Media next to its own row, as
                            // insertPreferredDownload shows, so deleting these two rows completes
                            // this branch.
                            database.delete("PreferredDownloads",
                                    "preferred_download_id = ? ", new String[]{videoderTask.getPreferredDownload().getPreferredDownloadId()});
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            database.delete("Medias",
                                    "media_id = ? ", new String[]{videoderTask.getPreferredDownload().getMedia().getMediaId()});
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    // The link row for a simple download is tried once here, not up to six times
                    // as in the preferred, conversion, HLS and muxing branches.
                    case SIMPLE_HACKED_DOWNLOAD:
                        try {
                            database.delete("VideoderTasks",
                                    "type = ? AND hacked_download_id = ? "
                                    , new String[]{videoderTask.getType().name(), videoderTask.getSimpleHackedDownload().getHackedDownloadId()});
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            database.delete("HackedDownloads",
                                    "hacked_download_id = ? ", new String[]{videoderTask.getSimpleHackedDownload().getHackedDownloadId()});
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            database.delete("Medias",
                                    "media_id = ? ", new String[]{videoderTask.getSimpleHackedDownload().getMedia().getMediaId()});
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            database.delete("FormatInfos",
                                    "format_info_id = ? ", new String[]{videoderTask.getSimpleHackedDownload().getFormatInfo().getFormatInfoId()});
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            // A null subtitle means insertSubtitle wrote no row and
                            // hackedDownloadValues left subtitle_id unset, so there is nothing to
                            // delete. The check also keeps the chained getter from throwing.
                            if (videoderTask.getSimpleHackedDownload().getSubtitle() != null)
                                database.delete("Subtitles",
                                        "subtitle_id = ? ", new String[]{videoderTask.getSimpleHackedDownload().getSubtitle().getSubtitleId()});
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case HACKED_DOWNLOAD_CONVERT_TO_AUDIO:
                        // Same retry pattern as the preferred branch: up to six attempts, stopping
                        // at the first delete that does not throw.
                        for (int i = 0; i < 6; i++) {
                            try {
                                database.delete("VideoderTasks",
                                        "type = ? AND conversion_id = ? "
                                        , new String[]{videoderTask.getType().name(), videoderTask.getConversionTask().getConversionId()});
                                break;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }


                        try {
                            database.delete("ConversionTasks",
                                    "conversion_id = ? ", new String[]{videoderTask.getConversionTask().getConversionId()});
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            // The download being converted was inserted by insertConversionTask
                            // together with its Media, FormatInfo and optional Subtitle, so all of
                            // those rows are removed here as well.
                            database.delete("HackedDownloads",
                                    "hacked_download_id = ? ", new String[]{videoderTask.getConversionTask().getDownloadToConvert().getHackedDownloadId()});
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            database.delete("Medias",
                                    "media_id = ? ", new String[]{videoderTask.getConversionTask().getDownloadToConvert().getMedia().getMediaId()});
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            database.delete("FormatInfos",
                                    "format_info_id = ? ", new String[]{videoderTask.getConversionTask().getDownloadToConvert().getFormatInfo().getFormatInfoId()});
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            if (videoderTask.getConversionTask().getDownloadToConvert().getSubtitle() != null)
                                database.delete("Subtitles",
                                        "subtitle_id = ? ", new String[]{videoderTask.getConversionTask().getDownloadToConvert().getSubtitle().getSubtitleId()});
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case HLS_TASK:
                        // HLS tasks are keyed by getTaskId, the same value hlsTaskValues and
                        // taskValues store under hls_task_id.
                        for (int i = 0; i < 6; i++) {
                            try {
                                database.delete("VideoderTasks",
                                        "type = ? AND hls_task_id = ? "
                                        , new String[]{videoderTask.getType().name(), videoderTask.getHlsTask().getTaskId()});
                                break;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        try {
                            database.delete("HlsTasks",
                                    "hls_task_id = ? ", new String[]{videoderTask.getHlsTask().getTaskId()});
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            database.delete("HackedDownloads",
                                    "hacked_download_id = ? ", new String[]{videoderTask.getHlsTask().getDownload().getHackedDownloadId()});
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            database.delete("Medias",
                                    "media_id = ? ", new String[]{videoderTask.getHlsTask().getDownload().getMedia().getMediaId()});
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            database.delete("FormatInfos",
                                    "format_info_id = ? ", new String[]{videoderTask.getHlsTask().getDownload().getFormatInfo().getFormatInfoId()});
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            if (videoderTask.getHlsTask().getDownload().getSubtitle() != null)
                                database.delete("Subtitles",
                                        "subtitle_id = ? ", new String[]{videoderTask.getHlsTask().getDownload().getSubtitle().getSubtitleId()});
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case HACKED_DOWNLOAD_MUX:
                        // A muxing task owns two hacked downloads. Their HackedDownloads, Medias
                        // and FormatInfos rows are each deleted for the video side and for the
                        // audio side.
                        for (int i = 0; i < 6; i++) {
                            try {
                                database.delete("VideoderTasks",
                                        "type = ? AND muxing_id = ? "
                                        , new String[]{videoderTask.getType().name(), videoderTask.getMuxingTask().getMuxingId()});
                                break;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        try {
                            database.delete("MuxingTasks",
                                    "muxing_id = ? ", new String[]{videoderTask.getMuxingTask().getMuxingId()});
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            database.delete("HackedDownloads",
                                    "hacked_download_id = ? ", new String[]{videoderTask.getMuxingTask().getVideoToMux().getHackedDownloadId()});
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            database.delete("HackedDownloads",
                                    "hacked_download_id = ? ", new String[]{videoderTask.getMuxingTask().getAudioToMux().getHackedDownloadId()});
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            // When video and audio share one media id, the first of these two
                            // deletes removes the row and the second matches nothing and returns 0
                            // without throwing.
                            database.delete("Medias",
                                    "media_id = ? ", new String[]{videoderTask.getMuxingTask().getVideoToMux().getMedia().getMediaId()});
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            database.delete("Medias",
                                    "media_id = ? ", new String[]{videoderTask.getMuxingTask().getAudioToMux().getMedia().getMediaId()});
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            database.delete("FormatInfos",
                                    "format_info_id = ? ", new String[]{videoderTask.getMuxingTask().getVideoToMux().getFormatInfo().getFormatInfoId()});
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            database.delete("FormatInfos",
                                    "format_info_id = ? ", new String[]{videoderTask.getMuxingTask().getAudioToMux().getFormatInfo().getFormatInfoId()});
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            // Only the video side's subtitle is removed. This matches loadTasks,
                            // which attaches a subtitle only to the video download and passes null
                            // for the audio one.
                            if (videoderTask.getMuxingTask().getVideoToMux().getSubtitle() != null)
                                database.delete("Subtitles",
                                        "subtitle_id = ? ", new String[]{videoderTask.getMuxingTask().getVideoToMux().getSubtitle().getSubtitleId()});
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case GENERAL_DOWNLOAD:
                        // A general download has no media or format rows, because
                        // insertGeneralDownload writes only the GeneralDownloads row. Two deletes
                        // therefore cover it.
                        try {
                            database.delete("VideoderTasks",
                                    "type = ? AND general_download_id = ? "
                                    , new String[]{videoderTask.getType().name(), videoderTask.getGeneralDownload().getGeneralDownloadId()});
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            database.delete("GeneralDownloads",
                                    "general_download_id = ? ", new String[]{videoderTask.getGeneralDownload().getGeneralDownloadId()});
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }

            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
        }
    }

    /**
     * Runs its query at most once per preference flag. While the flag is unset, it queries, sets
     * the flag, and returns whether at least one FormatInfos row has a NULL media_id. Once the
     * flag is set it returns false without touching the database. Example: with such rows present,
     * the first call returns true and every later call returns false, even before
     * removeNullMediaFormatInfos runs. An exception also yields false.
     */
    public boolean hasNullMediaFormatInfos() {
        synchronized (databaseHelper) {
            Cursor cursor = null;
            try {
                if(!AppPreferences.hasQueriedForNullFormatInfo()) {
                    SQLiteDatabase database = databaseHelper.getWritableDatabase();
                    cursor = database.rawQuery("SELECT * FROM FormatInfos WHERE media_id is NULL", null);
                    // The flag is set before the cursor is read. If moveToFirst throws, the check
                    // is still recorded as done and will not be repeated.
                    AppPreferences.setQueriedForNullFormatInfo(true);
                    if(!cursor.moveToFirst()) return false;
                    return true;
                }
                else return false;
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
                return false;
            }
            finally {
                // The finally block runs after the early returns inside try as well, so the cursor
                // is closed on the true, false and exception paths.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Same one-shot pattern as hasNullMediaFormatInfos, with its own preference flag. It reports
     * FormatInfos rows whose format_tag is NULL, which happens when formatInfoValues stored a null
     * tag.
     */
    public boolean hasNullFormatTagFormatInfos() {
        synchronized (databaseHelper) {
            Cursor cursor = null;
            try {
                if(!AppPreferences.hasQueriedForNoTagFormatInfo()) {
                    SQLiteDatabase database = databaseHelper.getWritableDatabase();
                    cursor = database.rawQuery("SELECT * FROM FormatInfos WHERE format_tag is NULL", null);
                    AppPreferences.setQueriedForNoTagFormatInfo(true);
                    if(!cursor.moveToFirst()) return false;
                    return true;
                }
                else return false;
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
                return false;
            }
            finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * One-shot check for HackedDownloads rows with a NULL ie_info_id. hackedDownloadValues leaves
     * that column unset whenever the download had no IEInfo, so such rows are expected for
     * downloads saved without one.
     */
    public boolean hasNullIeInfoHackedDownloads() {
        synchronized (databaseHelper) {
            Cursor cursor = null;
            try {
                if(!AppPreferences.hasQueriedForNullIeInfoHackedDownload()) {
                    SQLiteDatabase database = databaseHelper.getWritableDatabase();
                    cursor = database.rawQuery("SELECT * FROM HackedDownloads WHERE ie_info_id is NULL", null);
                    AppPreferences.setQueriedForNullIeInfoHackedDownload(true);
                    if(!cursor.moveToFirst()) return false;
                    return true;
                }
                else return false;
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
                return false;
            }
            finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Deletes every FormatInfos row whose media_id is NULL, the same rows hasNullMediaFormatInfos
     * looks for. A HackedDownloads row that pointed at a removed row no longer gets a FormatInfo
     * in loadTasks, so its task is dropped there. Errors are only printed.
     */
    public void removeNullMediaFormatInfos() {
        try {
            SQLiteDatabase database = databaseHelper.getWritableDatabase();
            database.delete("FormatInfos", "media_id is NULL", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports whether at least one VideoderTasks row reaches an mp3 format through HackedDownloads
     * and FormatInfos. Only task rows with hacked_download_id set can match, and taskValues fills
     * that column only for SIMPLE_HACKED_DOWNLOAD. Conversion, HLS and muxing tasks therefore
     * never count here, even though their downloads also have FormatInfos. Exceptions yield false.
     */
    public boolean hasMp3Tasks() {
        synchronized (databaseHelper) {
            Cursor cursor = null;
            try {

                SQLiteDatabase database = databaseHelper.getWritableDatabase();

                // The nested IN subqueries resolve task row to download row to format row. The
                // extension comes from the DownloadFormat.mp3 constant and is placed inside single
                // quotes as a literal.
                cursor = database.rawQuery("SELECT videoder_task_id FROM VideoderTasks WHERE " +
                        "hacked_download_id IN (SELECT hacked_download_id" +
                        " FROM HackedDownloads WHERE format_info_id IN (SELECT " +
                        "format_info_id FROM FormatInfos WHERE " +
                        "file_extension = '" + DownloadFormat.mp3.getExtension() + "' ) );", null);
                // moveToFirst is false on an empty result, so any single matching row is enough
                // for true.
                if(!cursor.moveToFirst()) return false;
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
                return false;
            }
            finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Counts only SIMPLE_HACKED_DOWNLOAD rows. HLS, preferred and general downloads are separate
     * types and are not included.
     */
    public boolean hasDownloadTasks() {
        return hasTasks(VideoderTask.TaskType.SIMPLE_HACKED_DOWNLOAD);
    }

    /**
     * Checks for HACKED_DOWNLOAD_CONVERT_TO_AUDIO rows, which is the type saveTask links to a
     * ConversionTasks row.
     */
    public boolean hasConversionTasks() {
        return hasTasks(VideoderTask.TaskType.HACKED_DOWNLOAD_CONVERT_TO_AUDIO);
    }

    /**
     * Checks for HACKED_DOWNLOAD_MUX rows, which is the type saveTask links to a MuxingTasks row.
     */
    public boolean hasMuxingTasks() {
        return hasTasks(VideoderTask.TaskType.HACKED_DOWNLOAD_MUX);
    }

    /**
     * Whether any task of the given type is stored.
     */
    private boolean hasTasks(VideoderTask.TaskType type) {
        synchronized (databaseHelper) {
            Cursor cursor = null;
            try {
                SQLiteDatabase database = databaseHelper.getWritableDatabase();
                // LIMIT 1 is enough because only existence matters. type.name() matches the string
                // taskValues stores in the type column.
                cursor = database.rawQuery("SELECT videoder_task_id FROM VideoderTasks WHERE type = ? LIMIT 1", new String[]{type.name()});
                return cursor.moveToFirst();
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
                return false;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Rebuilds one VideoderTask per VideoderTasks row whose referenced rows can all be found. A
     * task with any required child row missing is skipped silently rather than failing the whole
     * load. When loadAllMp3Tasks is false, downloads whose FormatInfo has an empty media id are
     * also skipped. Once loading ends, each task's detailed state is replaced by
     * DownloadTaskUtils.getInterruptedState. Any exception returns an empty list and discards the
     * tasks built so far.
     */
    public List<VideoderTask> loadTasks(boolean loadAllMp3Tasks) {

        synchronized (databaseHelper) {

            try {

                SQLiteDatabase database = databaseHelper.getWritableDatabase();

                // No ORDER BY is given, so the returned list follows whatever row order SQLite
                // yields, not the major-change timestamps.
                Cursor cursor = database.rawQuery("SELECT * FROM VideoderTasks", null);

                List<VideoderTask> tasks = new ArrayList<>();

                if (cursor.moveToFirst()) {

                    do {
                        cursor.getString(cursor.getColumnIndex("videoder_task_id"));
                        // valueOf throws for a type string that is not a TaskType constant. The
                        // outer catch then turns the whole load into an empty list, not just this
                        // row.
                        VideoderTask.TaskType taskType = VideoderTask.TaskType.valueOf(cursor.getString(cursor.getColumnIndex("type")));
                        // Read from the link row and passed unchanged into every VideoderTask
                        // constructor below, whatever the type.
                        long majorChangeTimestamp = cursor.getLong(cursor.getColumnIndex("major_change_timestamp"));

                        switch (taskType) {
                            case PREFERRED_HACKED_DOWNLOAD: {

                                // Looks up the type's own row by the id column that taskValues
                                // filled for this type. The other id columns on this link row are
                                // NULL.
                                Cursor preferredDownloadCursor = database.rawQuery("SELECT * FROM PreferredDownloads WHERE " +
                                        "preferred_download_id = ?", new String[]{
                                        cursor.getString(cursor.getColumnIndex("preferred_download_id"))});

                                // If the referenced row is gone, the branch only closes its cursor
                                // and the task is left out of the result.
                                if (preferredDownloadCursor.moveToFirst()) {

                                    Cursor mediaCursor = database.rawQuery("SELECT * FROM Medias WHERE " +
                                            "media_id = ?", new String[]{
                                            preferredDownloadCursor.getString(preferredDownloadCursor.getColumnIndex("media_id"))});

                                    if (mediaCursor.moveToFirst()) {
                                        Media media = TaskCursorMapper.readMedia(mediaCursor);
                                        // A preferred download carries only a Media, so no
                                        // FormatInfo, IEInfo or Subtitle queries are needed in
                                        // this branch.
                                        PreferredDownload preferredDownload = TaskCursorMapper.readPreferredDownload(media, preferredDownloadCursor);
                                        VideoderTask task = new VideoderTask(preferredDownload, majorChangeTimestamp);
                                        tasks.add(task);
                                    }

                                    mediaCursor.close();
                                }

                                preferredDownloadCursor.close();
                                break;
                            }
                            case SIMPLE_HACKED_DOWNLOAD: {

                                // A simple download needs its HackedDownloads row plus that row's
                                // Media and FormatInfo. IEInfo and Subtitle are optional.
                                Cursor hackedDownloadCursor = database.rawQuery("SELECT * FROM HackedDownloads WHERE " +
                                        "hacked_download_id = ?", new String[]{
                                        cursor.getString(cursor.getColumnIndex("hacked_download_id"))});

                                if (hackedDownloadCursor.moveToFirst()) {

                                    Cursor mediaCursor = database.rawQuery("SELECT * FROM Medias WHERE " +
                                            "media_id = ?", new String[]{
                                            hackedDownloadCursor.getString(hackedDownloadCursor.getColumnIndex("media_id"))});
                                    // Both cursors are opened before either is checked. They are
                                    // closed together after the combined moveToFirst test further
                                    // down.
                                    Cursor formatInfoCursor = database.rawQuery("SELECT * FROM FormatInfos WHERE " +
                                            "format_info_id = ?", new String[]{
                                            hackedDownloadCursor.getString(hackedDownloadCursor.getColumnIndex("format_info_id"))});

                                    IEInfo ieInfo = null;
                                    String ieInfoId = hackedDownloadCursor.getString(hackedDownloadCursor.getColumnIndex("ie_info_id"));
                                    // ie_info_id is NULL whenever hackedDownloadValues saw no
                                    // IEInfo, and the download is then built with a null IEInfo.
                                    // An id whose row is missing also leaves ieInfo null instead
                                    // of dropping the task.
                                    if (ieInfoId != null) {
                                        Cursor ieInfoCursor = database.rawQuery("SELECT * FROM IEInfos WHERE " +
                                                "ie_info_id = ?", new String[]{ieInfoId});
                                        if (ieInfoCursor.moveToFirst())
                                            ieInfo = TaskCursorMapper.readIEInfo(ieInfoCursor);
                                        ieInfoCursor.close();
                                    }

                                    Subtitle subtitle = null;
                                    String subtitleId = hackedDownloadCursor.getString(hackedDownloadCursor.getColumnIndex("subtitle_id"));
                                    // Same optional lookup for the subtitle. A NULL subtitle_id or
                                    // a missing Subtitles row gives a download without a subtitle.
                                    if (subtitleId != null) {
                                        Cursor subtitleCursor = database.rawQuery("SELECT * FROM Subtitles WHERE " +
                                                "subtitle_id = ?", new String[]{subtitleId});
                                        if (subtitleCursor.moveToFirst())
                                            subtitle = TaskCursorMapper.readSubtitle(subtitleCursor);
                                        subtitleCursor.close();
                                    }

                                    // Both the Media and the FormatInfo rows must exist. If either
                                    // is missing, the task is dropped while the optional parts are
                                    // simply null.
                                    if (mediaCursor.moveToFirst() && formatInfoCursor.moveToFirst()) {
                                        Media media = TaskCursorMapper.readMedia(mediaCursor);
                                        FormatInfo formatInfo = TaskCursorMapper.readFormatInfo(formatInfoCursor);
                                        // TextUtils.isEmpty treats null and an empty string alike.
                                        // Example: a FormatInfo with no media id is skipped when
                                        // loadAllMp3Tasks is false and loaded when it is true.
                                        if (!TextUtils.isEmpty(formatInfo.getMediaId()) || loadAllMp3Tasks) {
                                            // readHackedDownload takes the already-built parts and
                                            // reads the remaining columns from
                                            // hackedDownloadCursor, which is still on its single
                                            // row.
                                            HackedDownload hackedDownload = TaskCursorMapper.readHackedDownload(media, formatInfo, ieInfo, subtitle, hackedDownloadCursor);
                                            VideoderTask task = new VideoderTask(hackedDownload, majorChangeTimestamp);
                                            tasks.add(task);
                                        }
                                    }

                                    mediaCursor.close();

                                    formatInfoCursor.close();
                                }

                                hackedDownloadCursor.close();
                                break;
                            }
                            case GENERAL_DOWNLOAD: {

                                // A general download is self-contained in one table, so a single
                                // lookup by general_download_id is enough.
                                Cursor generalDownloadCursor = database.rawQuery("SELECT * FROM GeneralDownloads WHERE " +
                                        "general_download_id = ?", new String[]{
                                        cursor.getString(cursor.getColumnIndex("general_download_id"))});

                                if (generalDownloadCursor.moveToFirst()) {

                                    GeneralDownload generalDownload = TaskCursorMapper.readGeneralDownload(generalDownloadCursor);
                                    VideoderTask task = new VideoderTask(generalDownload, majorChangeTimestamp);
                                    tasks.add(task);
                                }

                                generalDownloadCursor.close();
                                break;
                            }
                            case HLS_TASK: {

                                // HLS tasks add one level: the HlsTasks row holds the
                                // hacked_download_id (written by hlsTaskValues), and that download
                                // is then resolved exactly as in the simple branch.
                                Cursor hlsTaskCursor = database.rawQuery("SELECT * FROM HlsTasks WHERE " +
                                        "hls_task_id = ?", new String[]{
                                        cursor.getString(cursor.getColumnIndex("hls_task_id"))});

                                // A missing HlsTasks row drops the task. Nested cursors are opened
                                // only after the level above was found, so each is closed inside
                                // its own if.
                                if (hlsTaskCursor.moveToFirst()) {

                                    Cursor hackedDownloadCursor = database.rawQuery("SELECT * FROM HackedDownloads WHERE " +
                                            "hacked_download_id = ?", new String[]{
                                            hlsTaskCursor.getString(hlsTaskCursor.getColumnIndex("hacked_download_id"))});

                                    if (hackedDownloadCursor.moveToFirst()) {

                                        Cursor mediaCursor = database.rawQuery("SELECT * FROM Medias WHERE " +
                                                "media_id = ?", new String[]{
                                                hackedDownloadCursor.getString(hackedDownloadCursor.getColumnIndex("media_id"))});
                                        Cursor formatInfoCursor = database.rawQuery("SELECT * FROM FormatInfos WHERE " +
                                                "format_info_id = ?", new String[]{
                                                hackedDownloadCursor.getString(hackedDownloadCursor.getColumnIndex("format_info_id"))});

                                        IEInfo ieInfo = null;
                                        String ieInfoId = hackedDownloadCursor.getString(hackedDownloadCursor.getColumnIndex("ie_info_id"));
                                        if (ieInfoId != null) {
                                            Cursor ieInfoCursor = database.rawQuery("SELECT * FROM IEInfos WHERE " +
                                                    "ie_info_id = ?", new String[]{ieInfoId});
                                            if (ieInfoCursor.moveToFirst())
                                                ieInfo = TaskCursorMapper.readIEInfo(ieInfoCursor);
                                            ieInfoCursor.close();
                                        }

                                        Subtitle subtitle = null;
                                        String subtitleId = hackedDownloadCursor.getString(hackedDownloadCursor.getColumnIndex("subtitle_id"));
                                        if (subtitleId != null) {
                                            Cursor subtitleCursor = database.rawQuery("SELECT * FROM Subtitles WHERE " +
                                                    "subtitle_id = ?", new String[]{subtitleId});
                                            if (subtitleCursor.moveToFirst())
                                                subtitle = TaskCursorMapper.readSubtitle(subtitleCursor);
                                            subtitleCursor.close();
                                        }

                                        if (mediaCursor.moveToFirst() && formatInfoCursor.moveToFirst()) {
                                            Media media = TaskCursorMapper.readMedia(mediaCursor);
                                            FormatInfo formatInfo = TaskCursorMapper.readFormatInfo(formatInfoCursor);
                                            // The same media-id filter as the simple branch
                                            // applies to the download inside the HLS task.
                                            if (!TextUtils.isEmpty(formatInfo.getMediaId()) || loadAllMp3Tasks) {
                                                HackedDownload hackedDownload = TaskCursorMapper.readHackedDownload(media, formatInfo, ieInfo, subtitle, hackedDownloadCursor);
                                                // The HLS wrapper is built only after its download
                                                // passed every check. readHlsTask reads its own
                                                // columns from hlsTaskCursor, which is still on its
                                                // first row.
                                                HlsTask hlsTask = TaskCursorMapper.readHlsTask(hackedDownload, hlsTaskCursor);
                                                VideoderTask task = new VideoderTask(hlsTask, majorChangeTimestamp);
                                                tasks.add(task);
                                            }
                                        }

                                        mediaCursor.close();

                                        formatInfoCursor.close();
                                    }

                                    hackedDownloadCursor.close();
                                }

                                hlsTaskCursor.close();
                                break;
                            }
                            case HACKED_DOWNLOAD_CONVERT_TO_AUDIO: {

                                // Conversion tasks reference their source download through
                                // ConversionTasks.hacked_download_id, as written by
                                // conversionTaskValues. That download is resolved like a simple
                                // download.
                                Cursor conversionTaskCursor = database.rawQuery("SELECT * FROM ConversionTasks WHERE " +
                                        "conversion_id = ?", new String[]{
                                        cursor.getString(cursor.getColumnIndex("conversion_id"))});

                                if (conversionTaskCursor.moveToFirst()) {

                                    Cursor hackedDownloadCursor = database.rawQuery("SELECT * FROM HackedDownloads WHERE " +
                                            "hacked_download_id = ?", new String[]{
                                            conversionTaskCursor.getString(conversionTaskCursor.getColumnIndex("hacked_download_id"))});

                                    if (hackedDownloadCursor.moveToFirst()) {

                                        Cursor mediaCursor = database.rawQuery("SELECT * FROM Medias WHERE " +
                                                "media_id = ?", new String[]{
                                                hackedDownloadCursor.getString(hackedDownloadCursor.getColumnIndex("media_id"))});
                                        Cursor formatInfoCursor = database.rawQuery("SELECT * FROM FormatInfos WHERE " +
                                                "format_info_id = ?", new String[]{
                                                hackedDownloadCursor.getString(hackedDownloadCursor.getColumnIndex("format_info_id"))});

                                        IEInfo ieInfo = null;
                                        String ieInfoId = hackedDownloadCursor.getString(hackedDownloadCursor.getColumnIndex("ie_info_id"));
                                        if (ieInfoId != null) {
                                            Cursor ieInfoCursor = database.rawQuery("SELECT * FROM IEInfos WHERE " +
                                                    "ie_info_id = ?", new String[]{ieInfoId});
                                            if (ieInfoCursor.moveToFirst())
                                                ieInfo = TaskCursorMapper.readIEInfo(ieInfoCursor);
                                            ieInfoCursor.close();
                                        }

                                        Subtitle subtitle = null;
                                        String subtitleId = hackedDownloadCursor.getString(hackedDownloadCursor.getColumnIndex("subtitle_id"));
                                        if (subtitleId != null) {
                                            Cursor subtitleCursor = database.rawQuery("SELECT * FROM Subtitles WHERE " +
                                                    "subtitle_id = ?", new String[]{subtitleId});
                                            if (subtitleCursor.moveToFirst())
                                                subtitle = TaskCursorMapper.readSubtitle(subtitleCursor);
                                            subtitleCursor.close();
                                        }

                                        if (mediaCursor.moveToFirst() && formatInfoCursor.moveToFirst()) {
                                            Media media = TaskCursorMapper.readMedia(mediaCursor);
                                            FormatInfo formatInfo = TaskCursorMapper.readFormatInfo(formatInfoCursor);
                                            // A conversion whose source FormatInfo fails the
                                            // media-id filter is skipped as a whole unless
                                            // loadAllMp3Tasks is set.
                                            if (!TextUtils.isEmpty(formatInfo.getMediaId()) || loadAllMp3Tasks) {
                                                HackedDownload hackedDownload = TaskCursorMapper.readHackedDownload(media, formatInfo, ieInfo, subtitle, hackedDownloadCursor);
                                                // readConversionTask wraps the rebuilt source
                                                // download and takes its own fields from
                                                // conversionTaskCursor.
                                                ConversionTask conversionTask = TaskCursorMapper.readConversionTask(hackedDownload, conversionTaskCursor);
                                                VideoderTask task = new VideoderTask(conversionTask, majorChangeTimestamp);
                                                tasks.add(task);
                                            }
                                        }

                                        mediaCursor.close();

                                        formatInfoCursor.close();
                                    }

                                    hackedDownloadCursor.close();
                                }

                                conversionTaskCursor.close();
                                break;
                            }
                            case HACKED_DOWNLOAD_MUX: {

                                // A muxing task needs two hacked downloads, each with its own
                                // Media and FormatInfo. It also needs a way to tell which row is
                                // the video and which the audio, because the queries below return
                                // them in no defined pairing.
                                Cursor muxingTaskCursor = database.rawQuery("SELECT * FROM MuxingTasks WHERE " +
                                        "muxing_id = ?", new String[]{
                                        cursor.getString(cursor.getColumnIndex("muxing_id"))});

                                if (muxingTaskCursor.moveToFirst()) {

                                    // Both ids come from the MuxingTasks row that muxingTaskValues
                                    // wrote. They are used further down to sort the fetched rows
                                    // into video and audio.
                                    String videoHackedDownloadId = muxingTaskCursor.getString(muxingTaskCursor.getColumnIndex("video_hacked_download_id"));
                                    String audioHackedDownloadId = muxingTaskCursor.getString(muxingTaskCursor.getColumnIndex("audio_hacked_download_id"));

                                    // Fetches both downloads in one query, with the ids placed
                                    // inside quoted literals. Rows come back in whatever order
                                    // SQLite returns, so nothing below may assume the first row is
                                    // the video.
                                    Cursor hackedDownloadCursor = database.rawQuery("SELECT * FROM HackedDownloads WHERE " +
                                            "hacked_download_id IN ('" +
                                            videoHackedDownloadId + "', '" + audioHackedDownloadId + "')", null);

                                    // Both rows must exist. Example: if the video and audio ids
                                    // were equal, IN would yield one row, the count would be 1,
                                    // and the task would be dropped.
                                    if (hackedDownloadCursor.getCount() >= 2) {

                                        // The foreign keys of both rows are copied into locals,
                                        // because the cursor is moved back and forth later and
                                        // these ids are needed for the Medias and FormatInfos
                                        // queries.
                                        hackedDownloadCursor.moveToFirst();
                                        String firstMediaId = hackedDownloadCursor.getString(hackedDownloadCursor.getColumnIndex("media_id"));
                                        String firstFormatInfoId = hackedDownloadCursor.getString(hackedDownloadCursor.getColumnIndex("format_info_id"));
                                        String firstIeInfoId = hackedDownloadCursor.getString(hackedDownloadCursor.getColumnIndex("ie_info_id"));
                                        String firstSubtitleId = hackedDownloadCursor.getString(hackedDownloadCursor.getColumnIndex("subtitle_id"));

                                        hackedDownloadCursor.moveToNext();
                                        String secondMediaId = hackedDownloadCursor.getString(hackedDownloadCursor.getColumnIndex("media_id"));
                                        String secondFormatInfoId = hackedDownloadCursor.getString(hackedDownloadCursor.getColumnIndex("format_info_id"));
                                        String secondIeInfoId = hackedDownloadCursor.getString(hackedDownloadCursor.getColumnIndex("ie_info_id"));
                                        String secondSubtitleId = hackedDownloadCursor.getString(hackedDownloadCursor.getColumnIndex("subtitle_id"));

                                        // IEInfo for each fetched row, by position in the cursor,
                                        // not by role. A NULL id or a missing row leaves it null
                                        // without dropping the task.
                                        IEInfo firstIeInfo = null;
                                        if (firstIeInfoId != null) {
                                            Cursor ieInfoCursor = database.rawQuery("SELECT * FROM IEInfos WHERE " +
                                                    "ie_info_id = ?", new String[]{firstIeInfoId});
                                            if (ieInfoCursor.moveToFirst())
                                                firstIeInfo = TaskCursorMapper.readIEInfo(ieInfoCursor);
                                            ieInfoCursor.close();
                                        }

                                        IEInfo secondIeInfo = null;
                                        if (secondIeInfoId != null) {
                                            Cursor ieInfoCursor = database.rawQuery("SELECT * FROM IEInfos WHERE " +
                                                    "ie_info_id = ?", new String[]{secondIeInfoId});
                                            if (ieInfoCursor.moveToFirst())
                                                secondIeInfo = TaskCursorMapper.readIEInfo(ieInfoCursor);
                                            ieInfoCursor.close();
                                        }

                                        // Subtitles are also fetched per row position. Below, the
                                        // first non-null of the two becomes the single subtitle
                                        // attached to the video download.
                                        Subtitle firstSubtitle = null;
                                        if (firstSubtitleId != null) {
                                            Cursor subtitleCursor = database.rawQuery("SELECT * FROM Subtitles WHERE " +
                                                    "subtitle_id = ?", new String[]{firstSubtitleId});
                                            if (subtitleCursor.moveToFirst())
                                                firstSubtitle = TaskCursorMapper.readSubtitle(subtitleCursor);
                                            subtitleCursor.close();
                                        }

                                        Subtitle secondSubtitle = null;
                                        if (secondSubtitleId != null) {
                                            Cursor subtitleCursor = database.rawQuery("SELECT * FROM Subtitles WHERE " +
                                                    "subtitle_id = ?", new String[]{secondSubtitleId});
                                            if (subtitleCursor.moveToFirst())
                                                secondSubtitle = TaskCursorMapper.readSubtitle(subtitleCursor);
                                            subtitleCursor.close();
                                        }

                                        // Both Media rows in one IN query. If the two downloads
                                        // share a media id, this returns a single row.
                                        Cursor mediaCursor = database.rawQuery("SELECT * FROM Medias WHERE " +
                                                "media_id IN ('" +
                                                firstMediaId + "', '" + secondMediaId + "')", null);

                                        // Both FormatInfo rows in one IN query. Unlike the media,
                                        // two distinct rows are required by the count check below.
                                        Cursor formatInfoCursor = database.rawQuery("SELECT * FROM FormatInfos WHERE " +
                                                "format_info_id IN ('" +
                                                firstFormatInfoId + "', '" + secondFormatInfoId + "')", null);

                                        // Expected Medias row count. Example: media ids "a" and
                                        // "b" need 2 rows, while "a" and "a" collapse to 1 row in
                                        // the IN result, so 1 is enough.
                                        int minMediaCount = 2;
                                        if (firstMediaId.equals(secondMediaId)) {
                                            minMediaCount = 1;
                                        }

                                        // Fewer rows than expected means a referenced Media or
                                        // FormatInfo is missing. Two downloads sharing one
                                        // format_info_id would also return a single row and fail
                                        // this check.
                                        if (mediaCursor.getCount() >= minMediaCount && formatInfoCursor.getCount() >= 2) {

                                            formatInfoCursor.moveToFirst();
                                            mediaCursor.moveToFirst();

                                            Media media1 = TaskCursorMapper.readMedia(mediaCursor);
                                            // With a shared media the cursor stays on its only
                                            // row, so media1 and media2 are read from the same row
                                            // and hold the same id.
                                            if (minMediaCount == 2) {
                                                mediaCursor.moveToNext();
                                            }
                                            Media media2 = TaskCursorMapper.readMedia(mediaCursor);

                                            // FormatInfo rows are read in cursor order. Their role
                                            // is worked out from their media type in the switches
                                            // below, not from this order.
                                            FormatInfo firstFormatInfo = TaskCursorMapper.readFormatInfo(formatInfoCursor);
                                            formatInfoCursor.moveToNext();
                                            FormatInfo secondFormatInfo = TaskCursorMapper.readFormatInfo(formatInfoCursor);

                                            // In a muxing task both FormatInfos must have a media
                                            // id, unless loadAllMp3Tasks lets incomplete ones
                                            // through.
                                            if ((!TextUtils.isEmpty(firstFormatInfo.getMediaId()) && !TextUtils.isEmpty(secondFormatInfo.getMediaId())) || loadAllMp3Tasks) {

                                                // If the first row has no subtitle, the second row's
                                                // subtitle is used. With neither present, the video
                                                // download ends up without one.
                                                if (firstSubtitle == null)
                                                    firstSubtitle = secondSubtitle;

                                                Subtitle subtitle = firstSubtitle;

                                                // first* describe the video side, second* the audio side
                                                IEInfo firstValidIeInfo = null;
                                                IEInfo secondValidIeInfo = null;
                                                Media firstValidMedia = null;
                                                Media secondValidMedia = null;
                                                FormatInfo firstValidFormatInfo = null;
                                                FormatInfo secondValidFormatInfo = null;

                                                // media types 1 and 3 go to the video side, 2 to the audio side
                                                switch (FormatInfoMediaType.getMediaType(firstFormatInfo)) {
                                                    case 1:
                                                    case 3:
                                                        firstValidIeInfo = firstIeInfo;
                                                        firstValidFormatInfo = firstFormatInfo;
                                                        break;
                                                    case 2:
                                                        secondValidIeInfo = firstIeInfo;
                                                        secondValidFormatInfo = firstFormatInfo;
                                                        break;
                                                }

                                                // The second FormatInfo is assigned the same way and
                                                // overwrites the first if both map to the same side.
                                                // Example: both of type 1 gives the video side the
                                                // second FormatInfo and leaves the audio side null,
                                                // so the task is not built.
                                                switch (FormatInfoMediaType.getMediaType(secondFormatInfo)) {
                                                    case 1:
                                                    case 3:
                                                        firstValidIeInfo = secondIeInfo;
                                                        firstValidFormatInfo = secondFormatInfo;
                                                        break;
                                                    case 2:
                                                        secondValidIeInfo = secondIeInfo;
                                                        secondValidFormatInfo = secondFormatInfo;
                                                        break;
                                                }

                                                // the medias are matched to the video and audio downloads by their ids
                                                hackedDownloadCursor.moveToFirst();
                                                String hackedDownloadId = hackedDownloadCursor.getString(hackedDownloadCursor.getColumnIndex("hacked_download_id"));
                                                String mediaIdOfHackedDownload = hackedDownloadCursor.getString(hackedDownloadCursor.getColumnIndex("media_id"));

                                                // The first download row's media is chosen by
                                                // comparing its media_id with both loaded Media
                                                // objects, then stored on the video or audio side
                                                // according to the download's own id.
                                                if (hackedDownloadId.equals(videoHackedDownloadId)) {
                                                    if (media1.getMediaId().equals(mediaIdOfHackedDownload)) {
                                                        firstValidMedia = media1;
                                                    } else if (media2.getMediaId().equals(mediaIdOfHackedDownload)) {
                                                        firstValidMedia = media2;
                                                    }
                                                } else if (hackedDownloadId.equals(audioHackedDownloadId)) {
                                                    if (media1.getMediaId().equals(mediaIdOfHackedDownload)) {
                                                        secondValidMedia = media1;
                                                    } else if (media2.getMediaId().equals(mediaIdOfHackedDownload)) {
                                                        secondValidMedia = media2;
                                                    }
                                                }

                                                // The second download row is matched the same way.
                                                // When both downloads share one Media, both sides
                                                // receive that same object.
                                                hackedDownloadCursor.moveToNext();
                                                hackedDownloadId = hackedDownloadCursor.getString(hackedDownloadCursor.getColumnIndex("hacked_download_id"));
                                                mediaIdOfHackedDownload = hackedDownloadCursor.getString(hackedDownloadCursor.getColumnIndex("media_id"));

                                                if (hackedDownloadId.equals(videoHackedDownloadId)) {
                                                    if (media1.getMediaId().equals(mediaIdOfHackedDownload)) {
                                                        firstValidMedia = media1;
                                                    } else if (media2.getMediaId().equals(mediaIdOfHackedDownload)) {
                                                        firstValidMedia = media2;
                                                    }
                                                } else if (hackedDownloadId.equals(audioHackedDownloadId)) {
                                                    if (media1.getMediaId().equals(mediaIdOfHackedDownload)) {
                                                        secondValidMedia = media1;
                                                    } else if (media2.getMediaId().equals(mediaIdOfHackedDownload)) {
                                                        secondValidMedia = media2;
                                                    }
                                                }

                                                // Every FormatInfo and Media slot must be filled.
                                                // IEInfos may stay null, as they are optional for
                                                // each download.
                                                if (firstValidFormatInfo != null && secondValidFormatInfo != null && firstValidMedia != null && secondValidMedia != null) {

                                                    HackedDownload videoHackedDownload = null;
                                                    HackedDownload audioHackedDownload = null;

                                                    // The cursor is rewound because readHackedDownload
                                                    // reads from the current row. Each row is rebuilt
                                                    // with the parts assigned to the role its id
                                                    // identifies.
                                                    hackedDownloadCursor.moveToFirst();
                                                    hackedDownloadId = hackedDownloadCursor.getString(hackedDownloadCursor.getColumnIndex("hacked_download_id"));
                                                    if (hackedDownloadId.equals(videoHackedDownloadId)) {
                                                        videoHackedDownload = TaskCursorMapper.readHackedDownload(firstValidMedia, firstValidFormatInfo, firstValidIeInfo, subtitle, hackedDownloadCursor);
                                                    } else if (hackedDownloadId.equals(audioHackedDownloadId)) {
                                                        // The audio download is always built without a
                                                        // subtitle. The combined subtitle goes only to the
                                                        // video side.
                                                        audioHackedDownload = TaskCursorMapper.readHackedDownload(secondValidMedia, secondValidFormatInfo, secondValidIeInfo, null, hackedDownloadCursor);
                                                    }

                                                    hackedDownloadCursor.moveToNext();
                                                    hackedDownloadId = hackedDownloadCursor.getString(hackedDownloadCursor.getColumnIndex("hacked_download_id"));
                                                    // The second row is tested audio-first. Because the
                                                    // two ids differ (the count check guaranteed two
                                                    // rows), each role is assigned at most once across
                                                    // both rows.
                                                    if (hackedDownloadId.equals(audioHackedDownloadId)) {
                                                        audioHackedDownload = TaskCursorMapper.readHackedDownload(secondValidMedia, secondValidFormatInfo, secondValidIeInfo, null, hackedDownloadCursor);
                                                    } else if (hackedDownloadId.equals(videoHackedDownloadId)) {
                                                        videoHackedDownload = TaskCursorMapper.readHackedDownload(firstValidMedia, firstValidFormatInfo, firstValidIeInfo, subtitle, hackedDownloadCursor);
                                                    }
                                                    // Both must be non-null. A row whose id matched
                                                    // neither stored id leaves its role unset, and the
                                                    // task is dropped.
                                                    if (videoHackedDownload != null && audioHackedDownload != null) {

                                                        // readMuxingTask pairs the two rebuilt downloads and
                                                        // reads its own columns from muxingTaskCursor, which
                                                        // is still on the MuxingTasks row.
                                                        MuxingTask muxingTask = TaskCursorMapper.readMuxingTask(videoHackedDownload, audioHackedDownload, muxingTaskCursor);
                                                        VideoderTask videoderTask = new VideoderTask(muxingTask, majorChangeTimestamp);
                                                        tasks.add(videoderTask);
                                                    }
                                                }
                                            }
                                        }

                                        mediaCursor.close();

                                        formatInfoCursor.close();
                                    }

                                    hackedDownloadCursor.close();
                                }

                                muxingTaskCursor.close();
                                break;
                            }
                        }
                    } while (cursor.moveToNext());
                }

                // Only reached when no exception occurred. The error path returns before this
                // close.
                cursor.close();

                // Runs after every row has been read, so the stored state of each task is replaced
                // by the one getInterruptedState derives from it.
                DownloadTaskUtils downloadTaskUtils = new DownloadTaskUtils();
                for(VideoderTask task : tasks) {
                    task.setDetailedState(downloadTaskUtils.getInterruptedState(task));
                }

                return tasks;

            }
            catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
                // An empty list is returned instead of the tasks gathered so far, so one bad row
                // hides every task from the caller.
                return new ArrayList<>();

            }

        }
    }

    /**
     * Inserts one FormatInfos row under the lock. The boolean returned by insertFormatInfo is
     * ignored, so a failed insert is invisible to the caller.
     */
    public void saveFormatInfo(FormatInfo formatInfo) {
        synchronized (databaseHelper) {
            try {

                SQLiteDatabase database = databaseHelper.getWritableDatabase();
                insertFormatInfo(database, formatInfo);
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
        }
    }

    /**
     * Rewrites the stored row formatInfoId names with formatInfo's fields. The row keeps its id,
     * which the downloads that use it point at (readFormatInfo hands that id on).
     */
    public void updateFormatInfo(String formatInfoId, FormatInfo formatInfo) {
        synchronized (databaseHelper) {
            try {
                SQLiteDatabase database = databaseHelper.getWritableDatabase();
                ContentValues values = formatInfoValues(formatInfo);
                // formatInfoValues always includes format_info_id. Removing it keeps the row's key
                // out of the SET list, so the row is still found under the old id.
                values.remove("format_info_id");
                // If no row has that id, update changes nothing and the method gives no sign of
                // it.
                database.update("FormatInfos", values, "format_info_id = ?", new String[]{formatInfoId});
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
        }
    }

    /**
     * Writes the Media, FormatInfo, optional IEInfo and Subtitle, and the HackedDownloads row, but
     * no VideoderTasks row. loadTasks reaches such a download only through a task row that points
     * at it.
     */
    public void saveHackedDownload(HackedDownload hackedDownload) {
        synchronized (databaseHelper) {
            try {

                SQLiteDatabase database = databaseHelper.getWritableDatabase();
                insertHackedDownload(database, hackedDownload);
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
        }
    }

    /**
     * SQLiteDatabase.insert returns -1 on failure instead of throwing, and that is what turns into
     * false here, stopping the insert chains that call this.
     */
    private boolean insertMedia(SQLiteDatabase database, Media media) {
        long result = database.insert("Medias", null, mediaValues(media));
        return result != -1;
    }

    /**
     * IEInfo is optional. A null value writes nothing, and hackedDownloadValues then leaves
     * ie_info_id NULL, which loadTasks reads as no IEInfo.
     */
    private void insertIeInfo(SQLiteDatabase database, @Nullable IEInfo ieInfo) {
        if (ieInfo != null)
            database.insert("IEInfos", null, ieInfoValues(ieInfo));
    }

    private void insertSubtitle(SQLiteDatabase database, @Nullable Subtitle subtitle) {
        if (subtitle != null)
            database.insert("Subtitles", null, subtitleValues(subtitle));
    }

    /**
     * Same -1 test as insertMedia. insertHackedDownload only tries this after the media insert
     * succeeded.
     */
    private boolean insertFormatInfo(SQLiteDatabase database, FormatInfo formatInfo) {
        long result = database.insert("FormatInfos", null, formatInfoValues(formatInfo));
        return result != -1;
    }

    /**
     * The media row goes first. If it fails, no PreferredDownloads row is written and saveTask
     * gets false.
     */
    private boolean insertPreferredDownload(SQLiteDatabase database, PreferredDownload preferredDownload) {
        if (insertMedia(database, preferredDownload.getMedia())) {
            long result = database.insert("PreferredDownloads", null, preferredDownloadValues(preferredDownload));
            return result != -1;
        } else
            return false;
    }

    /**
     * && short-circuits. If the media insert fails, the FormatInfo insert is not attempted and the
     * method returns false without writing the download row.
     */
    private boolean insertHackedDownload(SQLiteDatabase database, HackedDownload hackedDownload) {
        if (insertMedia(database, hackedDownload.getMedia()) && insertFormatInfo(database, hackedDownload.getFormatInfo())) {
            // The results of these two optional inserts are not checked, so their failure never
            // blocks the HackedDownloads row.
            insertIeInfo(database, hackedDownload.getIeInfo());
            insertSubtitle(database, hackedDownload.getSubtitle());
            long result = database.insert("HackedDownloads", null, hackedDownloadValues(hackedDownload));
            return result != -1;
        } else
            return false;
    }

    /**
     * The download to convert is inserted in full first. The ConversionTasks row, which points at
     * it by hacked_download_id, is written only if that succeeds.
     */
    private boolean insertConversionTask(SQLiteDatabase database, ConversionTask conversionTask) {
        if (insertHackedDownload(database, conversionTask.getDownloadToConvert())) {
            long result = database.insert("ConversionTasks", null, conversionTaskValues(conversionTask));
            return result != -1;
        } else
            return false;
    }

    /**
     * Same order as insertConversionTask: the download chain first, then the HlsTasks row that
     * references it.
     */
    private boolean insertHlsTask(SQLiteDatabase database, HlsTask hlsTask) {
        if (insertHackedDownload(database, hlsTask.getDownload())) {
            long result = database.insert("HlsTasks", null, hlsTaskValues(hlsTask));
            return result != -1;
        } else
            return false;
    }

    private boolean insertMuxingTask(SQLiteDatabase database, MuxingTask muxingTask) {
        // The video chain is inserted first and the audio chain only if it succeeded. Rows written
        // for the video side stay in place when the audio side fails.
        if (insertHackedDownload(database, muxingTask.getVideoToMux()) && insertHackedDownload(database, muxingTask.getAudioToMux())) {
            long result = database.insert("MuxingTasks", null, muxingTaskValues(muxingTask));
            return result != -1;
        } else
            return false;
    }

    /**
     * The only insert helper with no child rows, matching the two-table delete in deleteTask and
     * the single lookup in loadTasks.
     */
    private boolean insertGeneralDownload(SQLiteDatabase database, GeneralDownload generalDownload) {
        long result = database.insert("GeneralDownloads", null, generalDownloadValues(generalDownload));
        return result != -1;
    }

    /**
     * Builds the IEInfos row. The stored id is the value hackedDownloadValues writes into
     * ie_info_id, so the two must agree for loadTasks to find it.
     */
    public static ContentValues ieInfoValues(IEInfo ieInfo) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("ie_info_id", ieInfo.getId());
        contentValues.put("name", ieInfo.getDisplayName());
        contentValues.put("icon_url", ieInfo.getIconUrl());
        contentValues.put("fav_icon_url", ieInfo.getFavIconUrl());
        return contentValues;
    }

    /**
     * Unlike the other builders here, the flag is put as a Boolean instead of being converted to 1
     * or 0 by hand.
     */
    public static ContentValues subtitleValues(Subtitle subtitle) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("subtitle_id", subtitle.getSubtitleId());
        contentValues.put("extension", subtitle.getExtension());
        contentValues.put("kind", subtitle.getKind());
        contentValues.put("label", subtitle.getLabel());
        contentValues.put("language_code", subtitle.getLanguageCode());
        contentValues.put("media_id", subtitle.getMediaId());
        contentValues.put("auto_generated", subtitle.isAutoGenerated());
        return contentValues;
    }

    /**
     * Builds the Medias row. media_id is the key that HackedDownloads, PreferredDownloads and
     * deleteTask use to reach it.
     */
    public ContentValues mediaValues(Media media) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("media_id", media.getMediaId());
        contentValues.put("web_id", media.getWebId());
        contentValues.put("web_page_url", media.getWebPageUrl());
        contentValues.put("title", media.getTitle());
        contentValues.put("description", media.getDescription());
        contentValues.put("duration", media.getDuration());
        contentValues.put("view_count", media.getViewCount());
        contentValues.put("view_count_string", media.getViewCountString());
        contentValues.put("like_count", media.getLikeCount());
        contentValues.put("like_count_string", media.getLikeCountString());
        contentValues.put("dislike_count", media.getDislikeCount());
        contentValues.put("dislike_count_string", media.getDislikeCountString());
        contentValues.put("repost_count", media.getRepostCount());
        contentValues.put("repost_count_string", media.getRepostCountString());
        contentValues.put("average_rating", media.getAverageRating());
        contentValues.put("rating_scale", media.getRatingScale());
        contentValues.put("age_limit", media.getAgeLimit());
        contentValues.put("tags", media.getTags());
        contentValues.put("categories", media.getCategories());
        contentValues.put("release_date", media.getReleaseDate());
        contentValues.put("license", media.getLicense());
        contentValues.put("thumb_url_standard_res", media.getThumbnailStandardUrl());
        contentValues.put("thumb_url_max_res", media.getThumbnailMaxResUrl());
        contentValues.put("thumb_url_high_res", media.getThumbnailHighResUrl());
        contentValues.put("thumb_url_med_res", media.getThumbnailMediumResUrl());
        contentValues.put("thumb_url_low_res", media.getThumbnailLowResUrl());
        contentValues.put("uploader_web_id", media.getUploaderWebId());
        contentValues.put("uploader_name", media.getUploaderName());
        contentValues.put("uploader_url", media.getUploaderUrl());
        contentValues.put("uploader_followers_count", media.getUploaderFollowersCount());
        contentValues.put("uploader_followers_count_string", media.getUploaderFollowersCountString());
        contentValues.put("creator_name", media.getCreatorName());
        contentValues.put("comments_count", media.getCommentsCount());
        contentValues.put("comments_count_string", media.getCommentsCountString());
        return contentValues;
    }

    /**
     * format_info_id is included, which is why updateFormatInfo strips it before updating. Flags
     * are stored as 1 or 0. media_id, format_tag and file_extension are the columns the null
     * checks and hasMp3Tasks filter on.
     */
    public ContentValues formatInfoValues(FormatInfo formatInfo) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("media_id", formatInfo.getMediaId());
        contentValues.put("format_tag", formatInfo.getTag());
        contentValues.put("quality", formatInfo.getQuality());
        contentValues.put("format_info_id", formatInfo.getFormatInfoId());
        contentValues.put("has_video_stream", formatInfo.getHasVideoStream() ? 1 : 0);
        contentValues.put("video_width", formatInfo.getVideoWidth());
        contentValues.put("video_height", formatInfo.getVideoHeight());
        contentValues.put("video_codec", formatInfo.getVideoCodec());
        contentValues.put("video_codec_extra", formatInfo.getVideoEncodingExtra());
        contentValues.put("video_bitrate", formatInfo.getVideoBitrate());
        contentValues.put("video_frame_rate", formatInfo.getVideoFrameRate());
        contentValues.put("has_audio_stream", formatInfo.getHasAudioStream() ? 1 : 0);
        contentValues.put("audio_codec", formatInfo.getAudioCodec());
        contentValues.put("audio_encoding_extra", formatInfo.getAudioEncodingExtra());
        contentValues.put("audio_bitrate", formatInfo.getAudioBitrate());
        contentValues.put("has_image_stream", formatInfo.getHasImageStream() ? 1 : 0);
        contentValues.put("image_width", formatInfo.getImageWidth());
        contentValues.put("image_height", formatInfo.getImageHeight());
        contentValues.put("has_subtitle_stream", formatInfo.getHasSubtitleStream() ? 1 : 0);
        contentValues.put("subtitle_language_code", formatInfo.getSubtitleLanguageCode());
        contentValues.put("container_format", formatInfo.getContainerFormat());
        contentValues.put("container_format_extra", formatInfo.getContainerFormatExtra());
        contentValues.put("total_bitrate", formatInfo.getTotalBitrate());
        contentValues.put("file_extension", formatInfo.getExtension());
        contentValues.put("mime_type", formatInfo.getMimeType());
        contentValues.put("language_code", formatInfo.getLanguageCode());
        contentValues.put("language_label", formatInfo.getLanguageLabel());
        return contentValues;
    }

    /**
     * Enums are stored by name(), and a missing last error is stored as NULL instead of throwing
     * on name().
     */
    public ContentValues preferredDownloadValues(PreferredDownload preferredDownload) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("preferred_download_id", preferredDownload.getPreferredDownloadId());
        contentValues.put("media_id", preferredDownload.getMedia().getMediaId());
        contentValues.put("preferred_type", preferredDownload.getPreferredType().name());
        contentValues.put("user_res_fallback_logic", preferredDownload.isUseResolutionFallbackLogic() ? 1 : 0);
        contentValues.put("download_location", preferredDownload.getDownloadLocation());
        contentValues.put("max_chunks_count", preferredDownload.getMaxChunksCount());
        contentValues.put("last_preferred_error", preferredDownload.getLastPreferredError() == null ? null : preferredDownload.getLastPreferredError().name());
        return contentValues;
    }

    /**
     * The chunk arrays are flattened into single text columns by AppUtils.joinLongArray. A null
     * last error is kept as NULL.
     */
    public ContentValues generalDownloadValues(GeneralDownload generalDownload) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("general_download_id", generalDownload.getGeneralDownloadId());
        contentValues.put("fast_downloader_task_id", generalDownload.getFastDownloaderTaskId());
        contentValues.put("download_link", generalDownload.getDownloadLink());
        contentValues.put("file_name", generalDownload.getFileName());
        contentValues.put("file_extension", generalDownload.getFileExtension());
        contentValues.put("download_location", generalDownload.getDownloadLocation());
        contentValues.put("resumable", generalDownload.isResumable() ? 1 : 0);
        contentValues.put("size", generalDownload.getSize());
        contentValues.put("chunks_sizes", AppUtils.joinLongArray(generalDownload.getChunksSizes(), ""));
        contentValues.put("chunks_current_lengths", AppUtils.joinLongArray(generalDownload.getChunksCurrentLengths(), ""));
        contentValues.put("uptime", generalDownload.getUpTime());
        contentValues.put("thumb_url", generalDownload.getThumbUrl());
        contentValues.put("max_chunks_counts", generalDownload.getMaxChunksCount());
        contentValues.put("last_general_download_error", generalDownload.getLastGeneralDownloadError() == null ? null : generalDownload.getLastGeneralDownloadError().name());
        return contentValues;
    }

    /**
     * ie_info_id and subtitle_id are left out when absent, so those columns stay NULL. loadTasks
     * treats a NULL there as no IEInfo or no subtitle, and hasNullIeInfoHackedDownloads looks for
     * it.
     */
    public ContentValues hackedDownloadValues(HackedDownload hackedDownload) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("hacked_download_id", hackedDownload.getHackedDownloadId());
        contentValues.put("media_id", hackedDownload.getMedia().getMediaId());
        contentValues.put("format_info_id", hackedDownload.getFormatInfo().getFormatInfoId());
        if (hackedDownload.getIeInfo() != null)
            contentValues.put("ie_info_id", hackedDownload.getIeInfo().getId());
        if (hackedDownload.getSubtitle() != null)
            contentValues.put("subtitle_id", hackedDownload.getSubtitle().getSubtitleId());
        contentValues.put("fast_downloader_task_id", hackedDownload.getFastDownloaderTaskId());
        contentValues.put("file_name", hackedDownload.getFileName());
        contentValues.put("download_location", hackedDownload.getDownloadLocation());
        contentValues.put("resumable", hackedDownload.isResumable() ? 1 : 0);
        contentValues.put("chunks_sizes", AppUtils.joinLongArray(hackedDownload.getChunksSizes(), ""));
        contentValues.put("chunks_current_lengths", AppUtils.joinLongArray(hackedDownload.getChunksCurrentLengths(), ""));
        contentValues.put("uptime", hackedDownload.getUpTime());
        contentValues.put("max_chunks_counts", hackedDownload.getMaxChunksCount());
        contentValues.put("last_simple_hacked_error", hackedDownload.getLastSimpleHackedError() == null ? null : hackedDownload.getLastSimpleHackedError().name());
        contentValues.put("directly_converted", hackedDownload.isDirectlyConverted() ? 1 : 0);
        contentValues.put("download_link", hackedDownload.getDownloadLink());
        contentValues.put("download_link_expirable", hackedDownload.isDownloadLinkExpirable() ? 1 : 0);
        contentValues.put("size", hackedDownload.getSize());
        return contentValues;
    }

    /**
     * Links the conversion to its source download through hacked_download_id. loadTasks follows
     * this column from ConversionTasks into HackedDownloads.
     */
    public ContentValues conversionTaskValues(ConversionTask conversionTask) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("conversion_id", conversionTask.getConversionId());
        contentValues.put("hacked_download_id", conversionTask.getDownloadToConvert().getHackedDownloadId());
        contentValues.put("convert_to", conversionTask.getConvertTo().name());
        contentValues.put("output_bitrate", conversionTask.getOutputBitrate());
        contentValues.put("output_quality", conversionTask.getOutputQuality());
        contentValues.put("last_conversion_error", conversionTask.getLastConversionError() == null ? null : conversionTask.getLastConversionError().name());
        return contentValues;
    }

    /**
     * hacked_download_id here is the link loadTasks follows from HlsTasks to the download.
     */
    public ContentValues hlsTaskValues(HlsTask hlsTask) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("hls_task_id", hlsTask.getTaskId());
        contentValues.put("hacked_download_id", hlsTask.getDownload().getHackedDownloadId());
        contentValues.put("last_error", hlsTask.getLastError() == null ? null : hlsTask.getLastError().name());
        return contentValues;
    }

    /**
     * Stores both download ids with their roles. loadTasks fetches both rows together and uses
     * these two ids to tell the video row from the audio row.
     */
    public ContentValues muxingTaskValues(MuxingTask muxingTask) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("muxing_id", muxingTask.getMuxingId());
        contentValues.put("video_hacked_download_id", muxingTask.getVideoToMux().getHackedDownloadId());
        contentValues.put("audio_hacked_download_id", muxingTask.getAudioToMux().getHackedDownloadId());
        contentValues.put("last_muxing_error", muxingTask.getLastMuxingError() == null ? null : muxingTask.getLastMuxingError().name());
        return contentValues;
    }

    /**
     * Fills exactly one of the six id columns, chosen by type, and leaves the rest NULL. loadTasks
     * and deleteTask read the same column per type, and hasMp3Tasks matches only rows where
     * hacked_download_id is set, which here means SIMPLE_HACKED_DOWNLOAD.
     */
    public ContentValues taskValues(VideoderTask task) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("videoder_task_id", task.getVideoderTaskId());
        contentValues.put("type", task.getType().name());
        contentValues.put("major_change_timestamp", task.getMajorChangeTimeStamp());
        switch (task.getType()) {
            case PREFERRED_HACKED_DOWNLOAD:
                contentValues.put("preferred_download_id", task.getPreferredDownload().getPreferredDownloadId());
                break;
            case SIMPLE_HACKED_DOWNLOAD:
                contentValues.put("hacked_download_id", task.getSimpleHackedDownload().getHackedDownloadId());
                break;
            case HACKED_DOWNLOAD_CONVERT_TO_AUDIO:
                contentValues.put("conversion_id", task.getConversionTask().getConversionId());
                break;
            case HLS_TASK:
                contentValues.put("hls_task_id", task.getHlsTask().getTaskId());
                break;
            case HACKED_DOWNLOAD_MUX:
                contentValues.put("muxing_id", task.getMuxingTask().getMuxingId());
                break;
            case GENERAL_DOWNLOAD:
                contentValues.put("general_download_id", task.getGeneralDownload().getGeneralDownloadId());
                break;
        }
        return contentValues;
    }

}
