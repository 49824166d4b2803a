/*
 * Defines and migrates the SQLite schema behind the task manager. The tables hold media metadata,
 * stream formats, subtitles, info-source rows and several kinds of task: downloads, conversions,
 * HLS, muxing and the VideoderTasks rows that link to them by text ids. One shared helper is built
 * by init and returned by getInstance, so init must run first or getInstance throws. onConfigure
 * turns on foreign-key checks on each connection before onCreate builds version 7 from nothing, or
 * before onUpgrade moves an older file straight to version 7. reset closes that helper and builds
 * a new one.
 */
package com.welrabex.videoderbeta.taskmanager.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.crashlytics.android.Crashlytics;

/**
 * The file name and version 7 given to the super constructor decide the path taken:
 * SQLiteOpenHelper opens the file lazily on the first getReadableDatabase or getWritableDatabase
 * call, then runs onCreate if the file is new or onUpgrade if its stored version is lower.
 */
public class VideoderTaskDatabaseHelper extends SQLiteOpenHelper{

    String tag="VideoderTaskDatabase";

    //*************************** Singleton Code
    //Singleton code
    private final Context context;
    /**
     * Shared by every caller in the process. It stays null until init runs, and reset sets it back
     * to null before building a replacement.
     */
    private static VideoderTaskDatabaseHelper instance=null;

    /**
     * Creates nothing itself. With no prior init, or after a reset that failed, it throws
     * IllegalStateException instead of returning null.
     */
    public static synchronized VideoderTaskDatabaseHelper getInstance(){
        if(instance==null) throw  new IllegalStateException("getInstance on VideoderTaskDatabaseHelper cant be called without calling init");
        return instance;
    }

    /**
     * Does nothing once an instance exists, so a second call with another Context keeps the helper
     * and Context from the first call. Only reset replaces them.
     */
    public static void init(Context context){
        if(instance==null) instance=new VideoderTaskDatabaseHelper(context);
    }

    /**
     * Closes the current instance and initializes a new one.
     */
    public static void reset(Context context){
        // The old helper is closed before init runs, so its open connection is released before a
        // new helper is made for the same file. If close or init throws, the error is logged and
        // reported to Crashlytics and instance is left null, so getInstance throws until init is
        // called again.
        try {
            if (instance!=null)instance.close();
            instance=null;
            init(context);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
            instance = null;
        }
    }

    /**
     * Private so that instances come only from init. The null factory gives the default cursors.
     * Raising the version number calls onUpgrade, whose branches only match a target of 7.
     */
    private VideoderTaskDatabaseHelper(Context context){
        super(context,"videoder_task.db",null,7);
        this.context=context;
    }


    /**
     * Runs once, when the database file does not exist yet, and creates the full version-7 layout
     * directly, so none of the onUpgrade branches run for it. Each table's text id has UNIQUE ...
     * ON CONFLICT REPLACE: inserting a row whose id already exists removes the old row and stores
     * the new one, which gets a new _id.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        createIEInfosTable(db);
        // One row per media_id. Counts are kept twice, as an INTEGER and as a TEXT *_string
        // column. Only media_id, web_id, web_page_url and title are required.
        db.execSQL("CREATE TABLE Medias (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                +"media_id TEXT NOT NULL,"
                +"web_id TEXT NOT NULL,"
                +"web_page_url TEXT NOT NULL,"
                +"title TEXT NOT NULL,"
                +"description TEXT,"
                +"duration INTEGER,"
                +"view_count INTEGER,"
                +"view_count_string TEXT,"
                +"like_count INTEGER,"
                +"like_count_string TEXT,"
                +"dislike_count INTEGER,"
                +"dislike_count_string TEXT,"
                +"repost_count INTEGER,"
                +"repost_count_string TEXT,"
                +"average_rating REAL,"
                +"rating_scale INTEGER,"
                +"age_limit INTEGER,"
                +"tags TEXT,"
                +"categories TEXT,"
                +"release_date TEXT,"
                +"license TEXT,"
                +"thumb_url_low_res TEXT,"
                +"thumb_url_med_res TEXT,"
                +"thumb_url_high_res TEXT,"
                +"thumb_url_standard_res TEXT,"
                +"thumb_url_max_res TEXT,"
                +"uploader_web_id TEXT,"
                +"uploader_name TEXT,"
                +"uploader_url TEXT,"
                +"uploader_followers_count INTEGER,"
                +"uploader_followers_count_string TEXT,"
                +"creator_name TEXT,"
                +"comments_count INTEGER,"
                +"comments_count_string TEXT,"
                +"UNIQUE (media_id) ON CONFLICT REPLACE"
                +");"
        );

        // One row per format_info_id. media_id here is nullable and has no foreign key, so a
        // format row can be saved before or without its Medias row. The has_*_stream columns are
        // INTEGER flags. file_extension is the only required column besides the id.
        db.execSQL("CREATE TABLE FormatInfos ("
                +"_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                +"format_info_id TEXT NOT NULL,"
                +"format_tag TEXT,"
                +"quality TEXT,"
                +"media_id TEXT,"

                +"has_video_stream INTEGER,"
                +"video_width INTEGER,"
                +"video_height INTEGER,"
                +"video_codec TEXT,"
                +"video_codec_extra TEXT,"
                +"video_bitrate INTEGER,"
                +"video_frame_rate INTEGER,"

                +"has_audio_stream INTEGER,"
                +"audio_codec TEXT,"
                +"audio_encoding_extra TEXT,"
                +"audio_bitrate INTEGER,"

                +"has_image_stream INTEGER,"
                +"image_width INTEGER,"
                +"image_height INTEGER,"

                +"has_subtitle_stream INTEGER,"
                +"subtitle_language_code TEXT,"

                +"container_format TEXT,"
                +"container_format_extra TEXT,"

                +"total_bitrate INTEGER,"

                +"file_extension TEXT NOT NULL,"
                +"mime_type TEXT,"

                + "language_code TEXT," +
                "language_label TEXT,"

                +"UNIQUE (format_info_id) ON CONFLICT REPLACE"
                +");"
        );

        // Built through the same helper that the upgrade branches call, so new and upgraded
        // databases get the same Subtitles definition.
        createSubtitlesTable(db);

        // This table has no foreign keys, so its rows stand alone. resumable reads 0 when an
        // insert leaves it out. Chunk sizes and lengths are stored as single TEXT values, not as
        // child rows.
        db.execSQL("CREATE TABLE GeneralDownloads ("
                +"_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                +"general_download_id TEXT NOT NULL,"
                +"fast_downloader_task_id TEXT,"
                +"download_link TEXT NOT NULL,"
                +"file_name TEXT NOT NULL,"
                +"file_extension TEXT NOT NULL,"
                +"download_location TEXT NOT NULL,"

                +"resumable INTEGER DEFAULT 0,"
                +"size INTEGER,"
                +"chunks_sizes TEXT,"
                +"chunks_current_lengths TEXT,"
                +"uptime INTEGER,"
                +"max_chunks_counts INTEGER,"

                +"thumb_url TEXT,"
                +"last_general_download_error TEXT,"

                +"UNIQUE (general_download_id) ON CONFLICT REPLACE"
                +");"
        );

        // With foreign keys enforced, inserting a row whose media_id has no matching Medias row
        // fails. This works as a reference because Medias.media_id is UNIQUE.
        db.execSQL("CREATE TABLE PreferredDownloads ("
                +"_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                +"preferred_download_id TEXT NOT NULL,"
                +"media_id TEXT NOT NULL,"
                +"preferred_type TEXT NOT NULL,"
                +"user_res_fallback_logic INTEGER,"
                +"download_location TEXT,"

                +"max_chunks_count INTEGER,"

                +"last_preferred_error TEXT,"
                +"UNIQUE (preferred_download_id) ON CONFLICT REPLACE,"
                +"FOREIGN KEY(media_id) REFERENCES Medias(media_id)"
                +");"
        );
        // media_id and format_info_id must be present and must match existing Medias and
        // FormatInfos rows. ie_info_id and subtitle_id may be NULL, and SQLite skips the
        // foreign-key check for NULL values. download_link_expirable reads 1 when an insert leaves
        // it out.
        db.execSQL("CREATE TABLE HackedDownloads ("
                +"_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "hacked_download_id TEXT NOT NULL," +
                "media_id TEXT NOT NULL," +
                "format_info_id TEXT NOT NULL,"
                + "ie_info_id TEXT,"
                + "subtitle_id TEXT,"
                +"fast_downloader_task_id TEXT,"
                +"file_name TEXT NOT NULL,"

                +"download_link TEXT,"
                +"download_link_expirable INTEGER DEFAULT 1,"

                +"size INTEGER,"
                +"download_location TEXT NOT NULL,"

                +"resumable INTEGER DEFAULT 0,"
                +"chunks_sizes TEXT,"
                +"chunks_current_lengths TEXT,"

                +"uptime INTEGER,"
                +"max_chunks_counts INTEGER,"

                +"last_simple_hacked_error TEXT,"
                +"directly_converted INTEGER,"
                +"UNIQUE (hacked_download_id) ON CONFLICT REPLACE,"
                + "FOREIGN KEY(format_info_id) REFERENCES FormatInfos(format_info_id),"
                + "FOREIGN KEY(subtitle_id) REFERENCES Subtitles(subtitle_id),"
                + "FOREIGN KEY(ie_info_id) REFERENCES IEInfos(ie_info_id),"
                +"FOREIGN KEY(media_id) REFERENCES Medias(media_id)"
                +");"
        );

        // Each conversion points to exactly one HackedDownloads row, which must already exist when
        // the conversion row is inserted.
        db.execSQL("CREATE TABLE ConversionTasks ("
                +"_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                +"conversion_id TEXT NOT NULL,"
                +"hacked_download_id TEXT NOT NULL,"
                +"convert_to TEXT NOT NULL,"
                +"output_bitrate INTEGER,"
                +"output_quality REAL,"
                +"last_conversion_error TEXT,"
                +"direct_convert INTEGER,"
                +"UNIQUE (conversion_id) ON CONFLICT REPLACE,"
                +"FOREIGN KEY(hacked_download_id) REFERENCES HackedDownloads(hacked_download_id)"
                +");"
        );

        // Shared with the upgrade branches for versions 1, 2 and 3.
        createHlsTasksTable(db);

        // Both the video and the audio download id are required, and each must match an existing
        // HackedDownloads row, so the two source downloads are saved before the muxing task.
        db.execSQL("CREATE TABLE MuxingTasks ("
                +"_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                +"muxing_id TEXT NOT NULL,"

                +"video_hacked_download_id TEXT NOT NULL,"
                +"audio_hacked_download_id TEXT NOT NULL,"

                +"last_muxing_error TEXT,"

                +"UNIQUE (muxing_id) ON CONFLICT REPLACE,"
                +"FOREIGN KEY(video_hacked_download_id) REFERENCES HackedDownloads(hacked_download_id),"
                +"FOREIGN KEY(audio_hacked_download_id) REFERENCES HackedDownloads(hacked_download_id)"
                +");"
        );

        // A top-level task row: a required type, a timestamp and six nullable ids, each checked
        // against its own task table only when it is not NULL. As in the other tables, re-saving a
        // videoder_task_id replaces the earlier row.
        db.execSQL("CREATE TABLE VideoderTasks ("
                +"_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                +"videoder_task_id TEXT NOT NULL,"
                + "type TEXT NOT NULL," +
                "major_change_timestamp INTEGER,"
                + "general_download_id TEXT," +
                "hacked_download_id TEXT,"
                + "preferred_download_id TEXT," +
                "conversion_id TEXT,"
                + "hls_task_id TEXT," +
                "muxing_id TEXT,"
                + "UNIQUE (videoder_task_id) ON CONFLICT REPLACE," +
                "FOREIGN KEY(general_download_id) REFERENCES GeneralDownloads(general_download_id)," +
                "FOREIGN KEY(hacked_download_id) REFERENCES HackedDownloads(hacked_download_id)," +
                "FOREIGN KEY(preferred_download_id) REFERENCES PreferredDownloads(preferred_download_id)," +
                "FOREIGN KEY(conversion_id) REFERENCES ConversionTasks(conversion_id)," +
                "FOREIGN KEY(hls_task_id) REFERENCES HlsTasks(hls_task_id)," +
                "FOREIGN KEY(muxing_id) REFERENCES MuxingTasks(muxing_id)" +
                ");"
        );

    }

    /**
     * Called by onCreate and by the upgrade branches for versions 1, 2 and 3, which had no
     * HlsTasks table.
     */
    private void createHlsTasksTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE HlsTasks ("
                +"_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                +"hls_task_id TEXT NOT NULL,"
                +"hacked_download_id TEXT NOT NULL,"

                +"last_error TEXT,"

                +"UNIQUE (hls_task_id) ON CONFLICT REPLACE,"
                +"FOREIGN KEY(hacked_download_id) REFERENCES HackedDownloads(hacked_download_id)"
                +");"
        );
    }

    /**
     * Called by onCreate and by the upgrade branches for versions 1 and 2. The version-3 branch
     * does not create it.
     */
    private void createIEInfosTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IEInfos ("
                +"_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                +"ie_info_id TEXT NOT NULL,"
                +"name TEXT,"
                +"icon_url TEXT,"
                +"fav_icon_url TEXT,"
                +"UNIQUE (ie_info_id) ON CONFLICT REPLACE"
                +");"
        );
    }

    /**
     * Called by onCreate and by the upgrade branches for versions 1 to 4. The branches for 5 and 6
     * do not create it.
     */
    private void createSubtitlesTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE Subtitles ("
                +"_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                +"subtitle_id TEXT NOT NULL,"
                +"media_id TEXT NOT NULL,"
                +"language_code TEXT NOT NULL,"
                +"kind TEXT,"
                +"auto_generated INTEGER DEFAULT 0,"
                + "label TEXT," +
                "extension TEXT NOT NULL,"
                +"UNIQUE (subtitle_id) ON CONFLICT REPLACE"
                +");"
        );
    }

    /**
     * Exactly one branch can match a given (oldVersion, newVersion) pair, and it does every step
     * for that pair at once; versions are not stepped one by one. For a pair with no branch, such
     * as a target other than 7, nothing runs here, yet SQLiteOpenHelper still records the new
     * version. Columns added by ALTER go at the end of each table, so their positions differ from
     * a freshly created database. Read columns by name, not by index.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each older schema version is migrated directly to version 7
        if (newVersion == 7 && oldVersion == 1){
            // For version 1: the three missing tables are created first, then columns are added to
            // FormatInfos, HackedDownloads, GeneralDownloads, VideoderTasks and Medias.
            createIEInfosTable(db);
            createHlsTasksTable(db);
            createSubtitlesTable(db);

            // Of all the branches, only the version-1 branch adds FormatInfos.media_id.
            db.execSQL("ALTER TABLE FormatInfos ADD COLUMN media_id TEXT DEFAULT NULL");

            db.execSQL("ALTER TABLE FormatInfos ADD COLUMN format_tag TEXT DEFAULT NULL");
            db.execSQL("ALTER TABLE FormatInfos ADD COLUMN quality TEXT DEFAULT NULL");
            db.execSQL("ALTER TABLE FormatInfos ADD COLUMN has_image_stream INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE FormatInfos ADD COLUMN image_width INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE FormatInfos ADD COLUMN image_height INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE FormatInfos ADD COLUMN has_subtitle_stream INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE FormatInfos ADD COLUMN subtitle_language_code TEXT DEFAULT NULL");
            // Added with no default, so rows that already exist read NULL here.
            db.execSQL("ALTER TABLE FormatInfos ADD COLUMN mime_type TEXT");
            db.execSQL("ALTER TABLE FormatInfos ADD COLUMN language_code TEXT DEFAULT NULL");
            db.execSQL("ALTER TABLE FormatInfos ADD COLUMN language_label TEXT DEFAULT NULL");

            // Rows that already exist read 1, the same value a new insert gets when it leaves the
            // column out.
            db.execSQL("ALTER TABLE HackedDownloads ADD COLUMN download_link_expirable INTEGER DEFAULT 1");
            // Foreign keys are already enabled by onConfigure. With them on, SQLite rejects ADD
            // COLUMN for a column that has a REFERENCES clause and a non-NULL default, so the
            // default here has to be NULL.
            db.execSQL("ALTER TABLE HackedDownloads ADD COLUMN ie_info_id TEXT DEFAULT NULL REFERENCES IEInfos(ie_info_id)");
            db.execSQL("ALTER TABLE HackedDownloads ADD COLUMN subtitle_id TEXT DEFAULT NULL REFERENCES Subtitles(subtitle_id)");

            db.execSQL("ALTER TABLE GeneralDownloads ADD COLUMN thumb_url TEXT DEFAULT NULL");

            db.execSQL("ALTER TABLE VideoderTasks ADD COLUMN hls_task_id TEXT DEFAULT NULL REFERENCES HlsTasks(hls_task_id)");

            db.execSQL("ALTER TABLE Medias ADD COLUMN view_count_string TEXT DEFAULT NULL");
            db.execSQL("ALTER TABLE Medias ADD COLUMN like_count_string TEXT DEFAULT NULL");
            db.execSQL("ALTER TABLE Medias ADD COLUMN dislike_count_string TEXT DEFAULT NULL");
            db.execSQL("ALTER TABLE Medias ADD COLUMN repost_count_string TEXT DEFAULT NULL");
            // In a fresh database this column has no default, so existing upgraded rows read 0
            // where a fresh insert without a value reads NULL. The same holds for comments_count.
            db.execSQL("ALTER TABLE Medias ADD COLUMN uploader_followers_count INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE Medias ADD COLUMN uploader_followers_count_string TEXT DEFAULT NULL");
            db.execSQL("ALTER TABLE Medias ADD COLUMN comments_count INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE Medias ADD COLUMN comments_count_string TEXT DEFAULT NULL");
        }else if (newVersion == 7 && oldVersion == 2){
            createIEInfosTable(db);
            createHlsTasksTable(db);
            createSubtitlesTable(db);

            db.execSQL("ALTER TABLE FormatInfos ADD COLUMN format_tag TEXT DEFAULT NULL");
            db.execSQL("ALTER TABLE FormatInfos ADD COLUMN quality TEXT DEFAULT NULL");
            db.execSQL("ALTER TABLE FormatInfos ADD COLUMN has_image_stream INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE FormatInfos ADD COLUMN image_width INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE FormatInfos ADD COLUMN image_height INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE FormatInfos ADD COLUMN has_subtitle_stream INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE FormatInfos ADD COLUMN subtitle_language_code TEXT DEFAULT NULL");
            db.execSQL("ALTER TABLE FormatInfos ADD COLUMN mime_type TEXT");
            db.execSQL("ALTER TABLE FormatInfos ADD COLUMN language_code TEXT DEFAULT NULL");
            db.execSQL("ALTER TABLE FormatInfos ADD COLUMN language_label TEXT DEFAULT NULL");

            db.execSQL("ALTER TABLE HackedDownloads ADD COLUMN download_link_expirable INTEGER DEFAULT 1");
            db.execSQL("ALTER TABLE HackedDownloads ADD COLUMN ie_info_id TEXT DEFAULT NULL REFERENCES IEInfos(ie_info_id)");
            db.execSQL("ALTER TABLE HackedDownloads ADD COLUMN subtitle_id TEXT DEFAULT NULL REFERENCES Subtitles(subtitle_id)");

            db.execSQL("ALTER TABLE GeneralDownloads ADD COLUMN thumb_url TEXT DEFAULT NULL");

            db.execSQL("ALTER TABLE VideoderTasks ADD COLUMN hls_task_id TEXT DEFAULT NULL REFERENCES HlsTasks(hls_task_id)");

            db.execSQL("ALTER TABLE Medias ADD COLUMN view_count_string TEXT DEFAULT NULL");
            db.execSQL("ALTER TABLE Medias ADD COLUMN like_count_string TEXT DEFAULT NULL");
            db.execSQL("ALTER TABLE Medias ADD COLUMN dislike_count_string TEXT DEFAULT NULL");
            db.execSQL("ALTER TABLE Medias ADD COLUMN repost_count_string TEXT DEFAULT NULL");
            db.execSQL("ALTER TABLE Medias ADD COLUMN uploader_followers_count INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE Medias ADD COLUMN uploader_followers_count_string TEXT DEFAULT NULL");
            db.execSQL("ALTER TABLE Medias ADD COLUMN comments_count INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE Medias ADD COLUMN comments_count_string TEXT DEFAULT NULL");
        }else if(newVersion==7 && oldVersion==3){
            createHlsTasksTable(db);
            createSubtitlesTable(db);

            db.execSQL("ALTER TABLE FormatInfos ADD COLUMN has_subtitle_stream INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE FormatInfos ADD COLUMN subtitle_language_code TEXT DEFAULT NULL");
            db.execSQL("ALTER TABLE FormatInfos ADD COLUMN mime_type TEXT");
            db.execSQL("ALTER TABLE FormatInfos ADD COLUMN language_code TEXT DEFAULT NULL");
            db.execSQL("ALTER TABLE FormatInfos ADD COLUMN language_label TEXT DEFAULT NULL");

            db.execSQL("ALTER TABLE VideoderTasks ADD COLUMN hls_task_id TEXT DEFAULT NULL REFERENCES HlsTasks(hls_task_id)");

            db.execSQL("ALTER TABLE HackedDownloads ADD COLUMN subtitle_id TEXT DEFAULT NULL REFERENCES Subtitles(subtitle_id)");

            db.execSQL("ALTER TABLE Medias ADD COLUMN view_count_string TEXT DEFAULT NULL");
            db.execSQL("ALTER TABLE Medias ADD COLUMN like_count_string TEXT DEFAULT NULL");
            db.execSQL("ALTER TABLE Medias ADD COLUMN dislike_count_string TEXT DEFAULT NULL");
            db.execSQL("ALTER TABLE Medias ADD COLUMN repost_count_string TEXT DEFAULT NULL");
            db.execSQL("ALTER TABLE Medias ADD COLUMN uploader_followers_count INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE Medias ADD COLUMN uploader_followers_count_string TEXT DEFAULT NULL");
            db.execSQL("ALTER TABLE Medias ADD COLUMN comments_count INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE Medias ADD COLUMN comments_count_string TEXT DEFAULT NULL");
        }else if(newVersion == 7 && oldVersion==4){
            createSubtitlesTable(db);

            db.execSQL("ALTER TABLE HackedDownloads ADD COLUMN subtitle_id TEXT DEFAULT NULL REFERENCES Subtitles(subtitle_id)");

            db.execSQL("ALTER TABLE FormatInfos ADD COLUMN has_subtitle_stream INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE FormatInfos ADD COLUMN subtitle_language_code TEXT DEFAULT NULL");
            db.execSQL("ALTER TABLE FormatInfos ADD COLUMN mime_type TEXT");
            db.execSQL("ALTER TABLE FormatInfos ADD COLUMN language_code TEXT DEFAULT NULL");
            db.execSQL("ALTER TABLE FormatInfos ADD COLUMN language_label TEXT DEFAULT NULL");

            db.execSQL("ALTER TABLE Medias ADD COLUMN view_count_string TEXT DEFAULT NULL");
            db.execSQL("ALTER TABLE Medias ADD COLUMN like_count_string TEXT DEFAULT NULL");
            db.execSQL("ALTER TABLE Medias ADD COLUMN dislike_count_string TEXT DEFAULT NULL");
            db.execSQL("ALTER TABLE Medias ADD COLUMN repost_count_string TEXT DEFAULT NULL");
            db.execSQL("ALTER TABLE Medias ADD COLUMN uploader_followers_count INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE Medias ADD COLUMN uploader_followers_count_string TEXT DEFAULT NULL");
            db.execSQL("ALTER TABLE Medias ADD COLUMN comments_count INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE Medias ADD COLUMN comments_count_string TEXT DEFAULT NULL");
        }else if(newVersion == 7 && oldVersion==5){
            db.execSQL("ALTER TABLE FormatInfos ADD COLUMN has_subtitle_stream INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE FormatInfos ADD COLUMN subtitle_language_code TEXT DEFAULT NULL");
            db.execSQL("ALTER TABLE FormatInfos ADD COLUMN mime_type TEXT");
            db.execSQL("ALTER TABLE FormatInfos ADD COLUMN language_code TEXT DEFAULT NULL");
            db.execSQL("ALTER TABLE FormatInfos ADD COLUMN language_label TEXT DEFAULT NULL");

            db.execSQL("ALTER TABLE Medias ADD COLUMN view_count_string TEXT DEFAULT NULL");
            db.execSQL("ALTER TABLE Medias ADD COLUMN like_count_string TEXT DEFAULT NULL");
            db.execSQL("ALTER TABLE Medias ADD COLUMN dislike_count_string TEXT DEFAULT NULL");
            db.execSQL("ALTER TABLE Medias ADD COLUMN repost_count_string TEXT DEFAULT NULL");
            db.execSQL("ALTER TABLE Medias ADD COLUMN uploader_followers_count INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE Medias ADD COLUMN uploader_followers_count_string TEXT DEFAULT NULL");
            db.execSQL("ALTER TABLE Medias ADD COLUMN comments_count INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE Medias ADD COLUMN comments_count_string TEXT DEFAULT NULL");
        } else if (newVersion == 7 && oldVersion == 6) {
            db.execSQL("ALTER TABLE FormatInfos ADD COLUMN mime_type TEXT");
            db.execSQL("ALTER TABLE FormatInfos ADD COLUMN language_code TEXT DEFAULT NULL");
            db.execSQL("ALTER TABLE FormatInfos ADD COLUMN language_label TEXT DEFAULT NULL");
        }
    }

    /**
     * Runs each time a connection opens and before onCreate, onUpgrade or onOpen. SQLite does not
     * enforce foreign keys unless this is turned on for the connection, so every REFERENCES clause
     * above depends on this call, including the NULL-default rule for the columns onUpgrade adds.
     */
    @Override
    public void onConfigure(SQLiteDatabase db) {
        super.onConfigure(db);
        db.setForeignKeyConstraintsEnabled(true);
    }
}
