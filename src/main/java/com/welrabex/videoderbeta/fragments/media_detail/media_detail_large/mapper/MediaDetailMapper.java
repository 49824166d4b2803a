/*
 * Builds view models for the large media-detail screen from detail results, download tasks,
 * subtitles and playback errors. buildDownloadLinksSection makes one DownloadLinkAdapterModel per
 * language group, turning each task into type, quality and size strings through
 * buildTaskViewModel. It then adds subtitle options read from AppPreferences. buildErrorViewModel
 * maps a PlaybackError to a link item with a message, a retry flag and the primary link state. The
 * class keeps no state, and each preference is read at call time.
 */
package com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.mapper;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Size;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.fragments.downloads.DownloadsAdapter;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.presenter.adapter.info.MediaDetailLargeAdapter;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.downloadlinks.adapter.DownloadLinkAdapterModel;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.downloadlinks.adapter.DownloadLinkAdapterView;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.info.view.viewmodels.DownloadLinksSectionViewModel;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.info.view.viewmodels.DownloadLinksSectionViewModel2;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.info.view.viewmodels.LinkItemViewModel;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.info.view.viewmodels.MediaItemViewModel;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.info.view.viewmodels.MediaSubtitleOptionViewModel;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.info.view.viewmodels.ToggleViewModel;
import com.welrabex.videoderbeta.fragments.media_detail.model.MediaDetailResult;
import com.welrabex.videoderbeta.fragments.media_detail.model.MediaDownloadTasks;
import com.welrabex.videoderbeta.main.AppPreferences;
import com.welrabex.videoderbeta.taskmanager.ffmpeg.FFmpegExecutor;
import com.welrabex.videoderbeta.taskmanager.model.VideoderTask;
import com.welrabex.videoderbeta.taskmanager.model.DownloadTaskUtils;
import com.welrabex.videoderbeta.taskmanager.model.download.FormatInfoMediaType;
import com.welrabex.videoderbeta.utils.VideoderUtils;

import minelio.norderia.com.internal.AppUtils;
import minelio.norderia.com.internal.model.PlaybackError;
import minelio.norderia.com.internal.model.Subtitle;

import java.util.ArrayList;
import java.util.List;

public class MediaDetailMapper {

    /**
     * Returns null when the result, its media or the media title is blank or invalid. Otherwise
     * each flag only records whether an option exists: primary means playable, secondary
     * downloaded, quaternary favorite.
     */
    public MediaItemViewModel buildDetailViewModel(MediaDetailResult result) {
        if (result == null || result.getMedia() == null ||
                AppUtils.StringUtils.isBlankOrInvalid(result.getMedia().getMedia().getTitle())) {
            return null;
        }

        MediaItemViewModel viewModel = new MediaItemViewModel();
        viewModel.setMedia(result.getMedia().getMedia());

        boolean isPlayable = result.getMedia().getPrimaryOption() != null;
        boolean isDownloaded = result.getMedia().getSecondaryOption() != null;
        boolean isFav = result.getMedia().getQuaternaryOption() != null;

        // Items built here are always visible.
        viewModel.setHidden(false);
        viewModel.setDownloaded(isDownloaded);
        viewModel.setPlayable(isPlayable);
        viewModel.setFavorite(isFav);

        return viewModel;
    }

    /**
     * Passes null subtitles, so the section's subtitle options end up null.
     */
    public DownloadLinksSectionViewModel buildDownloadLinksSection(
            int type,
            String title,
            int noOfItems,
            @Size List<MediaDownloadTasks> items
    ) {
        return buildDownloadLinksSection(type, title, noOfItems, items, null);
    }

    /**
     * items is iterated with no null check. Each MediaDownloadTasks entry becomes one adapter
     * model in input order, and its tasks keep their order; languages with 3 and 2 tasks give two
     * models with counts 3 and 2. noOfItems is passed through unchecked.
     */
    public DownloadLinksSectionViewModel buildDownloadLinksSection(
            int type,
            String title,
            int noOfItems,
            @Size List<MediaDownloadTasks> items,
            List<Subtitle> subtitles
    ) {
        List<DownloadLinkAdapterView> langAdapterViews = new ArrayList<>();

        for (MediaDownloadTasks item : items) {
            List<DownloadLinksSectionViewModel2> links = new ArrayList<>();
            for (VideoderTask videoderTask : item.getTasks()) {
                links.add(buildTaskViewModel(videoderTask));
            }
            langAdapterViews.add(new DownloadLinkAdapterModel(links, item.getLanguage()));

        }

        DownloadLinksSectionViewModel model = new DownloadLinksSectionViewModel(type, title, noOfItems, langAdapterViews);
        // Null or empty subtitles give null options, which are still set on the model.
        MediaSubtitleOptionViewModel subtitleViewModel = buildSubtitleOptions(subtitles);
        model.setSubtitleOptions(subtitleViewModel);

        return model;
    }

    /**
     * Picks the preferred subtitle and reads the default download mode and remember-choice
     * setting, all only when the list has entries.
     */
    private MediaSubtitleOptionViewModel buildSubtitleOptions(List<Subtitle> subtitles) {
        if (!VideoderUtils.isNullOrEmpty(subtitles)) {
            Subtitle preferredSubtitle = VideoderUtils.findPreferredSubtitle(subtitles);
            int defaultSubDownloadMode = AppPreferences.getDefaultSubDownloadMode();
            boolean rememberSubtitleDownloadChoice = AppPreferences.isRememberSubtitleDownloadChoice();

            MediaSubtitleOptionViewModel subtitleViewModel = new MediaSubtitleOptionViewModel(subtitles, preferredSubtitle, defaultSubDownloadMode, rememberSubtitleDownloadChoice);

            return subtitleViewModel;
        }
        return null;
    }

    /**
     * Defaults are an empty quality, a null type and a size of "--". Each branch overwrites only
     * what its task data supports, and an unknown task type makes both size and quality null.
     */
    public DownloadLinksSectionViewModel2 buildTaskViewModel(VideoderTask videoderTask) {
        String quality = "";
        String type = null;
        String size = "--";
        switch (videoderTask.getType()) {
            case SIMPLE_HACKED_DOWNLOAD: {
                // Codes 2, 3 and 5 are audio, video and image. Any other code leaves type null and
                // quality null, but the size below is still filled in.
                switch (FormatInfoMediaType.getMediaType(videoderTask.getSimpleHackedDownload().getFormatInfo())) {
                    case 2: // audio
                        // A bitrate of 128 gives "128 kbps"; zero or less leaves quality empty.
                        quality = videoderTask.getSimpleHackedDownload().getFormatInfo().getBitrate() > 0 ? videoderTask.getSimpleHackedDownload().getFormatInfo().getBitrate() + " kbps" : "";
                        type = videoderTask.getSimpleHackedDownload().getFormatInfo().getExtension().toUpperCase();
                        break;
                    case 3: // video
                        type = videoderTask.getSimpleHackedDownload().getFormatInfo().getExtension().toUpperCase();
                        if (videoderTask.getSimpleHackedDownload().getFormatInfo().getResolution() > 0) {
                            // The FPS suffix is added only above 30, so 60 gives the resolution
                            // label plus " (60 FPS )" and 30 adds nothing. A non-positive
                            // resolution falls back to the quality label, and quality stays empty
                            // when that label is blank.
                            quality = DownloadTaskUtils.getResolutionLabel(videoderTask.getSimpleHackedDownload().getFormatInfo().getResolution()) + (videoderTask.getSimpleHackedDownload().getFormatInfo().getFps() > 30 ? " (" + videoderTask
                                    .getSimpleHackedDownload()
                                    .getFormatInfo()
                                    .getFps() + " FPS )" : "");
                        } else {
                            String qualityLabel = videoderTask.getSimpleHackedDownload().getFormatInfo().getQualityLabel();
                            if (!AppUtils.StringUtils.isBlankOrInvalid(qualityLabel)) {
                                quality = qualityLabel;
                            }
                        }

                        break;
                    case 5: // image
                        type = videoderTask.getSimpleHackedDownload().getFormatInfo().getExtension().toUpperCase();

                        if (videoderTask.getSimpleHackedDownload().getFormatInfo().getWidth() > 0) {
                            // Width 1920 and height 1080 give "1920X1080"; a height of 0 gives
                            // just "1920".
                            quality = String.valueOf(videoderTask.getSimpleHackedDownload().getFormatInfo().getWidth()) + (videoderTask.getSimpleHackedDownload().getFormatInfo()
                                                                                                                   .getHeight() > 0 ? "X" + videoderTask.getSimpleHackedDownload().getFormatInfo()
                                                                                                                                                .getHeight() : "");
                        } else {
                            String qualityLabel = videoderTask.getSimpleHackedDownload().getFormatInfo().getQualityLabel();
                            if (!AppUtils.StringUtils.isBlankOrInvalid(qualityLabel)) {
                                quality = qualityLabel;
                            }
                        }
                        break;
                    default:
                        quality = null;
                        break;
                }

                // A non-positive size keeps the "--" default.
                if (videoderTask.getSimpleHackedDownload().getSize() > 0) {
                    size = VideoderUtils.formatByteSize(videoderTask.getSimpleHackedDownload().getSize(), "");
                }

                break;
            }
            case HLS_TASK: {
                type = videoderTask.getHlsTask().getDownload().getFormatInfo().getExtension().toUpperCase();
                if (videoderTask.getHlsTask().getDownload().getFormatInfo().getResolution() > 0) {
                    quality = DownloadTaskUtils.getResolutionLabel(videoderTask.getHlsTask().getDownload().getFormatInfo().getResolution()) +
                            (videoderTask.getHlsTask().getDownload().getFormatInfo().getFps() > 30 ? " (" + videoderTask.getHlsTask().getDownload().getFormatInfo().getFps() + " FPS )" : "");
                } else {
                    String qualityLabel = videoderTask.getHlsTask().getDownload().getFormatInfo().getQualityLabel();
                    if (!AppUtils.StringUtils.isBlankOrInvalid(qualityLabel)) {
                        quality = qualityLabel;
                    }
                }
                // Unlike the other branches, an unknown HLS size shows "-" rather than "--".
                size = videoderTask.getHlsTask().getDownload().getSize() <= 0 ? "-" : VideoderUtils.formatByteSize(videoderTask.getHlsTask().getDownload().getSize(), "");
                break;
            }
            case HACKED_DOWNLOAD_CONVERT_TO_AUDIO: {
                // The value from FFmpegExecutor.getOutputSize is shown with a " kbps" suffix; zero
                // or less leaves quality empty.
                long outputSize = FFmpegExecutor.getOutputSize(videoderTask.getConversionTask());
                quality = outputSize <= 0 ? "" : outputSize + " kbps";
                type = videoderTask.getConversionTask().getConvertTo().getExtension().toUpperCase();

                // Source size times the speed factor, truncated to long; 10,000,000 bytes at 0.5
                // gives 5,000,000. It is shown only when the source size is positive, otherwise
                // "--" stays.
                long estimatedSize = (long) (videoderTask.getConversionTask().getDownloadToConvert().getSize() * DownloadsAdapter.getSpeedFactor(videoderTask));
                size = videoderTask.getConversionTask().getDownloadToConvert().getSize() > 0 ?
                        VideoderUtils.formatByteSize(estimatedSize, "") : size;
                break;
            }
            case HACKED_DOWNLOAD_MUX: {
                type = videoderTask.getMuxingTask().getVideoToMux().getFormatInfo().getExtension().toUpperCase();
                if (videoderTask.getMuxingTask().getVideoToMux().getFormatInfo().getResolution() > 0) {
                    quality = DownloadTaskUtils.getResolutionLabel(videoderTask.getMuxingTask().getVideoToMux().getFormatInfo().getResolution()) +
                            (videoderTask.getMuxingTask().getVideoToMux().getFormatInfo().getFps() > 30 ? " (" + videoderTask.getMuxingTask().getVideoToMux().getFormatInfo().getFps() + " FPS )" : "");
                } else {
                    String qualityLabel = videoderTask.getMuxingTask().getVideoToMux().getFormatInfo().getQualityLabel();
                    if (!AppUtils.StringUtils.isBlankOrInvalid(qualityLabel)) {
                        quality = qualityLabel;
                    }
                }

                long videoSize = 0;
                // Sizes are added only when both parts are known. A 40 MB video plus a 5 MB audio
                // shows 45 MB, and if either part is unknown "--" stays instead of a partial
                // total.
                if (videoderTask.getMuxingTask().getVideoToMux().getSize() > 0
                        && videoderTask.getMuxingTask().getAudioToMux().getSize() > 0) {
                    videoSize = videoderTask.getMuxingTask().getVideoToMux().getSize() + videoderTask.getMuxingTask().getAudioToMux().getSize();
                }

                size = videoSize <= 0 ? size : VideoderUtils.formatByteSize(videoSize, "");
                break;
            }
            default:
                size = null;
                quality = null;
                break;
        }
        return new DownloadLinksSectionViewModel2(type, quality, size);
    }

    public LinkItemViewModel buildErrorViewModel(PlaybackError e, @NonNull Context context) {
        int errorCode = e.getErrorCode();
        // Every error item built here carries the primary link type as its state.
        int state = MediaDetailLargeAdapter.primaryLinkType;
        // codes 3 and 14 ask the user to log in
        if (errorCode == 3 || errorCode == 14) {
            // Login case: the first argument is the login-required text and the second the login
            // label.
            return new LinkItemViewModel(
                    context.getString(R.string.login_required),
                    context.getString(R.string.login), state);
        } else if (errorCode == 12
                && !AppUtils.StringUtils.isBlankOrInvalid(e.getCustomErrorMessage())) {
            // code 12 carries its own message
            return new LinkItemViewModel(
                    e.getCustomErrorMessage(),
                    e.isCustomErrorRetriable(), state);
        } else {
            // Fallback, also reached by code 12 when its custom message is blank. The message
            // resource comes from getErrorMessageResId and the retry flag from isRecoverableError.
            LinkItemViewModel errorViewModel = new LinkItemViewModel(
                    context.getString(VideoderUtils.getErrorMessageResId(e)),
                    VideoderUtils.isRecoverableError(e), state);
            // Marks the item selected only for download failures.
            errorViewModel.setSelected(VideoderUtils.isDownloadFailure(e));
            return errorViewModel;
        }
    }

    public ToggleViewModel buildEmptyState() {
        // The toggle starts from the auto-play-next preference at call time.
        return new ToggleViewModel(AppPreferences.isAutoPlayNextVideoEnabled());
    }
}
