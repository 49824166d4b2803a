/*
 * Turns one extraction result into download choices grouped by language for a media detail screen.
 * createTasks first finds which languages exist by running the audio, video and type-5 builders
 * with a null language. When that search finds nothing, or hits a task with no language, it uses a
 * single "DEFAULT" entry instead. It moves the app's selected language to the front and then
 * reruns each builder once per language. The builders scan the same extraction list several times,
 * wrap matches in plain downloads, ffmpeg conversions, HLS tasks or video-plus-audio muxing tasks,
 * prune near-duplicates by bitrate or resolution, and return lists in descending order.
 */
package com.welrabex.videoderbeta.fragments.media_detail.media_detail_large;

import android.support.annotation.Nullable;

import com.welrabex.videoderbeta.appinit.config.SiteConfig;
import com.welrabex.videoderbeta.fragments.browser.sites.store.SavedSites;
import com.welrabex.videoderbeta.fragments.media_detail.model.MediaDetailVideoderTasks;
import com.welrabex.videoderbeta.fragments.media_detail.model.MediaDownloadTasks;
import com.welrabex.videoderbeta.fragments.media_detail.model.MediaLanguage;
import com.welrabex.videoderbeta.main.AppPreferences;
import com.welrabex.videoderbeta.taskmanager.ffmpeg.FFmpegExecutor;
import com.welrabex.videoderbeta.taskmanager.ffmpeg.FfmpegHelper;
import com.welrabex.videoderbeta.taskmanager.model.DownloadTaskFactory;
import com.welrabex.videoderbeta.taskmanager.model.DownloadTaskUtils;
import com.welrabex.videoderbeta.taskmanager.model.VideoderTask;
import com.welrabex.videoderbeta.taskmanager.model.download.FormatInfoMediaType;
import com.welrabex.videoderbeta.taskmanager.model.download.HackedDownload;
import com.welrabex.videoderbeta.taskmanager.model.download.IEInfo;
import com.welrabex.videoderbeta.taskmanager.model.ffmpeg.AudioFormat;
import com.welrabex.videoderbeta.taskmanager.model.ffmpeg.ConversionTask;
import com.welrabex.videoderbeta.taskmanager.model.ffmpeg.HlsTask;
import com.welrabex.videoderbeta.taskmanager.model.ffmpeg.MuxingTask;
import com.welrabex.videoderbeta.utils.VideoderUtils;
import com.crashlytics.android.Crashlytics;

import minelio.norderia.com.internal.AppUtils.StringUtils;
import minelio.norderia.com.internal.libs.language.LanguageSettings;
import minelio.norderia.com.internal.model.FormatInfo;
import minelio.norderia.com.internal.model.IEExtraction;
import minelio.norderia.com.internal.model.IEResult;
import minelio.norderia.com.internal.model.Media;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Has no fields: every call builds fresh local lists. The only outside state read is
 * AppPreferences, the saved-site store, the language setting and whatever
 * FfmpegHelper.isFfmpegSupported reports.
 */
public class MediaDownloadTaskFactory {

    /**
     * Uses the media held by the result, plus the default download folder and chunk count from
     * AppPreferences. Like the full overload, it may return null.
     */
    public MediaDetailVideoderTasks createTasks(IEResult ieResult) {
        return createTasks(ieResult, ieResult.getMedia(), AppPreferences.getDefaultDownloadLocation(),
                AppPreferences.getDefaultChunksCount());
    }

    /**
     * The only null return comes from the catch at the end; a category with no tasks is returned
     * as an empty list, not null. Each of the three category lists holds one MediaDownloadTasks
     * per language that produced at least one task, in the order the languages have after the
     * reverse and the sort below.
     */
    @Nullable
    public MediaDetailVideoderTasks createTasks(IEResult ieResult, Media media, String downloadLocation, int downloadChunkCount) {
        // A site id with no saved config leaves ieInfo null. The builders accept that, and the
        // audio builder's m4a branch then falls back to plain downloads because it requires a
        // non-null ieInfo.
        SiteConfig siteConfig = SavedSites.getInstance().findSite(ieResult.getSiteConfigId());
        IEInfo ieInfo = siteConfig != null ? new IEInfo(siteConfig) : null;
        List<MediaDownloadTasks> primaryMediaDownloadTasks = new ArrayList<>();
        List<MediaDownloadTasks> secondaryMediaDownloadTasks = new ArrayList<>();
        List<MediaDownloadTasks> extraDownloadTask = new ArrayList<>();
        // Language search for audio uses languageFilter true, so extractions marked
        // only-for-muxing are counted too. The list it returns also decides which language codes
        // the video search below is run with.
        List<MediaLanguage> formatFilteredLanguages = collectFilteredLanguages(ieResult, media, downloadLocation, downloadChunkCount, ieInfo);
        // Runs the video builder once per audio language found above, or once with null when none
        // were found. It pools all the tasks before reading their languages, so video languages
        // are only looked up through the audio codes.
        List<MediaLanguage> videoTypeLanguages = collectLanguagesForTasks(ieResult, media, downloadLocation,
                downloadChunkCount, ieInfo, formatFilteredLanguages);
        // The type-5 language list is found on its own, without using the audio languages.
        List<MediaLanguage> extraTypeLanguages = collectLanguages(ieResult, media, downloadLocation, downloadChunkCount, ieInfo);
        // extractLanguages returns null both when there were no tasks and when some task lacked a
        // language. For each of the three lists, either case becomes one "DEFAULT" entry with a
        // null second argument, so the loops below still run each builder once.
        if (VideoderUtils.isNullOrEmpty(formatFilteredLanguages)) {
            formatFilteredLanguages = new ArrayList<>();
            formatFilteredLanguages.add(new MediaLanguage("DEFAULT", null));
        }
        if (VideoderUtils.isNullOrEmpty(videoTypeLanguages)) {
            videoTypeLanguages = new ArrayList<>();
            videoTypeLanguages.add(new MediaLanguage("DEFAULT", null));
        }
        if (VideoderUtils.isNullOrEmpty(extraTypeLanguages)) {
            extraTypeLanguages = new ArrayList<>();
            extraTypeLanguages.add(new MediaLanguage("DEFAULT", null));
        }
        // The search keeps first-seen order; reversing puts the last-seen language first for audio
        // and video. The type-5 list keeps its search order. Example: audio languages [en, de, fr]
        // become [fr, de, en].
        Collections.reverse(formatFilteredLanguages);
        Collections.reverse(videoTypeLanguages);
        // When the selected language is blank or invalid, no language sort happens and the
        // reversed order stands.
        String currentLanguage = LanguageSettings.getSelectedLanguage(AppPreferences.getContext());
        if (!StringUtils.isBlankOrInvalid(currentLanguage)) {
            // Keeps only the lowercased part before the first underscore: "pt_BR" gives "pt", and
            // "EN" gives "en".
            final String parsedCurrentLanguage = currentLanguage.toLowerCase().split("_")[0];

            // Only splits languages into those whose prefix matches the selection and those that
            // do not; every other pair compares as 0. Collections.sort is stable, so the earlier
            // order survives inside each group. Example: selection "de_AT" turns [fr, de, en] into
            // [de, fr, en].
            Comparator<MediaLanguage> mediaLanguageComparator = new Comparator<MediaLanguage>() {
                @Override
                public int compare(MediaLanguage o1, MediaLanguage o2) {
                    String languageName1 = o1.getName().toLowerCase().split("_")[0];
                    String languageName2 = o2.getName().toLowerCase().split("_")[0];
                    // Equal prefixes tie whatever the selection, so region variants such as
                    // "en_US" and "en_GB" keep their relative order.
                    if (StringUtils.equalsNullSafe(languageName1, languageName2)) {
                        return 0;
                    }
                    if (languageName1.equals(parsedCurrentLanguage) && !languageName2.equals(parsedCurrentLanguage)) {
                        return -1;
                    } else if (!languageName1.equals(parsedCurrentLanguage) && languageName2.equals(parsedCurrentLanguage)) {
                        return 1;
                    } else {
                        return 0;
                    }

                }
            };

            // The type-5 list was not reversed, so for it only the move of the selected language
            // applies.
            Collections.sort(formatFilteredLanguages, mediaLanguageComparator);
            Collections.sort(videoTypeLanguages, mediaLanguageComparator);
            Collections.sort(extraTypeLanguages, mediaLanguageComparator);


        }
        // Reruns the builder with each language's code, now with languageFilter false, so
        // only-for-muxing extractions are left out, unlike during the search. A language that
        // yields no tasks is dropped, so a language found by the search can still be missing from
        // the output.
        for (MediaLanguage mediaLanguage : formatFilteredLanguages) {

            List<VideoderTask> tasks = createAudioTasks(ieResult, media, downloadLocation,
                    downloadChunkCount, ieInfo, mediaLanguage.getCode(), false);
            if (!VideoderUtils.isNullOrEmpty(tasks)) {
                MediaDownloadTasks mediaDownloadTasks = new MediaDownloadTasks(mediaLanguage, tasks);
                primaryMediaDownloadTasks.add(mediaDownloadTasks);
            }
        }

        // Same per-language pass for the video builder; its groups become the secondary tasks.
        for (MediaLanguage mediaLanguage : videoTypeLanguages) {

            List<VideoderTask> tasks = createVideoTasks(ieResult, media, downloadLocation,
                    downloadChunkCount, ieInfo, mediaLanguage.getCode());
            if (!VideoderUtils.isNullOrEmpty(tasks)) {
                MediaDownloadTasks mediaDownloadTasks = new MediaDownloadTasks(mediaLanguage, tasks);
                secondaryMediaDownloadTasks.add(mediaDownloadTasks);
            }

        }

        // Type-5 groups become the extra tasks.
        for (MediaLanguage mediaLanguage : extraTypeLanguages) {

            List<VideoderTask> tasks = createFormatTasks(ieResult, media, downloadLocation,
                    downloadChunkCount, ieInfo, mediaLanguage.getCode());
            if (!VideoderUtils.isNullOrEmpty(tasks)) {
                MediaDownloadTasks mediaDownloadTasks = new MediaDownloadTasks(mediaLanguage, tasks);
                extraDownloadTask.add(mediaDownloadTasks);
            }

        }

        // Only this assembly is guarded; an exception while building languages or tasks above goes
        // to the caller rather than producing null. On failure the trace is printed, reported to
        // Crashlytics and null is returned, which callers must handle.
        try {
            MediaDetailVideoderTasks mediaDownloadTasks = new MediaDetailVideoderTasks();
            mediaDownloadTasks.setPrimaryTasks(primaryMediaDownloadTasks);
            mediaDownloadTasks.setSecondaryTasks(secondaryMediaDownloadTasks);
            mediaDownloadTasks.setExtraTasks(extraDownloadTask);
            mediaDownloadTasks.setSubtitles(ieResult.getSubtitles());
            mediaDownloadTasks.setResult(ieResult);
            mediaDownloadTasks.setInfo(ieInfo);
            return mediaDownloadTasks;
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
            return null;
        }
    }

    /**
     * Language search for the type-5 category: builds its tasks with a null language and reads
     * their languages; may return null.
     */
    private List<MediaLanguage> collectLanguages(IEResult ieResult, Media media, String downloadLocation,
                                                 int downloadChunkCount, IEInfo ieInfo) {
        List<VideoderTask> tasks = createFormatTasks(ieResult, media, downloadLocation, downloadChunkCount, ieInfo, null);
        return extractLanguages(tasks);
    }

    /**
     * Language search for audio; languageFilter true widens the match to only-for-muxing
     * extractions, so their languages are listed as well.
     */
    @Nullable
    private List<MediaLanguage> collectFilteredLanguages(IEResult ieResult, Media media, String downloadLocation,
                                                         int downloadChunkCount, IEInfo ieInfo) {
        List<VideoderTask> tasks = createAudioTasks(ieResult, media, downloadLocation, downloadChunkCount, ieInfo, null, true);
        return extractLanguages(tasks);
    }

    /**
     * When mediaLanguages is null or empty the video builder runs once with a null language,
     * otherwise once per code. All tasks are pooled, so the same video task can appear several
     * times before extractLanguages drops repeated languages.
     */
    @Nullable
    private List<MediaLanguage> collectLanguagesForTasks(IEResult ieResult, Media media, String downloadLocation,
                                                         int downloadChunkCount, IEInfo ieInfo,
                                                         List<MediaLanguage> mediaLanguages) {
        List<VideoderTask> tasks = new ArrayList<>();
        if (VideoderUtils.isNullOrEmpty(mediaLanguages)) {
            List<VideoderTask> temp = createVideoTasks(ieResult, media, downloadLocation, downloadChunkCount, ieInfo, null);
            if (!VideoderUtils.isNullOrEmpty(temp)) {
                tasks.addAll(temp);
            }
        } else {
            for (MediaLanguage mediaLanguage : mediaLanguages) {
                List<VideoderTask> temp = createVideoTasks(ieResult, media, downloadLocation, downloadChunkCount, ieInfo, mediaLanguage.getCode());
                if (!VideoderUtils.isNullOrEmpty(temp)) {
                    tasks.addAll(temp);
                }
            }
        }
        return extractLanguages(tasks);
    }

    /**
     * Returns languages in first-seen order, with repeats removed by MediaLanguage.equals. Null
     * means null or empty input, or at least one task whose language DownloadTaskUtils could not
     * find; createTasks then uses the single "DEFAULT" entry.
     */
    @Nullable
    private List<MediaLanguage> extractLanguages(List<VideoderTask> tasks) {
        List<MediaLanguage> languages = null;
        if (!VideoderUtils.isNullOrEmpty(tasks)) {
            languages = new ArrayList<>();
            for (VideoderTask task : tasks) {
                MediaLanguage mediaLanguage = DownloadTaskUtils.getMediaLanguage(task);
                // One task without a language discards everything collected so far; it is not just
                // skipped.
                if (mediaLanguage == null) {
                    return null;
                }
                // List.contains uses equals, so a repeated language keeps only its first position.
                // Example: task languages en, fr, en give [en, fr].
                if (!languages.contains(mediaLanguage)) {
                    languages.add(mediaLanguage);
                }
            }
            if (languages.isEmpty()) {
                return null;
            }
        }
        return languages;
    }

    /**
     * creates format tasks.
     */
    private List<VideoderTask> createFormatTasks(IEResult ieResult, Media media, String downloadLocation,
                                                 int downloadChunkCount, IEInfo ieInfo, String language) {
        // Builds plain downloads for media type 5 only, in the extractions' order from the result,
        // with no dedupe or sort.
        List<VideoderTask> downloadTasks = new ArrayList<>();
        for (IEExtraction extraction : ieResult.getExtractions()) {
            FormatInfo formatInfo = extraction.getFormatInfo();
            // DownloadTaskUtils decides whether the language matches; the null language passed
            // during the search goes through the same check.
            if (DownloadTaskUtils.matchesLanguage(language, formatInfo)) {
                int mediaType = FormatInfoMediaType.getMediaType(formatInfo);
                if (mediaType == 5) {
                    // Extractions flagged only-for-muxing never become standalone tasks here.
                    if (extraction.getOnlyForMuxing() || extraction.getOnlyForMuxing()) {
                        continue;
                    }
                    HackedDownload hackedDownload = new HackedDownload(media, formatInfo, ieInfo,
                            extraction.getDownloadLink(), extraction.getHeaders(), extraction.getSize(), downloadLocation,
                            null, downloadChunkCount, null, null);
                    // Every download built in this class copies the extraction's expirable flag
                    // onto the download right after it is constructed.
                    hackedDownload.setDownloadLinkExpirable(extraction.getDownloadLinkExpirable());
                    downloadTasks.add(new VideoderTask(hackedDownload));
                }
            }
        }
        return downloadTasks;
    }

    /**
     * creates audio tasks. audio + mp3.
     */
    private List<VideoderTask> createAudioTasks(IEResult ieResult, Media media, String downloadLocation,
                                                int downloadChunkCount, IEInfo ieInfo, String language, boolean languageFilter) {
        // Builds four kinds of type-2 tasks for one language: plain downloads, mp3 conversions, a
        // second set of plain "direct" downloads and m4a copy conversions. It then removes
        // repeats, filters out low bitrates and sorts. languageFilter true also admits
        // only-for-muxing extractions, which the language search relies on.
        List<VideoderTask> tasks = new ArrayList<>();
        ArrayList<VideoderTask> audioTasks = new ArrayList<>();
        for (IEExtraction extraction : ieResult.getExtractions()) {
            FormatInfo formatInfo = extraction.getFormatInfo();
            // Only this first pass requires hasNoLanguage to be false; the later passes accept
            // type-2 extractions either way.
            if (!hasNoLanguage(extraction) && DownloadTaskUtils.matchesLanguage(language, formatInfo)) {
                int mediaType = FormatInfoMediaType.getMediaType(formatInfo);
                if (mediaType == 2 && (languageFilter || !extraction.getOnlyForMuxing())
                        && formatInfo.getExtension().equals("")) {
                    HackedDownload hackedDownload = new HackedDownload(media, formatInfo, ieInfo,
                            extraction.getDownloadLink(), extraction.getHeaders(), extraction.getSize(), downloadLocation,
                            null, downloadChunkCount, null, null);
                    hackedDownload.setDownloadLinkExpirable(extraction.getDownloadLinkExpirable());
                    audioTasks.add(new VideoderTask(hackedDownload));
                }
            }
        }

        // Conversion tasks are built only when ffmpeg is supported; otherwise this list stays
        // empty.
        ArrayList<VideoderTask> audioToMp3Tasks = new ArrayList<>();
        if (FfmpegHelper.isFfmpegSupported()) {
            for (IEExtraction extraction : ieResult.getExtractions()) {
                FormatInfo formatInfo = extraction.getFormatInfo();
                if (DownloadTaskUtils.matchesLanguage(language, formatInfo)) {
                    int mediaType = FormatInfoMediaType.getMediaType(formatInfo);
                    // Accepts an extraction whose extension matches either of two literals.
                    if (mediaType == 2 && (languageFilter || !extraction.getOnlyForMuxing())
                            && (formatInfo.getExtension().equals("")
                            || formatInfo.getExtension().equals(""))) {
                        // bitrate only feeds the output path; finalBitrate is what the conversion
                        // receives, and it stays -1 unless the branch below sets it.
                        long bitrate = formatInfo.getAudioBitrate();
                        AudioFormat audioFormat = AudioFormat.mp3_copy;
                        int finalBitrate = -1;
                        // Re-encoding is chosen only for the first extension literal and a source
                        // bitrate from 160 to 256 inclusive, which is then recorded as 256.
                        // Example: a 192 source gives mp3_cbr with 256 in both the path and the
                        // conversion. A 128 source stays mp3_copy, with 128 in the path and -1
                        // passed.
                        if (formatInfo.getExtension().equals("")
                                && formatInfo.getAudioBitrate() >= 160 && formatInfo.getAudioBitrate() <= 256) {
                            audioFormat = AudioFormat.mp3_cbr;
                            bitrate = 256;
                            finalBitrate = 256;
                        }

                        // The source file goes to a conversion path built from the download
                        // folder, the media's web id, the bitrate and the format's encoding extra,
                        // not to downloadLocation itself.
                        HackedDownload downloadToConvert = new HackedDownload(media, formatInfo, ieInfo,
                        extraction.getDownloadLink(), extraction.getHeaders(), extraction.getSize(),
                        DownloadTaskFactory.appendConversionPath(downloadLocation, media.getWebId(), "",
                                bitrate, audioFormat.getAudioEncodingExtra()),
                        null, downloadChunkCount, null, null);
                        downloadToConvert.setDownloadLinkExpirable(extraction.getDownloadLinkExpirable());
                        ConversionTask conversionTask = new ConversionTask(downloadToConvert,
                                audioFormat, finalBitrate, -1, null);
                        audioToMp3Tasks.add(new VideoderTask(conversionTask));
                    }
                }
            }
        }
        // Only one of these two lists is filled. m4a copy conversions are built when ffmpeg is
        // supported, ieInfo exists and its id equals a fixed literal. Plain downloads are built in
        // every other case, including a missing site config.
        ArrayList<VideoderTask> directAudioTasks = new ArrayList<>();
        ArrayList<VideoderTask> audioToM4aTasks = new ArrayList<>();
        if (FfmpegHelper.isFfmpegSupported() && ieInfo != null
                && ieInfo.getId() != null && ieInfo.getId().equals("Youtube")) {
            for (IEExtraction extraction : ieResult.getExtractions()) {
                FormatInfo formatInfo = extraction.getFormatInfo();
                if (DownloadTaskUtils.matchesLanguage(language, formatInfo)) {
                    int mediaType = FormatInfoMediaType.getMediaType(formatInfo);
                    if (mediaType == 2 && (languageFilter || !extraction.getOnlyForMuxing())
                            && formatInfo.getExtension().equals("")) {

                        // The source bitrate goes into the conversion path with no encoding extra,
                        // and the conversion gets -1 as its bitrate.
                        HackedDownload downloadToConvert = new HackedDownload(media, formatInfo, ieInfo,
                                extraction.getDownloadLink(), extraction.getHeaders(), extraction.getSize(),
                                DownloadTaskFactory.appendConversionPath(downloadLocation, media.getWebId(), "",
                                        formatInfo.getAudioBitrate(), null),
                                null, downloadChunkCount, null, null);
                        downloadToConvert.setDownloadLinkExpirable(extraction.getDownloadLinkExpirable());
                        ConversionTask conversionTask = new ConversionTask(downloadToConvert,
                                AudioFormat.m4a_copy, -1, -1, null);
                        audioToM4aTasks.add(new VideoderTask(conversionTask));
                    }
                }
            }
        } else {
            // Fallback branch: plain downloads saved straight to downloadLocation, with no
            // conversion path.
            for (IEExtraction extraction : ieResult.getExtractions()) {
                FormatInfo formatInfo = extraction.getFormatInfo();
                if (DownloadTaskUtils.matchesLanguage(language, formatInfo)) {
                    int mediaType = FormatInfoMediaType.getMediaType(formatInfo);
                    if (mediaType == 2 && (languageFilter || !extraction.getOnlyForMuxing())
                            && formatInfo.getExtension().equals("")) {
                        HackedDownload hackedDownload = new HackedDownload(media, formatInfo, ieInfo,
                                extraction.getDownloadLink(), extraction.getHeaders(), extraction.getSize(), downloadLocation,
                                null, downloadChunkCount, null, null);
                        hackedDownload.setDownloadLinkExpirable(extraction.getDownloadLinkExpirable());
                        directAudioTasks.add(new VideoderTask(hackedDownload));
                    }

                }
            }
        }

        // drop conversions whose bitrate matches a direct audio download of the same language
        for (VideoderTask m4aTask : audioTasks) {
            // The outer loop walks the first-pass plain downloads. An mp3 conversion survives only
            // if no plain download shares both its source bitrate and its language. Example: a
            // plain en 128 download removes en conversions from a 128 source but keeps a fr one.
            Iterator<VideoderTask> mp3TasksIterator = audioToMp3Tasks.iterator();
            while (mp3TasksIterator.hasNext()) {
                VideoderTask mp3Task = mp3TasksIterator.next();
                if (mp3Task.getConversionTask().getDownloadToConvert().getFormatInfo().getAudioBitrate() == m4aTask.getSimpleHackedDownload().getFormatInfo().getAudioBitrate()) {
                    if (DownloadTaskUtils.isSameLanguage(mp3Task, m4aTask)) {
                        mp3TasksIterator.remove();
                    }
                }
            }
        }
        // Keeps the first task for each bitrate and language pair within audioTasks, so list order
        // decides which of two equal extractions survives. Dedupe works within one list only: a
        // direct download and an m4a conversion of the same bitrate both stay.
        ArrayList<VideoderTask> tempVideoderTaskList = new ArrayList<>();
        for (VideoderTask audioTask : audioTasks) {
            boolean alreadyExists = false;
            for (VideoderTask temp : tempVideoderTaskList) {
                if (temp.getSimpleHackedDownload().getFormatInfo().getAudioBitrate() == audioTask.getSimpleHackedDownload().getFormatInfo().getAudioBitrate()) {
                    if (DownloadTaskUtils.isSameLanguage(temp, audioTask)) {
                        alreadyExists = true;
                        break;
                    }
                }
            }
            if (!alreadyExists) {
                tempVideoderTaskList.add(audioTask);
            }
        }
        // The kept tasks are copied back and the scratch list is cleared, so the next list starts
        // from empty.
        audioTasks.clear();
        audioTasks.addAll(tempVideoderTaskList);
        tempVideoderTaskList.clear();
        // Same first-wins dedupe for the direct downloads.
        for (VideoderTask audioTask : directAudioTasks) {
            boolean alreadyExists = false;
            for (VideoderTask temp : tempVideoderTaskList) {
                if (temp.getSimpleHackedDownload().getFormatInfo().getAudioBitrate() == audioTask.getSimpleHackedDownload().getFormatInfo().getAudioBitrate()) {
                    if (DownloadTaskUtils.isSameLanguage(temp, audioTask)) {
                        alreadyExists = true;
                        break;
                    }
                }
            }
            if (!alreadyExists) {
                tempVideoderTaskList.add(audioTask);
            }
        }
        directAudioTasks.clear();
        directAudioTasks.addAll(tempVideoderTaskList);
        tempVideoderTaskList.clear();
        // Conversions are compared by the bitrate of the file they download before converting.
        for (VideoderTask audioTask : audioToM4aTasks) {
            boolean alreadyExists = false;
            for (VideoderTask temp : tempVideoderTaskList) {
                if (temp.getConversionTask().getDownloadToConvert().getFormatInfo().getAudioBitrate() ==
                        audioTask.getConversionTask().getDownloadToConvert().getFormatInfo().getAudioBitrate()) {
                    if (DownloadTaskUtils.isSameLanguage(temp, audioTask)) {
                        alreadyExists = true;
                        break;
                    }
                }
            }
            if (!alreadyExists) {
                tempVideoderTaskList.add(audioTask);
            }
        }
        audioToM4aTasks.clear();
        audioToM4aTasks.addAll(tempVideoderTaskList);
        tempVideoderTaskList.clear();
        // The mp3 dedupe runs after the removal against plain downloads, so it only sees the
        // survivors.
        for (VideoderTask audioTask : audioToMp3Tasks) {
            boolean alreadyExists = false;
            for (VideoderTask temp : tempVideoderTaskList) {
                if (temp.getConversionTask().getDownloadToConvert().getFormatInfo().getAudioBitrate() ==
                        audioTask.getConversionTask().getDownloadToConvert().getFormatInfo().getAudioBitrate()) {
                    if (DownloadTaskUtils.isSameLanguage(temp, audioTask)) {
                        alreadyExists = true;
                        break;
                    }
                }
            }
            if (!alreadyExists) {
                tempVideoderTaskList.add(audioTask);
            }
        }
        audioToMp3Tasks.clear();
        audioToMp3Tasks.addAll(tempVideoderTaskList);
        tempVideoderTaskList.clear();
        // This order matters later only among ties: a stable sort followed by a reverse flips tied
        // tasks relative to it.
        tasks.addAll(audioTasks);
        tasks.addAll(audioToMp3Tasks);
        tasks.addAll(directAudioTasks);
        tasks.addAll(audioToM4aTasks);

        // once any task has a bitrate of at least 100, drop the ones below it
        boolean hadFixedSomething = false;
        // The scan stops at the first task reaching 100. Task types other than the two handled
        // here never set the flag and are never removed below.
        for (VideoderTask task : tasks) {
            switch (task.getType()) {
                case SIMPLE_HACKED_DOWNLOAD:
                    if (task.getSimpleHackedDownload().getFormatInfo().getAudioBitrate() >= 100) {
                        hadFixedSomething = true;
                    }
                    break;
                case HACKED_DOWNLOAD_CONVERT_TO_AUDIO:
                    if (task.getConversionTask().getDownloadToConvert().getFormatInfo().getAudioBitrate() >= 100) {
                        hadFixedSomething = true;
                    }
                    break;
            }
            if (hadFixedSomething) {
                break;
            }
        }

        // Example: bitrates 48, 64 and 128 leave only 128, while 48 and 64 alone are all kept.
        // Since the task that set the flag always stays, this step never empties a non-empty list.
        if (hadFixedSomething) {
            Iterator<VideoderTask> videoderTaskIterator = tasks.iterator();
            while (videoderTaskIterator.hasNext()) {
                VideoderTask task = videoderTaskIterator.next();
                switch (task.getType()) {
                    case SIMPLE_HACKED_DOWNLOAD:
                        if (task.getSimpleHackedDownload().getFormatInfo().getAudioBitrate() < 100) {
                            videoderTaskIterator.remove();
                        }
                        break;
                    case HACKED_DOWNLOAD_CONVERT_TO_AUDIO:
                        if (task.getConversionTask().getDownloadToConvert().getFormatInfo().getAudioBitrate() < 100) {
                            videoderTaskIterator.remove();
                        }
                        break;
                }
            }
        }

        try {
            // Sorts ascending, then reverses below. compareFormats ranks a task whose extension
            // equals the literal above one that does not, then compares numbers. Plain downloads
            // supply their source bitrate and extension. Conversions supply
            // FFmpegExecutor.getOutputSize and their target format's extension.
            Collections.sort(tasks, new Comparator<VideoderTask>() {
                @Override
                public int compare(VideoderTask o1, VideoderTask o2) {
                    if (o1.getType().equals(VideoderTask.TaskType.SIMPLE_HACKED_DOWNLOAD) && o2.getType().equals(VideoderTask.TaskType.SIMPLE_HACKED_DOWNLOAD)) {
                        return compareFormats(o1.getSimpleHackedDownload().getFormatInfo().getExtension(), o2.getSimpleHackedDownload().getFormatInfo().getExtension(),
                                o1.getSimpleHackedDownload().getFormatInfo().getAudioBitrate(), o2.getSimpleHackedDownload().getFormatInfo().getAudioBitrate());
                    } else if (o1.getType().equals(VideoderTask.TaskType.SIMPLE_HACKED_DOWNLOAD) && o2.getType().equals(VideoderTask.TaskType.HACKED_DOWNLOAD_CONVERT_TO_AUDIO)) {
                        return compareFormats(o1.getSimpleHackedDownload().getFormatInfo().getExtension(), o2.getConversionTask().getConvertTo().getExtension(),
                                o1.getSimpleHackedDownload().getFormatInfo().getAudioBitrate(), FFmpegExecutor.getOutputSize(o2.getConversionTask()));
                    } else if (o1.getType().equals(VideoderTask.TaskType.HACKED_DOWNLOAD_CONVERT_TO_AUDIO) && o2.getType().equals(VideoderTask.TaskType.SIMPLE_HACKED_DOWNLOAD)) {
                        return compareFormats(o1.getConversionTask().getConvertTo().getExtension(), o2.getSimpleHackedDownload().getFormatInfo().getExtension(),
                                FFmpegExecutor.getOutputSize(o1.getConversionTask()), o2.getSimpleHackedDownload().getFormatInfo().getAudioBitrate());
                    } else if (o1.getType().equals(VideoderTask.TaskType.HACKED_DOWNLOAD_CONVERT_TO_AUDIO) && o2.getType().equals(VideoderTask.TaskType.HACKED_DOWNLOAD_CONVERT_TO_AUDIO)) {
                        return compareFormats(o1.getConversionTask().getConvertTo().getExtension(), o2.getConversionTask().getConvertTo().getExtension(),
                                FFmpegExecutor.getOutputSize(o1.getConversionTask()), FFmpegExecutor.getOutputSize(o2.getConversionTask()));
                    }
                    // Any pair involving another task type compares as 0, so such tasks keep their
                    // place relative to each other.
                    return 0;
                }

                // Returning 1 places the first argument later in ascending order. Example with
                // neither extension matching the literal: values 256 and 128 return 1, so 128
                // sorts first and ends last after the reverse.
                private int compareFormats(String extension1, String extension2, long sizeOne, long sizeTwo) {
                    if (extension1.equals("") && !extension2.equals("")) {
                        return 1;
                    } else if (!extension1.equals("") && extension2.equals("")) {
                        return -1;
                    } else {
                        if (sizeOne > sizeTwo) {
                            return 1;
                        } else if (sizeTwo > sizeOne) {
                            return -1;
                        }
                        return 0;
                    }
                }
            });
        } catch (Exception e) {
            // A comparator exception is logged to Crashlytics, and the list is returned in
            // whatever order the sort left it, still reversed below.
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        // After reversing, tasks whose extension matches the literal come first, each group runs
        // from largest value to smallest, and tied tasks appear in the reverse of their
        // concatenation order.
        Collections.reverse(tasks);
        return tasks;
    }


    /**
     * creates video tasks.
     */
    private List<VideoderTask> createVideoTasks(IEResult ieResult, Media media, String downloadLocation,
                                                int downloadChunkCount, IEInfo ieInfo, String language) {
        // Builds type-3 tasks in several groups: plain downloads under four extension checks, HLS
        // tasks for extractions hasNoLanguage flags and, with ffmpeg, type-1 video paired with
        // type-2 audio. It then prunes across groups and sorts by resolution, highest first.
        // Type-3 extractions flagged only-for-muxing are skipped in every group.
        List<VideoderTask> tasks = new ArrayList<>();
        ArrayList<VideoderTask> videoTasks = new ArrayList<>();
        for (IEExtraction extraction : ieResult.getExtractions()) {
            FormatInfo formatInfo = extraction.getFormatInfo();
            if (DownloadTaskUtils.matchesLanguage(language, formatInfo)) {
                int mediaType = FormatInfoMediaType.getMediaType(formatInfo);
                // Plain downloads need hasNoLanguage to be false; the opposite case becomes an HLS
                // task below.
                if (mediaType == 3 && formatInfo.getExtension().equals("")
                        && !hasNoLanguage(extraction) && !extraction.getOnlyForMuxing()) {
                    HackedDownload hackedDownload = new HackedDownload(media, formatInfo, ieInfo,
                            extraction.getDownloadLink(), extraction.getHeaders(), extraction.getSize(), downloadLocation,
                            null, downloadChunkCount, null, null);
                    hackedDownload.setDownloadLinkExpirable(extraction.getDownloadLinkExpirable());
                    videoTasks.add(new VideoderTask(hackedDownload));
                }
            }
        }

        // The secondary, equivalent and other lists repeat this filter with their own extension
        // checks; the pruning chain below decides which copy of an equal-resolution format
        // survives.
        ArrayList<VideoderTask> secondaryVideoTasks = new ArrayList<>();
        for (IEExtraction extraction : ieResult.getExtractions()) {
            FormatInfo formatInfo = extraction.getFormatInfo();
            if (DownloadTaskUtils.matchesLanguage(language, formatInfo)) {
                int mediaType = FormatInfoMediaType.getMediaType(formatInfo);
                if (mediaType == 3 && formatInfo.getExtension().equals("")
                        && !hasNoLanguage(extraction) && !extraction.getOnlyForMuxing()) {
                    HackedDownload hackedDownload = new HackedDownload(media, formatInfo, ieInfo,
                            extraction.getDownloadLink(), extraction.getHeaders(), extraction.getSize(), downloadLocation,
                            null, downloadChunkCount, null, null);
                    hackedDownload.setDownloadLinkExpirable(extraction.getDownloadLinkExpirable());
                    secondaryVideoTasks.add(new VideoderTask(hackedDownload));
                }
            }
        }


        ArrayList<VideoderTask> equivalentVideoTasks = new ArrayList<>();
        for (IEExtraction extraction : ieResult.getExtractions()) {
            FormatInfo formatInfo = extraction.getFormatInfo();
            if (DownloadTaskUtils.matchesLanguage(language, formatInfo)) {
                int mediaType = FormatInfoMediaType.getMediaType(formatInfo);
                if (mediaType == 3 && formatInfo.getExtension().replaceAll("", "")
                        .equals("") && !hasNoLanguage(extraction) && !extraction.getOnlyForMuxing()) {
                    HackedDownload hackedDownload = new HackedDownload(media, formatInfo, ieInfo,
                            extraction.getDownloadLink(), extraction.getHeaders(), extraction.getSize(), downloadLocation,
                            null, downloadChunkCount, null, null);
                    hackedDownload.setDownloadLinkExpirable(extraction.getDownloadLinkExpirable());
                    equivalentVideoTasks.add(new VideoderTask(hackedDownload));
                }
            }
        }

        ArrayList<VideoderTask> otherVideoTasks = new ArrayList<>();
        for (IEExtraction extraction : ieResult.getExtractions()) {
            FormatInfo formatInfo = extraction.getFormatInfo();
            if (DownloadTaskUtils.matchesLanguage(language, formatInfo)) {
                int mediaType = FormatInfoMediaType.getMediaType(formatInfo);
                if (mediaType == 3 && formatInfo.getExtension().equals("")
                        && !hasNoLanguage(extraction) && !extraction.getOnlyForMuxing()) {
                    HackedDownload hackedDownload = new HackedDownload(media, formatInfo, ieInfo,
                            extraction.getDownloadLink(), extraction.getHeaders(), extraction.getSize(), downloadLocation,
                            null, downloadChunkCount, null, null);
                    hackedDownload.setDownloadLinkExpirable(extraction.getDownloadLinkExpirable());
                    otherVideoTasks.add(new VideoderTask(hackedDownload));
                }
            }
        }


        ArrayList<VideoderTask> hlsTasks = new ArrayList<>();
        for (IEExtraction extraction : ieResult.getExtractions()) {
            FormatInfo formatInfo = extraction.getFormatInfo();
            if (DownloadTaskUtils.matchesLanguage(language, formatInfo)) {
                int mediaType = FormatInfoMediaType.getMediaType(formatInfo);
                // Every type-3 extraction that hasNoLanguage flags and that is not only-for-muxing
                // becomes an HLS task, whatever its extension; HlsTask gets null as its second
                // argument.
                if (mediaType == 3 && hasNoLanguage(extraction) && !extraction.getOnlyForMuxing()) {
                    HackedDownload hackedDownload = new HackedDownload(media, formatInfo, ieInfo,
                            extraction.getDownloadLink(), extraction.getHeaders(), extraction.getSize(), downloadLocation,
                            null, downloadChunkCount, null, null);
                    hackedDownload.setDownloadLinkExpirable(extraction.getDownloadLinkExpirable());
                    HlsTask hlsTask = new HlsTask(hackedDownload, null);
                    hlsTasks.add(new VideoderTask(hlsTask));
                }
            }
        }

        // The first audio pool feeds the primary muxing list; the second and third pools both feed
        // the secondary list.
        ArrayList<VideoderTask> primaryMuxingTasks = new ArrayList<>();
        ArrayList<VideoderTask> secondaryMuxingTasks = new ArrayList<>();
        ArrayList<IEExtraction> primaryAudioExtractions = new ArrayList<>();
        ArrayList<IEExtraction> secondaryAudioExtractions = new ArrayList<>();
        ArrayList<IEExtraction> otherAudioExtractions = new ArrayList<>();
        // Without ffmpeg support no muxing task is created and the three audio pools stay empty.
        boolean isMp3Supported = FfmpegHelper.isFfmpegSupported();

        if (isMp3Supported) {
            for (IEExtraction extraction : ieResult.getExtractions()) {
                FormatInfo formatInfo = extraction.getFormatInfo();
                if (DownloadTaskUtils.matchesLanguage(language, formatInfo)) {
                    int mediaType = FormatInfoMediaType.getMediaType(formatInfo);
                    // Audio pools are filtered by language, but the video side below is not, so
                    // every matching type-1 extraction gets paired with audio of this language.
                    if (mediaType == 2 && formatInfo.getExtension().equals("")) {
                        primaryAudioExtractions.add(extraction);
                    }
                }
            }
            // The pool must be non-empty because pickClosestExtraction reads index 0 and would
            // throw on an empty list.
            if (primaryAudioExtractions.size() > 0) {
                for (IEExtraction videoDownloadFormatExtraction : ieResult.getExtractions()) {
                    FormatInfo formatInfo = videoDownloadFormatExtraction.getFormatInfo();
                    int mediaType = FormatInfoMediaType.getMediaType(formatInfo);
                    // Each type-1 extraction with a matching extension yields one muxing task per
                    // non-empty pool, so the same video can sit in both muxing lists until
                    // pruning.
                    if (mediaType == 1
                            && formatInfo.getExtension().equals("")) {
                        HackedDownload hackedDownloadTypeOne = new HackedDownload(media, formatInfo, ieInfo,
                                videoDownloadFormatExtraction.getDownloadLink(), videoDownloadFormatExtraction.getHeaders(), videoDownloadFormatExtraction.getSize(),
                                DownloadTaskFactory.appendMuxingPath(downloadLocation, media.getWebId(), formatInfo.getVideoWidth(),
                                        formatInfo.getVideoHeight()), null, downloadChunkCount, null, null);
                        hackedDownloadTypeOne.setDownloadLinkExpirable(videoDownloadFormatExtraction.getDownloadLinkExpirable());
                        // The pool is sorted again in place on every call, so every video in the
                        // same height band gets the same audio pick.
                        IEExtraction audioDownloadExtraction = pickClosestExtraction(videoDownloadFormatExtraction, primaryAudioExtractions);
                        // The audio download reuses the video extraction's headers rather than its
                        // own, and goes to the same muxing path, built from the web id and the
                        // video's width and height.
                        HackedDownload hackedDownloadTypeTwo = new HackedDownload(media, audioDownloadExtraction.getFormatInfo(), ieInfo,
                                audioDownloadExtraction.getDownloadLink(), videoDownloadFormatExtraction.getHeaders(), audioDownloadExtraction.getSize(),
                                DownloadTaskFactory.appendMuxingPath(downloadLocation, media.getWebId(), formatInfo.getVideoWidth(),
                                        formatInfo.getVideoHeight()), null, downloadChunkCount, null, null);
                        hackedDownloadTypeTwo.setDownloadLinkExpirable(audioDownloadExtraction.getDownloadLinkExpirable());
                        MuxingTask muxingTask = new MuxingTask(hackedDownloadTypeOne, hackedDownloadTypeTwo, null);
                        primaryMuxingTasks.add(new VideoderTask(muxingTask));
                    }
                }
            }

            // Second pool, with the same language filter and its own extension check; its pairs go
            // to secondaryMuxingTasks.
            for (IEExtraction extraction : ieResult.getExtractions()) {
                FormatInfo formatInfo = extraction.getFormatInfo();
                if (DownloadTaskUtils.matchesLanguage(language, formatInfo)) {
                    int mediaType = FormatInfoMediaType.getMediaType(formatInfo);
                    if (mediaType == 2
                            && (formatInfo.getExtension().equals(""))) {
                        secondaryAudioExtractions.add(extraction);
                    }
                }
            }
            if (secondaryAudioExtractions.size() > 0) {
                for (IEExtraction videoDownloadFormatExtraction : ieResult.getExtractions()) {
                    FormatInfo formatInfo = videoDownloadFormatExtraction.getFormatInfo();
                    int mediaType = FormatInfoMediaType.getMediaType(formatInfo);
                    if (mediaType == 1
                            && formatInfo.getExtension().equals("")) {
                        HackedDownload hackedDownloadTypeOne = new HackedDownload(media, formatInfo, ieInfo,
                                videoDownloadFormatExtraction.getDownloadLink(), videoDownloadFormatExtraction.getHeaders(), videoDownloadFormatExtraction.getSize(),
                                DownloadTaskFactory.appendMuxingPath(downloadLocation, media.getWebId(), formatInfo.getVideoWidth(),
                                        formatInfo.getVideoHeight()), null, downloadChunkCount, null, null);
                        hackedDownloadTypeOne.setDownloadLinkExpirable(videoDownloadFormatExtraction.getDownloadLinkExpirable());
                        IEExtraction audioDownloadExtraction = pickClosestExtraction(videoDownloadFormatExtraction, secondaryAudioExtractions);
                        HackedDownload hackedDownloadTypeTwo = new HackedDownload(media, audioDownloadExtraction.getFormatInfo(), ieInfo,
                                audioDownloadExtraction.getDownloadLink(), videoDownloadFormatExtraction.getHeaders(), audioDownloadExtraction.getSize(),
                                DownloadTaskFactory.appendMuxingPath(downloadLocation, media.getWebId(), formatInfo.getVideoWidth(),
                                        formatInfo.getVideoHeight()), null, downloadChunkCount, null, null);
                        hackedDownloadTypeTwo.setDownloadLinkExpirable(audioDownloadExtraction.getDownloadLinkExpirable());
                        MuxingTask muxingTask = new MuxingTask(hackedDownloadTypeOne, hackedDownloadTypeTwo, null);
                        secondaryMuxingTasks.add(new VideoderTask(muxingTask));
                    }
                }
            }

            // Third pool; its pairs are also appended to secondaryMuxingTasks.
            for (IEExtraction extraction : ieResult.getExtractions()) {
                FormatInfo formatInfo = extraction.getFormatInfo();
                if (DownloadTaskUtils.matchesLanguage(language, formatInfo)) {
                    int mediaType = FormatInfoMediaType.getMediaType(formatInfo);
                    if (mediaType == 2
                            && (formatInfo.getExtension().equals(""))) {
                        otherAudioExtractions.add(extraction);
                    }
                }
            }
            if (otherAudioExtractions.size() > 0) {
                for (IEExtraction videoDownloadFormatExtraction : ieResult.getExtractions()) {
                    FormatInfo formatInfo = videoDownloadFormatExtraction.getFormatInfo();
                    int mediaType = FormatInfoMediaType.getMediaType(formatInfo);
                    if (mediaType == 1
                            && formatInfo.getExtension().equals("")) {
                        HackedDownload hackedDownloadTypeOne = new HackedDownload(media, formatInfo, ieInfo,
                                videoDownloadFormatExtraction.getDownloadLink(), videoDownloadFormatExtraction.getHeaders(), videoDownloadFormatExtraction.getSize(),
                                DownloadTaskFactory.appendMuxingPath(downloadLocation, media.getWebId(), formatInfo.getVideoWidth(),
                                        formatInfo.getVideoHeight()), null, downloadChunkCount, null, null);
                        hackedDownloadTypeOne.setDownloadLinkExpirable(videoDownloadFormatExtraction.getDownloadLinkExpirable());
                        IEExtraction audioDownloadExtraction = pickClosestExtraction(videoDownloadFormatExtraction, otherAudioExtractions);
                        HackedDownload hackedDownloadTypeTwo = new HackedDownload(media, audioDownloadExtraction.getFormatInfo(), ieInfo,
                                audioDownloadExtraction.getDownloadLink(), videoDownloadFormatExtraction.getHeaders(), audioDownloadExtraction.getSize(),
                                DownloadTaskFactory.appendMuxingPath(downloadLocation, media.getWebId(), formatInfo.getVideoWidth(),
                                        formatInfo.getVideoHeight()), null, downloadChunkCount, null, null);
                        hackedDownloadTypeTwo.setDownloadLinkExpirable(audioDownloadExtraction.getDownloadLinkExpirable());
                        MuxingTask muxingTask = new MuxingTask(hackedDownloadTypeOne, hackedDownloadTypeTwo, null);
                        secondaryMuxingTasks.add(new VideoderTask(muxingTask));
                    }
                }
            }
        }

        // Each call removes from its second list any task that matches one in the first list by
        // width, height, language and frame-rate band; the first list is never changed. Calls run
        // in order, so a list pruned earlier prunes later lists only with what it still holds.
        // videoTasks is never the second argument, so all its entries survive this stage.
        removeDuplicateTasks(videoTasks, hlsTasks);
        removeDuplicateTasks(videoTasks, secondaryMuxingTasks);
        removeDuplicateTasks(videoTasks, primaryMuxingTasks);
        removeDuplicateTasks(videoTasks, secondaryVideoTasks);
        removeDuplicateTasks(videoTasks, otherVideoTasks);
        removeDuplicateTasks(videoTasks, equivalentVideoTasks);
        // hlsTasks loses only what videoTasks already covers, then prunes the muxing lists and the
        // remaining plain lists.
        removeDuplicateTasks(hlsTasks, secondaryMuxingTasks);
        removeDuplicateTasks(hlsTasks, primaryMuxingTasks);
        removeDuplicateTasks(hlsTasks, secondaryVideoTasks);
        removeDuplicateTasks(hlsTasks, otherVideoTasks);
        removeDuplicateTasks(hlsTasks, equivalentVideoTasks);
        // secondaryMuxingTasks, already pruned by videoTasks and hlsTasks, now prunes
        // primaryMuxingTasks, so at a shared resolution the secondary pair wins.
        removeDuplicateTasks(secondaryMuxingTasks, primaryMuxingTasks);
        removeDuplicateTasks(secondaryMuxingTasks, secondaryVideoTasks);
        removeDuplicateTasks(secondaryMuxingTasks, otherVideoTasks);
        removeDuplicateTasks(secondaryMuxingTasks, equivalentVideoTasks);
        removeDuplicateTasks(primaryMuxingTasks, otherVideoTasks);
        removeDuplicateTasks(primaryMuxingTasks, equivalentVideoTasks);
        removeDuplicateTasks(primaryMuxingTasks, otherVideoTasks);
        removeDuplicateTasks(primaryMuxingTasks, equivalentVideoTasks);
        // equivalentVideoTasks is pruned by all six other lists, so it keeps only resolutions none
        // of them offers.
        removeDuplicateTasks(secondaryVideoTasks, otherVideoTasks);
        removeDuplicateTasks(secondaryVideoTasks, equivalentVideoTasks);
        removeDuplicateTasks(otherVideoTasks, equivalentVideoTasks);
        // This concatenation order decides where tied entries end up after the stable sort and the
        // reverse.
        tasks.addAll(videoTasks);
        tasks.addAll(secondaryVideoTasks);
        tasks.addAll(equivalentVideoTasks);
        tasks.addAll(otherVideoTasks);
        tasks.addAll(hlsTasks);
        tasks.addAll(secondaryMuxingTasks);
        tasks.addAll(primaryMuxingTasks);
        try {
            // A further duplicate pass on the combined list runs inside the guarded block, so an
            // exception there also skips the sort, though the reverse below still runs.
            DownloadTaskUtils downloadTaskUtils = new DownloadTaskUtils();
            downloadTaskUtils.removeDuplicateTasks(tasks, true);
            Collections.sort(tasks, new Comparator<VideoderTask>() {
                @Override
                public int compare(VideoderTask o1, VideoderTask o2) {
                    int width1 = 0, width2 = 0;
                    int height1 = 0, height2 = 0;
                    int frameRate1 = 0, frameRate2 = 0;
                    // A task type with no case here keeps width, height and frame rate at 0 and so
                    // sorts as the smallest. For muxing tasks, the video half supplies the
                    // numbers.
                    switch (o1.getType()) {
                        case SIMPLE_HACKED_DOWNLOAD:
                            width1 = o1.getSimpleHackedDownload().getFormatInfo().getVideoWidth();
                            height1 = o1.getSimpleHackedDownload().getFormatInfo().getVideoHeight();
                            frameRate1 = o1.getSimpleHackedDownload().getFormatInfo().getVideoFrameRate();
                            break;
                        case HLS_TASK:
                            width1 = o1.getHlsTask().getDownload().getFormatInfo().getVideoWidth();
                            height1 = o1.getHlsTask().getDownload().getFormatInfo().getVideoHeight();
                            frameRate1 = o1.getHlsTask().getDownload().getFormatInfo().getVideoFrameRate();
                            break;
                        case HACKED_DOWNLOAD_MUX:
                            width1 = o1.getMuxingTask().getVideoToMux().getFormatInfo().getVideoWidth();
                            height1 = o1.getMuxingTask().getVideoToMux().getFormatInfo().getVideoHeight();
                            frameRate1 = o1.getMuxingTask().getVideoToMux().getFormatInfo().getVideoFrameRate();
                    }
                    switch (o2.getType()) {
                        case SIMPLE_HACKED_DOWNLOAD:
                            width2 = o2.getSimpleHackedDownload().getFormatInfo().getVideoWidth();
                            height2 = o2.getSimpleHackedDownload().getFormatInfo().getVideoHeight();
                            frameRate2 = o2.getSimpleHackedDownload().getFormatInfo().getVideoFrameRate();
                            break;
                        case HLS_TASK:
                            width2 = o2.getHlsTask().getDownload().getFormatInfo().getVideoWidth();
                            height2 = o2.getHlsTask().getDownload().getFormatInfo().getVideoHeight();
                            frameRate2 = o2.getHlsTask().getDownload().getFormatInfo().getVideoFrameRate();
                            break;
                        case HACKED_DOWNLOAD_MUX:
                            width2 = o2.getMuxingTask().getVideoToMux().getFormatInfo().getVideoWidth();
                            height2 = o2.getMuxingTask().getVideoToMux().getFormatInfo().getVideoHeight();
                            frameRate2 = o2.getMuxingTask().getVideoToMux().getFormatInfo().getVideoFrameRate();
                    }
                    // Frame rates of 30 or lower count as 0, so 24, 25 and 30 tie, and only rates
                    // above 30 rank higher.
                    frameRate1 = frameRate1 > 30 ? frameRate1 : 0;
                    frameRate2 = frameRate2 > 30 ? frameRate2 : 0;
                    return compareResolution(width1, height1, frameRate1, width2, height2, frameRate2);
                }

                // Example: 1920x1080 (sum 3000) beats 1280x720 (sum 2000). Two 1280x720 tasks at
                // 60 and 30 compare as 60 - 0, so 60 ranks higher. 1080x1920 against 1920x1080 has
                // equal sums but different sizes, so it compares by height: 1920 - 1080.
                private int compareResolution(int width1, int height1, int frameRate1, int width2, int height2, int frameRate2) {
                    // Width plus height, not pixel area, decides rank. So 1000x1000 ties 1280x720
                    // on the sum of 2000 and then wins on height, 1000 against 720.
                    int res1 = width1 + height1;
                    int res2 = width2 + height2;
                    if (res1 != res2) {
                        return res1 - res2;
                    } else if (width1 == width2 && height1 == height2) {
                        return frameRate1 - frameRate2;
                    } else {
                        return height1 - height2;
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        // Reversing the ascending sort puts the highest resolution first, and ties end up in the
        // reverse of the concatenation order.
        Collections.reverse(tasks);
        return tasks;
    }


    /**
     * Changes only shouldBeRemovedList, through its iterator, so removing during the scan does not
     * throw. Two tasks count as duplicates when width and height match exactly, DownloadTaskUtils
     * reports the same language and their frame rates fall in the same band. Example: a 1920x1080
     * task at 30 removes 1920x1080 at 25 (both 0) but not one at 60.
     */
    private void removeDuplicateTasks(ArrayList<VideoderTask> originalTaskList, ArrayList<VideoderTask> shouldBeRemovedList) {
        for (VideoderTask videoTask1 : originalTaskList) {
            Iterator<VideoderTask> videoderTaskIterator = shouldBeRemovedList.iterator();
            while (videoderTaskIterator.hasNext()) {
                VideoderTask videoTask2 = videoderTaskIterator.next();
                FormatInfo formatInfo1 = DownloadTaskUtils.getFormatInfo(videoTask1);
                FormatInfo formatInfo2 = DownloadTaskUtils.getFormatInfo(videoTask2);
                if (formatInfo1.getVideoWidth() == formatInfo2.getVideoWidth() && formatInfo1.getVideoHeight() == formatInfo2.getVideoHeight()) {
                    if (DownloadTaskUtils.isSameLanguage(videoTask1, videoTask2)) {
                        int format1FrameRate = formatInfo1.getVideoFrameRate() > 30 ? formatInfo1.getVideoFrameRate() : 0;
                        int format2FrameRate = formatInfo2.getVideoFrameRate() > 30 ? formatInfo2.getVideoFrameRate() : 0;
                        if (format1FrameRate == format2FrameRate) {
                            videoderTaskIterator.remove();
                        }
                    }
                }
            }
        }
    }

    /**
     * True when the file extension read from the download link matches a fixed literal, or the
     * format's container extra matches one; a null extension from the link only fails the first
     * test. Plain video downloads require false, HLS tasks require true.
     */
    private boolean hasNoLanguage(IEExtraction extraction) {
        String fileExtension = VideoderUtils.getFileExtension(extraction.getDownloadLink());
        // Calling equals on the literal means a null container extra gives false instead of
        // throwing.
        return (fileExtension != null && fileExtension.equals(""))
                || "".equals(extraction.getFormatInfo().getContainerFormatExtra());
    }

    /**
     * Precondition: audioExtractions must not be empty, or get(0) throws
     * IndexOutOfBoundsException. The list is sorted in place, so the caller's pool is reordered as
     * a side effect.
     */
    private IEExtraction pickClosestExtraction(final IEExtraction baseExtraction,
                                               ArrayList<IEExtraction> audioExtractions) {
        try {
            Collections.sort(audioExtractions, new Comparator<IEExtraction>() {
                @Override
                public int compare(IEExtraction one, IEExtraction two) {
                    return compareByBitrate(one, two);
                }


                public int compareByBitrate(IEExtraction one, IEExtraction two) {
                    // Returns 1 when the second argument has the higher bitrate, which sorts by
                    // audio bitrate in descending order; equal bitrates keep their previous order.
                    if (two.getFormatInfo().getAudioBitrate() > one.getFormatInfo().getAudioBitrate()) {
                        return 1;
                    } else if (two.getFormatInfo().getAudioBitrate() < one.getFormatInfo().getAudioBitrate()) {
                        return -1;
                    }
                    return 0;
                }
            });
        } catch (Exception e) {
            // A failed sort is logged, and the pick proceeds on whatever order the list is in.
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        // Picks by the video's height: above 400 gets the highest bitrate, below 160 the lowest,
        // and 160 to 400 the second highest when there are at least two. Example with pool [160,
        // 128, 48]: height 720 gets 160, 144 gets 48 and 360 gets 128. A single-entry pool returns
        // that entry for any height.
        if (baseExtraction.getFormatInfo().getVideoHeight() > 400) {
            return audioExtractions.get(0);
        } else if (baseExtraction.getFormatInfo().getVideoHeight() < 160) {
            return audioExtractions.get(audioExtractions.size() - 1);
        } else if (audioExtractions.size() >= 2) {
            return audioExtractions.get(1);
        } else {
            return audioExtractions.get(0);
        }
    }
}
