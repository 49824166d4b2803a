/*
 * Maps the current row of an Android Cursor to the task-database model objects: media, formats,
 * subtitles, extractor info, downloads and ffmpeg tasks. Each method looks columns up by literal
 * name and reads only the row the cursor already points at; none moves or closes the cursor.
 * Composite objects take their parts as arguments, so a caller reads the Media, FormatInfo,
 * IEInfo, Subtitle or HackedDownload rows first and passes the results in. Integer flag columns
 * count as true only when exactly 1. Error columns hold an enum constant name, or null for no
 * error.
 */
package com.welrabex.videoderbeta.taskmanager.database;

import android.database.Cursor;

import com.welrabex.videoderbeta.taskmanager.model.download.DownloadFormat;
import com.welrabex.videoderbeta.taskmanager.model.download.GeneralDownload;
import com.welrabex.videoderbeta.taskmanager.model.download.HackedDownload;
import com.welrabex.videoderbeta.taskmanager.model.download.IEInfo;
import com.welrabex.videoderbeta.taskmanager.model.download.PreferredDownload;
import com.welrabex.videoderbeta.taskmanager.model.error.ConversionError;
import com.welrabex.videoderbeta.taskmanager.model.error.DownloadError;
import com.welrabex.videoderbeta.taskmanager.model.error.ExtractorError;
import com.welrabex.videoderbeta.taskmanager.model.error.LinkDownloadError;
import com.welrabex.videoderbeta.taskmanager.model.error.MuxingError;
import com.welrabex.videoderbeta.taskmanager.model.ffmpeg.AudioFormat;
import com.welrabex.videoderbeta.taskmanager.model.ffmpeg.ConversionTask;
import com.welrabex.videoderbeta.taskmanager.model.ffmpeg.HlsTask;
import com.welrabex.videoderbeta.taskmanager.model.ffmpeg.MuxingTask;
import com.welrabex.videoderbeta.utils.VideoderUtils;

import minelio.norderia.com.internal.model.FormatInfo;
import minelio.norderia.com.internal.model.Media;
import minelio.norderia.com.internal.model.Subtitle;

public class TaskCursorMapper {

    /**
     * Reads every column before building the Media, so the cursor's projection must contain all of
     * these names. That includes the text forms of the counters stored beside their numeric
     * values. The media_id column becomes the access id, set last, while web_id goes to the
     * constructor.
     */
    public static Media readMedia(Cursor cursor) {
        String accessId = cursor.getString(cursor.getColumnIndex("media_id"));
        String webId = cursor.getString(cursor.getColumnIndex("web_id"));
        String webpageURL = cursor.getString(cursor.getColumnIndex("web_page_url"));
        String title = cursor.getString(cursor.getColumnIndex("title"));
        String description = cursor.getString(cursor.getColumnIndex("description"));
        long duration = cursor.getLong(cursor.getColumnIndex("duration"));
        long viewCount = cursor.getLong(cursor.getColumnIndex("view_count"));
        long likeCount = cursor.getLong(cursor.getColumnIndex("like_count"));
        long dislikeCount = cursor.getLong(cursor.getColumnIndex("dislike_count"));
        long repostCount = cursor.getLong(cursor.getColumnIndex("repost_count"));
        float averageRating = cursor.getFloat(cursor.getColumnIndex("average_rating"));
        int ratingScale = cursor.getInt(cursor.getColumnIndex("rating_scale"));
        int ageLimit = cursor.getInt(cursor.getColumnIndex("age_limit"));
        String tags = cursor.getString(cursor.getColumnIndex("tags"));
        String categories = cursor.getString(cursor.getColumnIndex("categories"));
        String releaseDate = cursor.getString(cursor.getColumnIndex("release_date"));
        String licence = cursor.getString(cursor.getColumnIndex("license"));
        String bestThumbUrl = cursor.getString(cursor.getColumnIndex("thumb_url_max_res"));
        String standardThumbUrl = cursor.getString(cursor.getColumnIndex("thumb_url_standard_res"));
        String highThumbUrl = cursor.getString(cursor.getColumnIndex("thumb_url_high_res"));
        String mediumThumbUrl = cursor.getString(cursor.getColumnIndex("thumb_url_med_res"));
        String lowThumbUrl = cursor.getString(cursor.getColumnIndex("thumb_url_low_res"));
        // The variable names cross over here. uploader_name ends up in setUploaderName and
        // creator_name in setCreatorName, so each column still lands in the setter of the same
        // name; keep that pairing when renaming.
        String creatorId = cursor.getString(cursor.getColumnIndex("uploader_web_id"));
        String creatorName = cursor.getString(cursor.getColumnIndex("uploader_name"));
        String creatorUrl = cursor.getString(cursor.getColumnIndex("uploader_url"));
        String uploaderName = cursor.getString(cursor.getColumnIndex("creator_name"));
        String viewCountString = cursor.getString(cursor.getColumnIndex("view_count_string"));
        String likeCountString = cursor.getString(cursor.getColumnIndex("like_count_string"));
        String dislikeCountString = cursor.getString(cursor.getColumnIndex("dislike_count_string"));
        String repostCountString = cursor.getString(cursor.getColumnIndex("repost_count_string"));
        long creatorFollowersCount = cursor.getLong(cursor.getColumnIndex("uploader_followers_count"));
        String creatorFollowersString = cursor.getString(cursor.getColumnIndex("uploader_followers_count_string"));
        long commentsCount = cursor.getLong(cursor.getColumnIndex("comments_count"));
        String commentsCountString = cursor.getString(cursor.getColumnIndex("comments_count_string"));
        // The third constructor argument is a fixed literal, not a column value. Only webId,
        // webpageURL and title come from the row here; the rest go through the setters below.
        Media media = new Media(webId, webpageURL, "unknwon", title);
        media.setDescription(description);
        media.setDuration(duration);
        media.setViewCount(viewCount);
        media.setLikeCount(likeCount);
        media.setDislikeCount(dislikeCount);
        media.setRepostCount(repostCount);
        media.setAverageRating(averageRating);
        media.setRatingScale(ratingScale);
        media.setAgeLimit(ageLimit);
        media.setTags(tags);
        media.setCategories(categories);
        media.setReleaseDate(releaseDate);
        media.setLicense(licence);
        media.setThumbnailMaxResUrl(bestThumbUrl);
        media.setThumbnailStandardUrl(standardThumbUrl);
        media.setThumbnailHighResUrl(highThumbUrl);
        media.setThumbnailMediumResUrl(mediumThumbUrl);
        media.setThumbnailLowResUrl(lowThumbUrl);
        media.setUploaderWebId(creatorId);
        media.setUploaderName(creatorName);
        media.setUploaderUrl(creatorUrl);
        media.setCreatorName(uploaderName);
        media.setViewCountString(viewCountString);
        media.setLikeCountString(likeCountString);
        media.setDislikeCountString(dislikeCountString);
        media.setRepostCountString(repostCountString);
        media.setUploaderFollowersCount(creatorFollowersCount);
        media.setUploaderFollowersCountString(creatorFollowersString);
        media.setCommentsCount(commentsCount);
        media.setCommentsCountString(commentsCountString);
        media.setAccessId(accessId);
        return media;
    }

    /**
     * Builds a GeneralDownload from its own row only; no related rows are needed. The constructor
     * takes link, name, extension, location, chunk limit, thumbnail and error. The remaining
     * fields and the id go through setters.
     */
    public static GeneralDownload readGeneralDownload(Cursor cursor) {
        String accessId = cursor.getString(cursor.getColumnIndex("general_download_id"));
        String fastDownloaderTaskId = cursor.getString(cursor.getColumnIndex("fast_downloader_task_id"));
        String downloadLink = cursor.getString(cursor.getColumnIndex("download_link"));
        String fileName = cursor.getString(cursor.getColumnIndex("file_name"));
        String fileExtension = cursor.getString(cursor.getColumnIndex("file_extension"));
        String downloadLocation = cursor.getString(cursor.getColumnIndex("download_location"));
        String thumbUrl = cursor.getString(cursor.getColumnIndex("thumb_url"));
        // Only the value 1 counts as resumable: 1 gives true, while 0 or any other number gives
        // false.
        boolean resumable = cursor.getInt(cursor.getColumnIndex("resumable")) == 1;
        long size = cursor.getLong(cursor.getColumnIndex("size"));
        // chunks_sizes and chunks_current_lengths are stored as text and turned into long arrays
        // by VideoderUtils.splitToLongArray with a comma separator.
        long[] chunkSizesLong = VideoderUtils.splitToLongArray(cursor.getString(cursor.getColumnIndex("chunks_sizes")), ",");
        long[] chunkCurrentSizesLong = VideoderUtils.splitToLongArray(
                cursor.getString(cursor.getColumnIndex("chunks_current_lengths")), ",");
        long uptime = cursor.getLong(cursor.getColumnIndex("uptime"));
        // The column is named max_chunks_counts here, unlike max_chunks_count in the
        // preferred-download row.
        int maxChunks = cursor.getInt(cursor.getColumnIndex("max_chunks_counts"));
        String lastError = cursor.getString(cursor.getColumnIndex("last_general_download_error"));
        DownloadError downloadError = null;
        // A null column leaves the error null. Otherwise the text must exactly match a
        // DownloadError constant name, since Enum.valueOf throws IllegalArgumentException for
        // anything else.
        if (lastError != null)
            downloadError = DownloadError.valueOf(lastError);
        GeneralDownload generalDownload = new GeneralDownload(downloadLink, fileName, fileExtension, downloadLocation,
                maxChunks, thumbUrl, downloadError);
        generalDownload.setFastDownloaderTaskId(fastDownloaderTaskId);
        generalDownload.setResumable(resumable);
        generalDownload.setSize(size);
        generalDownload.setChunksSizes(chunkSizesLong);
        generalDownload.setChunksCurrentLengths(chunkCurrentSizesLong);
        generalDownload.setUpTime(uptime);
        generalDownload.setGeneralDownloadId(accessId);
        return generalDownload;
    }

    /**
     * Needs its related Media, FormatInfo, IEInfo and Subtitle already read, since they go
     * straight into the constructor. The row itself supplies the link, file, chunk and error
     * fields. Unlike readGeneralDownload, size is passed to the constructor instead of being set
     * afterwards, and the fifth argument is the literal null.
     */
    public static HackedDownload readHackedDownload(Media media, FormatInfo formatInfo, IEInfo iEInfo,
                                                    Subtitle subtitle, Cursor cursor) {
        String accessId = cursor.getString(cursor.getColumnIndex("hacked_download_id"));
        String fastDownloaderTaskId = cursor.getString(cursor.getColumnIndex("fast_downloader_task_id"));
        String fileName = cursor.getString(cursor.getColumnIndex("file_name"));
        String downloadLocation = cursor.getString(cursor.getColumnIndex("download_location"));
        boolean resumable = cursor.getInt(cursor.getColumnIndex("resumable")) == 1;
        long[] chunkSizesLong = VideoderUtils.splitToLongArray(cursor.getString(cursor.getColumnIndex("chunks_sizes")), ",");
        long[] chunkCurrentSizesLong = VideoderUtils.splitToLongArray(cursor.getString(cursor.getColumnIndex("chunks_current_lengths")), ",");
        long uptime = cursor.getLong(cursor.getColumnIndex("uptime"));
        int maxChunks = cursor.getInt(cursor.getColumnIndex("max_chunks_counts"));
        String downloadLink = cursor.getString(cursor.getColumnIndex("download_link"));
        // Stored as an integer flag like resumable: exactly 1 means the link is marked expirable.
        boolean isLinkExpirable = cursor.getInt(cursor.getColumnIndex("download_link_expirable")) == 1;
        long size = cursor.getLong(cursor.getColumnIndex("size"));
        String lastErrorString = cursor.getString(cursor.getColumnIndex("last_simple_hacked_error"));
        LinkDownloadError linkDownloadError = null;
        if (lastErrorString != null)
            linkDownloadError = LinkDownloadError.valueOf(lastErrorString);
        // Same rule as the other flags: only 1 gives true.
        boolean isDirectlyConverted = cursor.getInt(cursor.getColumnIndex("directly_converted")) == 1;
        HackedDownload hackedDownload = new HackedDownload(media, formatInfo, iEInfo, downloadLink, null, size,
                downloadLocation, fileName, maxChunks, subtitle, linkDownloadError);
        hackedDownload.setDownloadLinkExpirable(isLinkExpirable);
        hackedDownload.setFastDownloaderTaskId(fastDownloaderTaskId);
        hackedDownload.setResumable(resumable);
        hackedDownload.setChunksSizes(chunkSizesLong);
        hackedDownload.setChunksCurrentLengths(chunkCurrentSizesLong);
        hackedDownload.setUpTime(uptime);
        hackedDownload.setDirectlyConverted(isDirectlyConverted);
        hackedDownload.setHackedDownloadId(accessId);
        return hackedDownload;
    }

    public static FormatInfo readFormatInfo(Cursor cursor) {
        String accessId = cursor.getString(cursor.getColumnIndex("format_info_id"));
        String mediaId = cursor.getString(cursor.getColumnIndex("media_id"));
        String quality = cursor.getString(cursor.getColumnIndex("quality"));
        String formatTag = cursor.getString(cursor.getColumnIndex("format_tag"));
        boolean hasVideo = cursor.getInt(cursor.getColumnIndex("has_video_stream")) == 1;
        int videoWidth = cursor.getInt(cursor.getColumnIndex("video_width"));
        int videoHeight = cursor.getInt(cursor.getColumnIndex("video_height"));
        String videoCodec = cursor.getString(cursor.getColumnIndex("video_codec"));
        String videoCodecExtra = cursor.getString(cursor.getColumnIndex("video_codec_extra"));
        long videoBitrate = cursor.getLong(cursor.getColumnIndex("video_bitrate"));
        int videoFrameRate = cursor.getInt(cursor.getColumnIndex("video_frame_rate"));
        boolean hasAudio = cursor.getInt(cursor.getColumnIndex("has_audio_stream")) == 1;
        String audioCodec = cursor.getString(cursor.getColumnIndex("audio_codec"));
        // The audio extra comes from the audio_encoding_extra column, unlike video_codec_extra on
        // the video side.
        String audioCodecExtra = cursor.getString(cursor.getColumnIndex("audio_encoding_extra"));
        long audioBitrate = cursor.getLong(cursor.getColumnIndex("audio_bitrate"));
        boolean hasImage = cursor.getInt(cursor.getColumnIndex("has_image_stream")) == 1;
        int imageWidth = cursor.getInt(cursor.getColumnIndex("image_width"));
        int imageHeight = cursor.getInt(cursor.getColumnIndex("image_height"));
        boolean hasSubtitle = cursor.getInt(cursor.getColumnIndex("has_subtitle_stream")) == 1;
        String subtitleLanguageCode = cursor.getString(cursor.getColumnIndex("subtitle_language_code"));
        String containerFormat = cursor.getString(cursor.getColumnIndex("container_format"));
        String containerFormatExtra = cursor.getString(cursor.getColumnIndex("container_format_extra"));
        long totalBitrate = cursor.getLong(cursor.getColumnIndex("total_bitrate"));
        String fileExtension = cursor.getString(cursor.getColumnIndex("file_extension"));
        String mimeType = cursor.getString(cursor.getColumnIndex("mime_type"));
        String languageCode = cursor.getString(cursor.getColumnIndex("language_code"));
        String languageLabel = cursor.getString(cursor.getColumnIndex("language_label"));
        // The constructor is positional, and its order differs from the order of the reads above.
        // formatTag comes before quality, and hasSubtitle and subtitleLanguageCode come after
        // fileExtension. Check each position against the FormatInfo constructor when adding a
        // column.
        FormatInfo formatInfo = new FormatInfo(formatTag, quality, mediaId, hasVideo, videoWidth, videoHeight,
                videoCodec, videoCodecExtra, videoBitrate, videoFrameRate, hasAudio, audioCodec, audioCodecExtra,
                audioBitrate, hasImage, imageWidth, imageHeight, containerFormat, containerFormatExtra, totalBitrate,
                fileExtension, hasSubtitle, subtitleLanguageCode, mimeType, languageCode, languageLabel);
        formatInfo.setAccessId(accessId);
        return formatInfo;
    }

    /**
     * The id column goes straight into the IEInfo constructor as its first argument; no setter is
     * used afterwards.
     */
    public static IEInfo readIEInfo(Cursor cursor) {
        String accessId = cursor.getString(cursor.getColumnIndex("ie_info_id"));
        String name = cursor.getString(cursor.getColumnIndex("name"));
        String iconUrl = cursor.getString(cursor.getColumnIndex("icon_url"));
        String favIconUrl = cursor.getString(cursor.getColumnIndex("fav_icon_url"));
        return new IEInfo(accessId, name, iconUrl, favIconUrl);
    }

    public static Subtitle readSubtitle(Cursor cursor) {
        String accessId = cursor.getString(cursor.getColumnIndex("subtitle_id"));
        String mediaId = cursor.getString(cursor.getColumnIndex("media_id"));
        String label = cursor.getString(cursor.getColumnIndex("label"));
        String extension = cursor.getString(cursor.getColumnIndex("extension"));
        String languageCode = cursor.getString(cursor.getColumnIndex("language_code"));
        String kind = cursor.getString(cursor.getColumnIndex("kind"));
        boolean isAutoGenerated = cursor.getInt(cursor.getColumnIndex("auto_generated")) == 1;
        // Only mediaId, extension, languageCode, kind, isAutoGenerated and label come from the
        // row. The third and eighth arguments are null and the last two false for every subtitle
        // read here.
        Subtitle subtitle = new Subtitle(mediaId, extension, null, languageCode, kind, isAutoGenerated, label, null, false, false);
        subtitle.setAccessId(accessId);
        return subtitle;
    }

    /**
     * Takes an already read Media. Unlike the error columns, preferred_type has no null check: its
     * text goes straight to DownloadFormat.valueOf, so the column must hold an exact constant name
     * for the read to succeed.
     */
    public static PreferredDownload readPreferredDownload(Media media, Cursor cursor) {
        String accessId = cursor.getString(cursor.getColumnIndex("preferred_download_id"));
        DownloadFormat preferredType = DownloadFormat.valueOf(cursor.getString(cursor.getColumnIndex("preferred_type")));
        boolean userResolutionFallbackLogic = cursor.getInt(cursor.getColumnIndex("user_res_fallback_logic")) == 1;
        String downloadLocation = cursor.getString(cursor.getColumnIndex("download_location"));
        int maxChunksCount = cursor.getInt(cursor.getColumnIndex("max_chunks_count"));
        String lastErrorString = cursor.getString(cursor.getColumnIndex("last_preferred_error"));
        ExtractorError lastError = null;
        if (lastErrorString != null)
            lastError = ExtractorError.valueOf(lastErrorString);
        PreferredDownload preferredDownload = new PreferredDownload(media, preferredType, userResolutionFallbackLogic,
                downloadLocation, maxChunksCount, lastError);
        preferredDownload.setPreferredDownloadId(accessId);
        return preferredDownload;
    }

    /**
     * Builds a conversion around an already read HackedDownload. convert_to must hold an exact
     * AudioFormat constant name, because it is passed to valueOf without a null check. A null
     * last_conversion_error simply means no error.
     */
    public static ConversionTask readConversionTask(HackedDownload hackedDownload, Cursor cursor) {
        String accessId = cursor.getString(cursor.getColumnIndex("conversion_id"));
        AudioFormat convertTo = AudioFormat.valueOf(cursor.getString(cursor.getColumnIndex("convert_to")));
        int outputBitrate = cursor.getInt(cursor.getColumnIndex("output_bitrate"));
        float outputQuality = cursor.getFloat(cursor.getColumnIndex("output_quality"));
        String lastError = cursor.getString(cursor.getColumnIndex("last_conversion_error"));
        ConversionError conversionError = null;
        if (lastError != null)
            conversionError = ConversionError.valueOf(lastError);
        boolean directlyConvert = cursor.getInt(cursor.getColumnIndex("direct_convert")) == 1;
        ConversionTask conversionTask = new ConversionTask(hackedDownload, convertTo, outputBitrate, outputQuality,
                conversionError);
        conversionTask.setDirectConvert(directlyConvert);
        conversionTask.setConversionId(accessId);
        return conversionTask;
    }

    /**
     * Like the other ffmpeg readers, it takes the HackedDownload already read. Its error column is
     * named plain last_error, unlike the prefixed names elsewhere.
     */
    public static HlsTask readHlsTask(HackedDownload hackedDownload, Cursor cursor) {
        String accessId = cursor.getString(cursor.getColumnIndex("hls_task_id"));
        String lastError = cursor.getString(cursor.getColumnIndex("last_error"));
        ConversionError conversionError = null;
        if (lastError != null)
            conversionError = ConversionError.valueOf(lastError);
        HlsTask hlsTask = new HlsTask(hackedDownload, conversionError);
        hlsTask.setTaskId(accessId);
        return hlsTask;
    }

    /**
     * The video download is the first parameter and the audio download the second, and they reach
     * the MuxingTask constructor in that same order. Nothing here checks which is which, so the
     * call site must keep that order.
     */
    public static MuxingTask readMuxingTask(HackedDownload videoHackedDownload, HackedDownload audioHackedDownload,
                                            Cursor cursor) {
        String accessId = cursor.getString(cursor.getColumnIndex("muxing_id"));
        String lastError = cursor.getString(cursor.getColumnIndex("last_muxing_error"));
        MuxingError muxingError = null;
        if (lastError != null)
            muxingError = MuxingError.valueOf(lastError);
        MuxingTask muxingTask = new MuxingTask(videoHackedDownload, audioHackedDownload, muxingError);
        // The id is set after construction, as in the other task readers.
        muxingTask.setMuxingId(accessId);
        return muxingTask;
    }

}
