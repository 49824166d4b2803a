/*
 * Builds a PreviewInfo for the large media-detail screen from a MediaDetailResult, filling title,
 * thumbnail, subtitles, duration, storyboard, webpage URL and one list of PreviewPackets per
 * language. Languages are gathered from the secondary task groups first and then the primary ones.
 * For each language, addTaskPackets turns each matching task into packets, filtering by file
 * extension, by format size against the screen, and by ExoPlayer support from DeviceUtil. When
 * ExoPlayer can be used, a streaming-manifest packet may be put at the front of the first
 * language's list. autoSelectPacket then picks the selected index from AppPreferences and passes
 * the PreviewInfo to PreviewDispatcher when no preference matched.
 */
package com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.mapper;

import android.app.Activity;

import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.view.helpers.PreviewViewHelper.PreviewInfo;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.view.helpers.PreviewViewHelper.PreviewInfo.LocaledPackets;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.view.helpers.PreviewViewHelper.PreviewInfo.PreviewPacket;
import com.welrabex.videoderbeta.fragments.media_detail.model.MediaDetailResult;
import com.welrabex.videoderbeta.fragments.media_detail.model.MediaDetailVideoderTasks;
import com.welrabex.videoderbeta.fragments.media_detail.model.MediaDownloadTasks;
import com.welrabex.videoderbeta.fragments.media_detail.model.MediaLanguage;
import com.welrabex.videoderbeta.main.AppPreferences;
import com.welrabex.videoderbeta.taskmanager.model.DownloadTaskUtils;
import com.welrabex.videoderbeta.taskmanager.model.VideoderTask;
import com.welrabex.videoderbeta.taskmanager.model.download.FormatInfoMediaType;
import com.welrabex.videoderbeta.taskmanager.model.download.HackedDownload;
import com.welrabex.videoderbeta.taskmanager.model.ffmpeg.MuxingTask;
import com.welrabex.videoderbeta.utils.PreviewDispatcher;
import com.welrabex.videoderbeta.utils.VideoderUtils;
import com.devbrackets.android.exomedia.util.DeviceUtil;

import minelio.norderia.com.internal.AppUtils;
import minelio.norderia.com.internal.model.FormatInfo;
import minelio.norderia.com.internal.model.Header;
import minelio.norderia.com.internal.model.IEResult;
import minelio.norderia.com.internal.model.Media;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Has no fields, so each call works only on the PreviewInfo it creates and on values read from
 * AppPreferences.
 */
public class PreviewInfoBuilder {

    /**
     * A null result yields an empty PreviewInfo. A result with null or empty tasks gets only the
     * next and prev flags.
     */
    public PreviewInfo buildPreviewInfo(Activity activity, MediaDetailResult mediaDetailResult, boolean allowAudioPackets, boolean allowVideoPackets, boolean createExoPlayerInfo) {

        PreviewInfo previewInfo = new PreviewInfo();
        if (mediaDetailResult == null)
            return previewInfo;

        // The audio flag sets next-enabled and the video flag sets prev-enabled.
        previewInfo.setNextEnabled(allowAudioPackets);
        previewInfo.setPrevEnabled(allowVideoPackets);

        MediaDetailVideoderTasks mediaDetailTasks = mediaDetailResult.getTasks();
        // Unwraps the inner Media null-safely, so every later use of media is guarded by a null
        // check.
        Media media = mediaDetailResult.getMedia() == null ? null : mediaDetailResult.getMedia().getMedia();

        if (mediaDetailResult.getTasks() != null && !mediaDetailResult.getTasks().hasNoTasks()) {

            if (media != null && !AppUtils.StringUtils.isBlankOrInvalid(media.getTitle())) {
                previewInfo.setTitle(media.getTitle());
            }

            if (media != null) {
                previewInfo.setImageUrl(media.getThumbnailUrl());
            }

            previewInfo.setSubtitles(mediaDetailResult.getTasks().getSubtitles());
            // One DeviceUtil is shared with addTaskPackets and the manifest step, so all ExoPlayer
            // checks in a call go through the same instance.
            DeviceUtil validator = new DeviceUtil();
            List<LocaledPackets> localedPackets = new ArrayList<>();

            // Languages are deduplicated with contains (equals) and kept in first-seen order,
            // secondary before primary. For example, secondary [en, fr] and primary [fr, de] give
            // [en, fr, de].
            List<MediaLanguage> mediaLanguages = new ArrayList<>();

            if (!VideoderUtils.isNullOrEmpty(mediaDetailTasks.getSecondaryTasks())) {
                for (MediaDownloadTasks downloadTasks : mediaDetailTasks.getSecondaryTasks()) {
                    if (!mediaLanguages.contains(downloadTasks.getLanguage())) {
                        mediaLanguages.add(downloadTasks.getLanguage());
                    }
                }
            }

            if (!VideoderUtils.isNullOrEmpty(mediaDetailTasks.getPrimaryTasks())) {
                for (MediaDownloadTasks downloadTasks : mediaDetailTasks.getPrimaryTasks()) {
                    if (!mediaLanguages.contains(downloadTasks.getLanguage())) {
                        mediaLanguages.add(downloadTasks.getLanguage());
                    }
                }
            }

            // Within a language, packets from secondary groups come before those from primary
            // groups. Repeats are skipped inside addTaskPackets by PreviewPacket equality.
            for (MediaLanguage mediaLanguage : mediaLanguages) {
                ArrayList<PreviewPacket> previewPackets = new ArrayList<>();

                if (!VideoderUtils.isNullOrEmpty(mediaDetailTasks.getSecondaryTasks())) {
                    for (MediaDownloadTasks downloadTasks : mediaDetailTasks.getSecondaryTasks()) {
                        if (downloadTasks.getLanguage().equals(mediaLanguage)) {
                            for (VideoderTask videoderTask : downloadTasks.getTasks()) {
                                addTaskPackets(activity, validator, previewPackets, videoderTask);
                            }
                        }
                    }
                }


                if (!VideoderUtils.isNullOrEmpty(mediaDetailTasks.getPrimaryTasks())) {
                    for (MediaDownloadTasks downloadTasks : mediaDetailTasks.getPrimaryTasks()) {
                        if (downloadTasks.getLanguage().equals(mediaLanguage)) {
                            for (VideoderTask videoderTask : downloadTasks.getTasks()) {
                                addTaskPackets(activity, validator, previewPackets, videoderTask);
                            }
                        }
                    }
                }

                // A language with no playable packets is dropped, so index 0 of localedPackets can
                // be a later language than the first entry of mediaLanguages.
                if (!VideoderUtils.isNullOrEmpty(previewPackets))
                    localedPackets.add(new LocaledPackets(mediaLanguage, previewPackets));

            }

            if (media != null) {
                previewInfo.setDuration(media.getDuration());
                previewInfo.setStoryboard(media.getStoryboardConfiguration());
            }


            IEResult ieResult = mediaDetailResult.getTasks().getResult();

            // Prepend a streaming manifest packet (HLS or DASH) to the first language's packets
            if (createExoPlayerInfo && validator.supportsExoPlayer(activity) && ieResult != null && !VideoderUtils.isNullOrEmpty(mediaDetailResult.getTasks().getSecondaryTasks())
                    && !VideoderUtils.isNullOrEmpty(mediaDetailResult.getTasks().getSecondaryTasks().get(0).getTasks())) {
                // Headers, and later the base format, come from the first task of the first
                // secondary group. The guard above ensures that group and task exist.
                List<Header> headers = DownloadTaskUtils.getHeaders(mediaDetailResult.getTasks().getSecondaryTasks().get(0).getTasks().get(0));
                String exoManifest = null;
                String manifestType = null;
                boolean hasDash = false;

                // The first non-blank source wins: HLS URL, then DASH URL, then the inline DASH
                // manifest text. Only the inline case sets the local-supported flag to true.
                if (!AppUtils.StringUtils.isBlankOrInvalid(ieResult.getHlsManifestUrl())) {
                    exoManifest = ieResult.getHlsManifestUrl();
                    manifestType = "hls";
                } else if (!AppUtils.StringUtils.isBlankOrInvalid(ieResult.getDashManifestUrl())) {
                    exoManifest = ieResult.getDashManifestUrl();
                    manifestType = "dash";
                } else if (!AppUtils.StringUtils.isBlankOrInvalid(ieResult.getDashManifest())) {
                    exoManifest = ieResult.getDashManifest();
                    manifestType = "dash";
                    hasDash = true;
                }


                if (!AppUtils.StringUtils.isBlankOrInvalid(exoManifest) && !AppUtils.StringUtils.isBlankOrInvalid(manifestType)) {
                    // A new FormatInfo is built from the first secondary task's format, and its
                    // protocol is set to hls or dash so the packet is marked as a stream.
                    FormatInfo formatInfo = new FormatInfo(DownloadTaskUtils.getFormatInfo(mediaDetailResult.getTasks().getSecondaryTasks().get(0).getTasks().get(0)));
                    formatInfo.setProtocol(manifestType);
                    PreviewPacket hlsPacket = new PreviewPacket(exoManifest, formatInfo, headers, true);
                    hlsPacket.setLocalSupported(hasDash);
                    // If no language kept any packets, the manifest packet is discarded.
                    if (localedPackets.size() > 0) {
                        localedPackets.get(0).getPackets().add(0, hlsPacket);
                    }
                }

            }


            previewInfo.setPackets(localedPackets);

            // autoSelectPacket reads the selected index, so it is reset to 0 before selection.
            previewInfo.setSelectedPacketIndex(0);
            autoSelectPacket(previewInfo);

            if (media != null)
                previewInfo.setWebpageUrl(media.getWebpageUrl());
        }

        return previewInfo;
    }

    /**
     * Adds zero or more packets for one task to previewPackets. Simple downloads can yield a plain
     * packet and an audio-only packet, muxed and HLS tasks yield one packet, and conversion tasks
     * yield an audio-only packet. The video-extension and audio-extension lists do not overlap, so
     * one simple download never yields both kinds.
     */
    private void addTaskPackets(Activity activity, DeviceUtil validator, List<PreviewPacket> previewPackets, VideoderTask videoderTask) {

        if (videoderTask.getType().equals(VideoderTask.TaskType.SIMPLE_HACKED_DOWNLOAD)) {

            if (isPlayableDownload(activity, videoderTask.getSimpleHackedDownload())) {

                PreviewPacket previewPacket = toPacket(videoderTask.getSimpleHackedDownload());
                if (!previewPackets.contains(previewPacket))
                    previewPackets.add(previewPacket);

            }

            // An audio-only packet needs ExoPlayer support, media type value 2 and an audio
            // extension. It uses the five-argument constructor with the download link in the
            // second slot.
            if (validator.supportsExoPlayer(activity) && FormatInfoMediaType.getMediaType(videoderTask.getSimpleHackedDownload().getFormatInfo()) == 2 &&
                    isAudioFormat(videoderTask.getSimpleHackedDownload().getFormatInfo())) {
                String videoUrl = videoderTask.getSimpleHackedDownload().getDownloadLink();
                FormatInfo formatInfo = videoderTask.getSimpleHackedDownload().getFormatInfo();
                PreviewPacket previewPacket = new PreviewPacket(null, videoUrl, null, formatInfo, videoderTask.getSimpleHackedDownload().getHeaders());
                if (!previewPackets.contains(previewPacket))
                    previewPackets.add(previewPacket);
            }


        }

        // Muxed and HLS packets are built only when validator.supportsExoPlayer(activity) is true.
        if (validator.supportsExoPlayer(activity)) {

            // A muxed packet is accepted on the video part alone. The audio part is not checked by
            // isPlayableDownload.
            if (videoderTask.getType().equals(VideoderTask.TaskType.HACKED_DOWNLOAD_MUX) &&
                    isPlayableDownload(activity, videoderTask.getMuxingTask().getVideoToMux())) {

                PreviewPacket muxPacket = toMuxedPacket(videoderTask.getMuxingTask());
                if (!previewPackets.contains(muxPacket))
                    previewPackets.add(muxPacket);

            }

            if (videoderTask.getType().equals(VideoderTask.TaskType.HLS_TASK) &&
                    isPlayableDownload(activity, videoderTask.getHlsTask().getDownload())) {

                PreviewPacket muxPacket = toPacket(videoderTask.getHlsTask().getDownload());
                if (!previewPackets.contains(muxPacket))
                    previewPackets.add(muxPacket);

            }
        }

        // Same audio-only rule as for simple downloads, applied to the download that the
        // conversion task takes as its input.
        if (videoderTask.getType().equals(VideoderTask.TaskType.HACKED_DOWNLOAD_CONVERT_TO_AUDIO) && validator.supportsExoPlayer(activity) &&
                FormatInfoMediaType.getMediaType(videoderTask.getConversionTask().getDownloadToConvert().getFormatInfo()) == 2 &&
                isAudioFormat(videoderTask.getConversionTask().getDownloadToConvert().getFormatInfo())) {
            String videoUrl = videoderTask.getConversionTask().getDownloadToConvert().getDownloadLink();
            FormatInfo formatInfo = videoderTask.getConversionTask().getDownloadToConvert().getFormatInfo();
            PreviewPacket previewPacket = new PreviewPacket(null, videoUrl, null, formatInfo, videoderTask.getConversionTask().getDownloadToConvert().getHeaders());
            if (!previewPackets.contains(previewPacket))
                previewPackets.add(previewPacket);
        }

    }

    /**
     * First, if the default preview resolution is at least 0, the selected packet has a video URL
     * and the first packet prefers local playback, index 0 is kept and marked matched. Any
     * exception, such as a missing locale or an empty list, is printed and leaves matched false.
     */
    private void autoSelectPacket(PreviewInfo inputPreviewInfo) {
        boolean matched = false;
        try {
            if (AppPreferences.getDefaultPreviewResolution() >= 0 && !AppUtils.StringUtils.isBlankOrInvalid(inputPreviewInfo.getSelectedLocale().getPackets().get(inputPreviewInfo.getSelectedPacketIndex()).getVideoUrl())
                    && inputPreviewInfo.getSelectedLocale().getPackets().get(0).isPreferLocal()) {
                inputPreviewInfo.setSelectedPacketIndex(0);
                matched = true;
            }
        } catch (Exception err) {
            err.printStackTrace();
        }

        if (AppPreferences.isManualResForPreviewEnabled()) {
            // Manual mode tries the manual settings and then the default resolution; otherwise
            // only the default resolution is tried. The matchers run before !matched is tested, so
            // they can still move the selected index. Only when all checks fail is the info
            // dispatched.
            if (!(matchesPreferredSettings(inputPreviewInfo) || matchesPreferredQuality(AppPreferences.getDefaultPreviewResolution(), inputPreviewInfo)) && !matched) {
                submitPreview(inputPreviewInfo);
            }
        } else if (!matchesPreferredQuality(AppPreferences.getDefaultPreviewResolution(), inputPreviewInfo) && !matched) {
            submitPreview(inputPreviewInfo);
        }
    }

    private void submitPreview(PreviewInfo previewInfo) {
        PreviewDispatcher.dispatch(previewInfo);
    }

    /**
     * Returns false for 0 and for every negative value except -1. A value of -1 searches for an
     * audio packet, so -1 gives selectMatchingPacket(info, -1, null, true).
     */
    private boolean matchesPreferredQuality(int preferredQuality, PreviewInfo inputPreviewInfo) {
        if (preferredQuality <= 0 && preferredQuality != -1)
            return false;
        return selectMatchingPacket(inputPreviewInfo, preferredQuality, null, preferredQuality == -1);
    }

    private boolean matchesPreferredSettings(PreviewInfo inputPreviewInfo) {
        return selectMatchingPacket(inputPreviewInfo, AppPreferences.getManualResHeightForPreview(), AppPreferences.getManualQualityForPreview(), AppPreferences.isManualAudioPreviewEnabled());
    }

    /**
     * Returns false when there are no packets, or when no height, no format and no audio request
     * are given. Only the first language's packets are searched, not the selected locale.
     */
    private boolean selectMatchingPacket(PreviewInfo inputPreviewInfo, int preferredQuality, String format, boolean selectAudio) {
        boolean matched = false;
        int closestResolution;
        FormatInfo formatInfo;
        if (inputPreviewInfo == null || VideoderUtils.isNullOrEmpty(inputPreviewInfo.getPackets()) ||
                (preferredQuality < 0 && AppUtils.StringUtils.isBlankOrInvalid(format) && !selectAudio))
            return false;

        int i = 0;
        // Heights are taken from each packet's primary format in list order. The target is snapped
        // to the nearest one within 200.
        int[] heights = new int[inputPreviewInfo.getPackets().get(0).getPackets().size()];
        for (PreviewPacket packet : inputPreviewInfo.getPackets().get(0).getPackets()) {
            heights[i] = packet.getPrimaryFormat().getHeight();
            i++;
        }
        closestResolution = closestValue(preferredQuality, heights, 200);

        i = -1;
        // The first packet satisfying any rule wins, and each packet is tested in this order:
        // quality name (case-insensitive), media type value 2 when audio is requested, then exact
        // height equal to the snapped value. For example, heights [1080, 720, 360] and preferred
        // 480 snap to 360 (diffs 600, 240, 120), which selects index 2.
        for (PreviewPacket packet : inputPreviewInfo.getPackets().get(0).getPackets()) {
            i++;
            formatInfo = packet.getPrimaryFormat();

            if (!AppUtils.StringUtils.isBlankOrInvalid(format) && !AppUtils.StringUtils.isBlankOrInvalid(formatInfo.getQuality()) &&
                    format.toLowerCase().equals(formatInfo.getQuality().toLowerCase())) {
                inputPreviewInfo.setSelectedPacketIndex(i);
                matched = true;
                break;
            }

            if (FormatInfoMediaType.getMediaType(formatInfo) == 2 && selectAudio) {
                inputPreviewInfo.setSelectedPacketIndex(i);
                matched = true;
                break;
            }

            // When no height lies within 200, the snapped value is Integer.MAX_VALUE, so no packet
            // matches on height.
            if (formatInfo.getHeight() > 0 && preferredQuality > 0 && formatInfo.getHeight() == closestResolution) {
                inputPreviewInfo.setSelectedPacketIndex(i);
                matched = true;
                break;
            }
        }

        return matched;
    }

    /**
     * An exact hit returns at once. Ties keep the earlier entry because the comparison is strict.
     * For example, target 900 with [1080, 720] gives 1080, since both diffs are 180. With no entry
     * within maxDiff, the result is Integer.MAX_VALUE.
     */
    private int closestValue(int exactValue, int[] possibles, int maxDiff) {
        int closest = Integer.MAX_VALUE, curDiff = Integer.MAX_VALUE, diff;
        for (int possible : possibles) {
            diff = Math.abs(possible - exactValue);
            if (diff == 0)
                return possible;
            if (diff <= maxDiff && diff < curDiff) {
                closest = possible;
                curDiff = diff;
            }
        }

        return closest;
    }

    private PreviewPacket toPacket(HackedDownload download) {
        // Plain packets pass false as the last argument, unlike the manifest packet, which passes
        // true.
        return new PreviewPacket(download.getDownloadLink(), download.getFormatInfo(), download.getHeaders(), false);
    }

    /**
     * Combines the video and audio links and formats into one packet, but only the video
     * download's headers are passed.
     */
    private PreviewPacket toMuxedPacket(MuxingTask muxingTask) {
        return new PreviewPacket(muxingTask.getVideoToMux().getDownloadLink(),
                muxingTask.getAudioToMux().getDownloadLink(),
                muxingTask.getVideoToMux().getFormatInfo(),
                muxingTask.getAudioToMux().getFormatInfo(),
                muxingTask.getVideoToMux().getHeaders());
    }

    private boolean isAudioFormat(FormatInfo formatInfo) {
        // Compares the lower-cased extension against the fixed audio list.
        return Arrays.asList("wav", "mp3", "m4a", "ogg").contains(formatInfo.getExtension().toLowerCase());
    }

    // Accepts video formats whose size fits within the screen dimensions plus system bars and a small margin
    private boolean isPlayableDownload(Activity activity, HackedDownload download) {
        // The sum of format width and height is compared with a screen-based limit. For example,
        // on a 1080x2340 screen with a 126 navigation bar and a 63 status bar, the limit is 3420 +
        // 189 + 120 = 3729. A 1920x1080 format (sum 3000) passes, while 3840x2160 (sum 6000)
        // fails.
        if (download.getFormatInfo().getHeight() > 0) {
            int screenWidth = (int) AppUtils.getScreenWidth(activity);
            int screenHeight = (int) AppUtils.getScreenHeight(activity);

            // With no width known, the limit uses the screen height only and the sum is just the
            // format height.
            int heightToCompare = download.getFormatInfo().getWidth() > 0 ? screenHeight + screenWidth : screenHeight;
            heightToCompare += VideoderUtils.getNavigationBarHeight(activity) + VideoderUtils.getStatusBarHeight(activity);
            heightToCompare += 120;

            int downloadHeight = download.getFormatInfo().getWidth() + download.getFormatInfo().getHeight();

            // The downloadHeight > 0 check rejects a negative width that would cancel out the
            // height.
            return downloadHeight <= heightToCompare && downloadHeight > 0 && isVideoExtension(download.getFormatInfo().getExtension());
        }

        // Formats with no positive height skip the size test and are judged on extension alone.
        return isVideoExtension(download.getFormatInfo().getExtension());
    }

    private boolean isVideoExtension(String extension) {
        // Compares the lower-cased extension against the fixed video list, so for example MP4 and
        // mp4 are treated alike.
        return Arrays.asList("mp4", "3gp", "webm", "flv", "3gpp").contains(extension.toLowerCase());
    }


}
