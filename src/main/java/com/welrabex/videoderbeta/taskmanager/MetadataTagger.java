package com.welrabex.videoderbeta.taskmanager;

import android.content.Context;
import android.graphics.Bitmap;

import com.welrabex.videoderbeta.main.AppPreferences;
import com.welrabex.videoderbeta.metadataeditor.task_runner.MetadataSetTask;
import com.welrabex.videoderbeta.taskmanager.ffmpeg.FfmpegHelper;
import com.welrabex.videoderbeta.taskmanager.model.VideoderTask;
import com.welrabex.videoderbeta.utils.VideoderUtils;
import com.synovel.task.metadata.Metadata;
import com.crashlytics.android.Crashlytics;

import android_file.io.LocalFile;

import minelio.norderia.com.internal.model.Media;
import minelio.norderia.com.internal.AppUtils.StringUtils;

import org.json.JSONObject;

/**
 * Writes cover, title, artist and album tags into a finished download, as chosen in the auto-tag
 * preferences.
 */
public class MetadataTagger {

    private final VideoderTask task;

    public MetadataTagger(VideoderTask task) {
        this.task = task;
    }

    /**
     * Every failure is caught and logged, so tagging never throws to the caller. Nothing is
     * written unless at least one option is on.
     */
    public void applyMetadata(Context context) {
        try {
            if (task.getType().equals(VideoderTask.TaskType.SIMPLE_HACKED_DOWNLOAD) && (task.getSimpleHackedDownload().getFormatInfo().getExtension().equals("m4a")
                    || task.getSimpleHackedDownload().getFormatInfo().getExtension().equals("mp3"))) {
                JSONObject jsonObject = AppPreferences.getAutoTagOptions();
                // A missing key counts as off.
                boolean usingCover = jsonObject.optBoolean("cover", false);
                boolean usingTitle = jsonObject.optBoolean("title", false);
                boolean usingArtist = jsonObject.optBoolean("artist", false);
                boolean usingAlbum = jsonObject.optBoolean("album", false);
                if (usingCover || usingTitle || usingArtist || usingAlbum) {
                    LocalFile localFile = task.getSimpleHackedDownload().getOutputFile();
                    // only files up to 70 MB are tagged
                    if (localFile.length() <= 70 * 1024 * 1024) {
                        Media media = task.getSimpleHackedDownload().getMedia();
                        // A user-edited title wins. If the title still equals the default title,
                        // the media title is used instead.
                        String titleName = !task.getSimpleHackedDownload().getFileName().equals(task.getSimpleHackedDownload().buildDefaultName()) ?
                                task.getSimpleHackedDownload().getFileName() : media.getTitle();
                        // Falls back to the uploader when the artist is blank or invalid.
                        String artistName = !StringUtils.isBlankOrInvalid(new String[]{media.getArtist()}) ? media.getArtist() : media.getUploader();
                        Bitmap bitmap = null;
                        if (usingCover) {
                            // A failed cover load is logged and leaves bitmap null, so tagging
                            // goes on without a cover.
                            try {
                                String coverUrl = media.getThumbnailUrl();
                                if (!StringUtils.isBlankOrInvalid(new String[]{coverUrl})) {
                                    bitmap = com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImageSync(coverUrl);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Crashlytics.logException(e);
                            }
                        }
                        Metadata.Builder builder = new Metadata.Builder(localFile);
                        if (usingCover && bitmap != null) {
                            builder.setCover(bitmap);
                        }
                        if (usingAlbum) {
                            builder.setAlbum(artistName);
                        }
                        if (usingTitle) {
                            builder.setTitle(titleName);
                        }
                        if (usingArtist) {
                            builder.setArtist(artistName);
                        }
                        Metadata metadata = builder.build();
                        new MetadataSetTask(context, metadata, false,
                                FfmpegHelper.getFfmpegDir(context), VideoderUtils.createConverterEventListener()).start();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }
}
