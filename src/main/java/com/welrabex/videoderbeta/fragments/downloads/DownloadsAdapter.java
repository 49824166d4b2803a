/*
 * Feeds a RecyclerView with three kinds of rows: task rows, blank spacing pads and feed rows, with
 * every count, type and per-position item taken from a TaskListAdapter. Holders are created by
 * view type, and task holders get accent colors once at creation. Each task bind runs in two
 * phases: one branch per detailed DownloadState fills a set of scratch fields on the holder, then
 * a shared pass turns those fields into visibility, text, progress chunks, a thumbnail and an
 * icon. Taps and long presses on a task row are forwarded to a TaskActionListener together with
 * the task captured at bind time.
 */
package com.welrabex.videoderbeta.fragments.downloads;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v4.widget.Space;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.taskmanager.ffmpeg.FFmpegExecutor;
import com.welrabex.videoderbeta.taskmanager.model.DownloadState;
import com.welrabex.videoderbeta.taskmanager.model.DownloadTaskUtils;
import com.welrabex.videoderbeta.taskmanager.model.VideoderTask;
import com.welrabex.videoderbeta.taskmanager.model.download.FormatInfoMediaType;
import com.welrabex.videoderbeta.taskmanager.model.download.GeneralDownload;
import com.welrabex.videoderbeta.taskmanager.model.download.HackedDownload;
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
import com.welrabex.videoderbeta.ui.animation.BottomScrimPostprocessor;
import com.welrabex.videoderbeta.ui.customviews.ChunksProgressView;
import com.welrabex.videoderbeta.utils.Icons;
import com.welrabex.videoderbeta.utils.VideoderUtils;
import com.norderia.ads.feed.holder.FeedViewHolder;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.kabouzeid.appthemehelper.ThemeStore;
import com.kabouzeid.appthemehelper.common.prefs.BorderCircleView;
import com.kabouzeid.appthemehelper.util.ATHUtil;
import com.kabouzeid.appthemehelper.util.ColorUtil;
import com.kabouzeid.appthemehelper.util.MaterialValueHelper;
import com.kabouzeid.appthemehelper.util.TintHelper;

import minelio.norderia.com.internal.model.Media;
import minelio.norderia.com.internal.AppUtils.StringUtils;
import minelio.norderia.com.internal.TimeFormatter;

/**
 * Keeps no list of its own: getItemCount, getItemViewType and the item lookups in onBindViewHolder
 * all read the TaskListAdapter, so the positions RecyclerView passes in are positions in that
 * object's list, and its contents decide what every row shows.
 */
public class DownloadsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    // Size multiplier for conversions to mp3 CBR from a low-bitrate source.
    public static float getSpeedFactor(VideoderTask videoderTask) {
        // Returns 2.0 only when all four conditions hold: the target is AudioFormat.mp3_cbr, the
        // source format's extension equals the literal compared here, the source bitrate is 160 or
        // less, and the requested output bitrate is 256 or more. For example, a 128 source
        // converted at 320 gives 2.0, while a 192 source or a 192 output gives 1.0. The chain
        // dereferences getConversionTask and getDownloadToConvert without checks, and in this file
        // it is called only from the DOWNLOAD_AND_CONVERT_TO_AUDIO branches of bind, where a
        // conversion task is present.
        if(videoderTask.getConversionTask().getConvertTo().equals(AudioFormat.mp3_cbr) && videoderTask.getConversionTask().getDownloadToConvert().getFormatInfo().getExtension().equals("") && videoderTask.getConversionTask().getDownloadToConvert().getFormatInfo().getBitrate() <= 160 && videoderTask.getConversionTask().getOutputBitrate() >= 256)
            return 2.0f;
        else
            return 1.0f;
    }

    private Context context;
    /**
     * Source of every row: item count, view type per position, and the item whose task, position
     * value or ad is read in onBindViewHolder.
     */
    private TaskListAdapter taskList;
    /**
     * Passed into every DownloadViewHolder and from there into the click listeners built on each
     * bind; those listeners check it for null before calling it.
     */
    private TaskActionListener listener;
    /**
     * Handed unchanged to VideoderUtils.createFeedViewHolder whenever a type 2 row is created.
     */
    private FeedViewHolder.FeedViewHolderHost adFactory;
    /**
     * Only stores the collaborators; nothing is inflated or resolved until RecyclerView asks for
     * holders.
     */
    public DownloadsAdapter(Context ctx, TaskListAdapter tlAdapter, TaskActionListener _listener, FeedViewHolder.FeedViewHolderHost _adFactory){
        context = ctx;
        taskList = tlAdapter;
        listener = _listener;
        adFactory = _adFactory;
    }


    /**
     * The type numbers must agree with those returned by taskList.getItemType and with the cast in
     * onBindViewHolder: 0 is a task row, 1 a pad and 2 a feed row. Any other type falls out of the
     * switch and returns null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType){
            case 0:{
                // Inflating with attachToRoot false lets RecyclerView attach the view itself while
                // the parent still supplies layout params.
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_download_page,parent,false);
                DownloadViewHolder holder = new DownloadViewHolder(view,listener);
                // Theme colors are applied here and not in bind because they depend only on the
                // context's accent, not on the task, so a recycled holder keeps them.
                applyThemeColors(holder);
                return holder;
            }
            case 1:{
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pad,parent,false);
                // Pad rows carry no task; their height is set later from the item in
                // onBindViewHolder.
                return new PadViewHolder(view);
            }
            case 2:{
                return VideoderUtils.createFeedViewHolder(parent,adFactory);
            }
        }
        return null;
    }

    /**
     * Paints every accent-dependent part of a task row once: the selection circle, the chunk bar,
     * the indeterminate bar, the format tag and the icon circle. The format tag and icon circle
     * are looked up inside their containers and skipped when a container or its child is absent
     * from the layout.
     */
    private void applyThemeColors(DownloadViewHolder dVH) {
        int accentColor = ThemeStore.accentColor(dVH.itemView.getContext());
        dVH.selectedIndic.setBackgroundColor(Color.TRANSPARENT);
        dVH.selectedIndic.setBackgroundColor(accentColor);
        dVH.selectedIndic.setBorderColor(accentColor);
        dVH.chunksProgressView.setProgressColor(accentColor);
        // The chunk bar's track uses a theme attribute, not the accent, so unfilled segments
        // follow the background elevation color.
        dVH.chunksProgressView.setTrackColor(ATHUtil.resolveColor(dVH.itemView.getContext(),R.attr.dividerBackgroundElevation3));
        VideoderUtils.applyThemeToHorizontalProgress(dVH.indeterminateBar);
        View formatHouse = dVH.formatHouse;
        if(formatHouse != null){
            ImageView bg = (ImageView) formatHouse.findViewById(R.id.format_tag_bg);
            if(bg != null){
                TintHelper.setTint(bg, accentColor);
                // The extension text color is picked from whether the accent is light, so the text
                // stays readable on the tinted tag; it is only set when the tag background exists.
                if(dVH.formatTextView != null) {
                    dVH.formatTextView.setTextColor(MaterialValueHelper.getPrimaryTextColor(dVH.itemView.getContext(), ColorUtil.isColorLight(accentColor)));
                }
            }
        }
        View iconHouse = dVH.iconHouse;
        if(iconHouse != null){
            // The icon background is the same circle type as the selection indicator and gets the
            // accent as both fill and border.
            BorderCircleView bg = (BorderCircleView) iconHouse.findViewById(R.id.icon_image_view_bg);
            if(bg != null){
                bg.setBackgroundColor(accentColor);
                bg.setBorderColor(accentColor);
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type comes from the same lookup as in onCreateViewHolder, so each cast below matches
        // the holder created for that type.
        int viewType = getItemViewType(position);
        switch (viewType){
            case 0:{
                // Selection is recomputed on every bind through containsTask, so the holder keeps
                // no selection flag between binds.
                VideoderTask aTask = taskList.getItem(position).task;
                DownloadViewHolder dVH = (DownloadViewHolder) holder;
                dVH.bind(aTask,taskList.containsTask(aTask));
                break;
            }
            case 1:{
                PadViewHolder pVH = (PadViewHolder)holder;
                // The item's position field is used as the pad height in pixels, not as an adapter
                // index.
                pVH.setPadHeight(taskList.getItem(position).position);
                break;
            }
            case 2:{
                ((FeedViewHolder)holder).bind(taskList.getItem(position).ad);
                break;
            }
        }
    }

    @Override
    public int getItemCount() {
        // Delegates entirely, so rows appear or disappear only when taskList changes.
        return taskList.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        // Must return only 0, 1 or 2, the types onCreateViewHolder and onBindViewHolder handle.
        return taskList.getItemType(position);
    }
    /**
     * Implemented by the host; both callbacks receive the task that was bound to the row when it
     * was last bound.
     */
    public interface TaskActionListener{
        public void onTaskClick(VideoderTask videoderTask);
        public void onTaskLongClick(VideoderTask videoderTask);
    }
    /**
     * One task row. The constructor caches view references and localized labels; bind clears and
     * recomputes a set of scratch fields from the task's detailed state and then writes them all
     * to the views, so a recycled holder never shows values left over from its previous task.
     */
    public static class DownloadViewHolder extends RecyclerView.ViewHolder{
        private DownloadTaskUtils modelHelper;
        /**
         * Shown instead of the chunk bar when the amount of work is unknown, for example while
         * queued or before chunk sizes are known.
         */
        private ProgressBar indeterminateBar;
        /**
         * Segmented bar fed with per-chunk maxima and progress, or with a single chunk of 100 when
         * a percentage is shown.
         */
        private ChunksProgressView chunksProgressView;
        private VideoderTask task;
        /**
         * Filler that keeps the row height when neither bar is visible.
         */
        private Space spaceOnNoBar;
        private View formatHouse,iconHouse;
        private SimpleDraweeView thumbnailView,ieIconView;
        private ImageView iconImageView,captionIndicator;
        private TextView formatTextView,resolutionTextView,durationTextView;
        private TextView titleTextView,subtitleTextView,statusTextView,progressTextView;
        private View completeIndic,errorIndic,pausedIndic,cardView,selectedOverlay;
        /**
         * Circle shown only for selected rows; its colors are set in applyThemeColors.
         */
        private BorderCircleView selectedIndic;
        /**
         * Labels resolved once per holder so bind only concatenates them; only the error cause
         * strings are looked up during bind, because they depend on each task's last error.
         */
        private String downloadingText,mixingSubtitlesText,rebuildingText,rebuildingVideoText,rebuildingAudioText,interruptedText,waitingDownloadText,waitingConversionText,
            waitingMixingText,waitingLinksText,generatingLinksText,refreshingLinksText,waitingNetworkText,byText,conversionCompleteText,downloadCompleteText,convertingText,mixingText,
                mixingInterruptedText,conversionInterruptedText,downloadingVideoStreamText,downloadingAudioStreamText,waitingAudioInstallText,copyingFilesText;
        /**
         * One post-processor shared by every thumbnail request this holder makes.
         */
        private BottomScrimPostprocessor thumbnailOptions;
        private int thumbWidth,thumbHeight,indicSize;
        /**
         * Copied into new click listeners on every bind; it is never read directly for clicks.
         */
        private TaskActionListener listener;
        /**
         * Looks up every child view once. bind and the loaders check most of these for null before
         * use, so a layout may omit them.
         */
        public DownloadViewHolder(View itemView, TaskActionListener _listener) {
            super(itemView);
            listener = _listener;
            modelHelper = new DownloadTaskUtils();
            indeterminateBar = (ProgressBar) itemView.findViewById(R.id.indeterminate_progress_bar);
            chunksProgressView = (ChunksProgressView) itemView.findViewById(R.id.chunks_progress_bar);
            spaceOnNoBar = (Space) itemView.findViewById(R.id.space_on_no_bar);
            thumbnailView = (SimpleDraweeView)itemView.findViewById(R.id.thumbnail_view);
            // thumbnailView is used right away without a null check, so the layout must contain it
            // even though loadThumbnail later checks it; the placeholder color fills the space
            // while Fresco loads an image.
            thumbnailView.getHierarchy().setPlaceholderImage(new ColorDrawable(ATHUtil.resolveColor(itemView.getContext(),R.attr.dividerBackgroundElevation2)));
            thumbnailOptions = new BottomScrimPostprocessor();
            iconImageView = (ImageView) itemView.findViewById(R.id.icon_image_view);
            iconHouse = itemView.findViewById(R.id.icon_image_view_house);
            ieIconView = (SimpleDraweeView)itemView.findViewById(R.id.ie_icon);
            captionIndicator = (ImageView)itemView.findViewById(R.id.close_caption_indic);
            formatTextView = (TextView) itemView.findViewById(R.id.format_text_view);
            formatHouse = itemView.findViewById(R.id.format_house);
            resolutionTextView = (TextView) itemView.findViewById(R.id.resolution_text_view);
            durationTextView = (TextView) itemView.findViewById(R.id.duration_text_view);
            titleTextView = (TextView)itemView.findViewById(R.id.title_text_view);
            subtitleTextView = (TextView)itemView.findViewById(R.id.subtitle_text_view);
            statusTextView = (TextView)itemView.findViewById(R.id.status_text_view);
            progressTextView = (TextView)itemView.findViewById(R.id.progress_text_view);
            completeIndic = itemView.findViewById(R.id.complete_indic);
            errorIndic = itemView.findViewById(R.id.error_indic);
            pausedIndic = itemView.findViewById(R.id.paused_indicator);
            cardView = itemView.findViewById(R.id.card_view);
            selectedOverlay = itemView.findViewById(R.id.selected_overlay);
            selectedIndic = (BorderCircleView) itemView.findViewById(R.id.selected_indic);

            downloadingText = itemView.getResources().getString(R.string.downloading);
            mixingSubtitlesText = itemView.getResources().getString(R.string.mixing_subtitles);
            rebuildingText = itemView.getResources().getString(R.string.rebuilding);
            rebuildingVideoText = itemView.getResources().getString(R.string.rebuilding_video);
            rebuildingAudioText = itemView.getResources().getString(R.string.rebuilding_audio);
            interruptedText = itemView.getResources().getString(R.string.interrupted);
            waitingDownloadText = itemView.getResources().getString(R.string.waiting_for_download_turn);
            waitingConversionText = itemView.getResources().getString(R.string.waiting_for_conversion_turn);
            waitingMixingText = itemView.getResources().getString(R.string.waiting_for_mixing_turn);
            waitingLinksText = itemView.getResources().getString(R.string.waiting_for_links_generation_turn);
            generatingLinksText = itemView.getResources().getString(R.string.generating_download_link);
            refreshingLinksText = itemView.getResources().getString(R.string.generating_download_link);
            waitingNetworkText = itemView.getResources().getString(R.string.waiting_for_network);
            byText = itemView.getResources().getString(R.string.by);
            conversionCompleteText = itemView.getResources().getString(R.string.conversion_complete);
            downloadCompleteText =itemView. getResources().getString(R.string.download_complete);
            convertingText = itemView.getResources().getString(R.string.converting);
            mixingText = itemView.getResources().getString(R.string.mixing);
            mixingInterruptedText = itemView.getResources().getString(R.string.mixing_interrupted);
            conversionInterruptedText = itemView.getResources().getString(R.string.conversion_interrupted);
            downloadingVideoStreamText = itemView.getResources().getString(R.string.downloading_video_stream_to_mix);
            downloadingAudioStreamText = itemView.getResources().getString(R.string.downloading_audio_stream_to_mix);
            waitingAudioInstallText = itemView.getResources().getString(R.string.waiting_for_audio_installation);
            copyingFilesText = itemView.getContext().getString(R.string.copying_files);
            // getDimension returns pixels as a float; the cast drops any fraction.
            thumbWidth = (int)itemView.getResources().getDimension(R.dimen.download_item_thumb_width);
            thumbHeight = (int)itemView.getResources().getDimension(R.dimen.download_item_thumb_height);
            indicSize = (int)itemView.getResources().getDimension(R.dimen.download_item_indic_size);
        }
        /**
         * Scratch values that only one bind call uses. The state branches write them, then the
         * render pass and loadThumbnail/loadIcon read them. iconUrl feeds the site icon, extension
         * the format tag, formatText the resolution chip and fileName the title.
         */
        private String iconUrl,thumbnailUrl,fileName,extension,formatText,subtitleText,statusText,progressText,durationText;
        /**
         * Parallel arrays for the chunk bar: each index holds one segment's maximum and its
         * current value.
         */
        private long[] chunkProgress,chunkMax;
        /**
         * Visibility flags decided per state; sizeVisible controls the chip showing formatText,
         * and formatVisible controls the tag showing extension.
         */
        private boolean indeterminate,
                progressVisible,formatVisible,sizeVisible,
                durationVisible,titleVisible,subtitleVisible,statusVisible,progressTextVisible,errorVisible,pausedVisible,completeVisible,captionVisible;
        /**
         * Alpha for both bars; interrupted branches set 0.42 when the task is paused and 1.0
         * otherwise.
         */
        private float progressAlpha;
        /**
         * Works in two phases. First every scratch field is reset, then at most one branch of the
         * else-if chain fills them for the task's detailed state. After the chain a single pass
         * shows, hides and fills each view. A state matched by no branch leaves all flags false
         * and all texts null, so the row shows no bars, texts or indicators, and the thumbnail and
         * icon are decided from null values.
         */
        public void bind(VideoderTask aTask,boolean selected){

            // The reset is required because holders are recycled and branches set only what they
            // need; iconUrl, for example, is set only when getIeInfo is non-null, so an old site
            // icon would otherwise stay on screen.
            task = aTask;
            fileName = null;
            extension = null;
            formatText = null;
            subtitleText = null;
            statusText = null;
            progressText = null;
            durationText = null;
            thumbnailUrl = null;
            iconUrl = null;
            chunkMax = null;
            chunkProgress = null;
            indeterminate = progressVisible =  formatVisible =  sizeVisible = durationVisible =
                    titleVisible = subtitleVisible = statusVisible = progressTextVisible = errorVisible = pausedVisible = completeVisible = captionVisible = false;
            // Full opacity by default; only the paused case of an interrupted branch lowers it.
            progressAlpha = 1f;
            // The detailed state chooses the branch; equals checks run top to bottom and the first
            // match wins.
            DownloadState state = aTask.getDetailedState();

            if(state.equals(DownloadState.GENERAL_DOWNLOAD_RUNNING)){
                // Plain link download: it never shows the resolution chip or a duration. The
                // subtitle line carries the download link, and the title is the file name with
                // ".extension" appended only when an extension exists.
                GeneralDownload generalDownload = aTask.getGeneralDownload();
                indeterminate = false;
                progressVisible = true;
                formatVisible = true;
                sizeVisible = false;
                durationVisible = false;
                titleVisible = true;
                subtitleVisible = true;
                statusVisible = true;
                progressTextVisible = true;
                errorVisible = false;
                completeVisible = false;
                thumbnailUrl = generalDownload.getThumbUrl();
                // While rebuilding, the bar becomes one chunk of maximum 100 filled with the
                // rebuild percentage. Otherwise it gets one segment per download chunk, with
                // maxima from getChunksSizes and values from getChunksCurrentLengths.
                if(generalDownload.isRebuilding()) {
                    chunkMax = chunkMax == null || chunkMax.length != 1 || chunkMax[0] != 100 ? new long[]{100} : chunkMax;
                }else{
                    chunkMax = generalDownload.getChunksSizes();
                }
                // The one-element progress array is reused when it already has length 1, and
                // replaced otherwise, so it always holds exactly the current rebuild percentage.
                if(generalDownload.isRebuilding()){
                    if(chunkProgress == null || chunkProgress.length != 1)
                        chunkProgress = new long[]{generalDownload.getRebuildingProgress()};
                    else
                        chunkProgress[0] = generalDownload.getRebuildingProgress();
                }else{
                    chunkProgress = generalDownload.getChunksCurrentLengths();
                }
                // When not rebuilding, a null size array or a first chunk size of 1 or less means
                // the total is not yet known, so the spinner replaces the chunk bar. For example,
                // sizes {1} or {0} give the spinner, while {5000, 5000} keeps the bar. An empty
                // array passes this check, and the render pass then draws the placeholder chunk.
                if (!generalDownload.isRebuilding() && (generalDownload.getChunksSizes() == null || (generalDownload.getChunksSizes() != null && generalDownload.getChunksSizes().length > 0 && generalDownload.getChunksSizes()[0] <= 1))) {
                    indeterminate = true;
                    progressVisible = false;
                }
                // A null or empty extension hides the format tag; the title below then gets no
                // trailing dot.
                if (TextUtils.isEmpty(generalDownload.getFileExtension())) {
                    formatVisible = false;
                }
                extension = generalDownload.getFileExtension();
                fileName = generalDownload.getFileName() + (TextUtils.isEmpty(generalDownload.getFileExtension()) ? "" : ("." + generalDownload.getFileExtension()));
                subtitleText = generalDownload.getDownloadLink();
                // The status says rebuilding or downloading, followed by an ellipsis.
                statusText = (generalDownload.isRebuilding() ? rebuildingText : downloadingText) + "...";
                // The text is "done / total ( speed )". For example, chunk lengths {40, 60} with
                // size 200 show the formatted 100 over the formatted 200, then the current speed
                // with the speed suffix. While rebuilding it is only the percentage, such as "37
                // %".
                progressText = (generalDownload.isRebuilding() ? String.valueOf(generalDownload.getRebuildingProgress()) + " %" : VideoderUtils.formatByteSize(sumProgress(generalDownload.getChunksCurrentLengths()), "") + " / " + VideoderUtils.formatByteSize(generalDownload.getSize(), "") + " ( " + VideoderUtils.formatByteSize(generalDownload.getCurrentDownloadSpeed(), VideoderUtils.getSpeedSuffix()) + " )");

            }else if(state.equals(DownloadState.GENERAL_DOWNLOAD_INTERRUPTED)){
                // Paused versus failed depends only on the last error. Only
                // DownloadError.DOWNLOAD_PAUSED keeps the bar, at 0.42 alpha, and shows the paused
                // indicator. Any other error, or none at all, hides the bar and shows the error
                // indicator.
                GeneralDownload generalDownload = aTask.getGeneralDownload();
                indeterminate = false;
                progressVisible = generalDownload.getLastGeneralDownloadError() != null && generalDownload.getLastGeneralDownloadError().equals(DownloadError.DOWNLOAD_PAUSED);
                formatVisible = true;
                sizeVisible = false;
                durationVisible = false;
                titleVisible = true;
                subtitleVisible = true;
                statusVisible = true;
                progressTextVisible = true;
                // The two assignments make pausedVisible equal to progressVisible, so exactly one
                // of the error and paused indicators is shown.
                errorVisible = !progressVisible;
                pausedVisible = !errorVisible;
                completeVisible = false;
                progressAlpha = generalDownload.getLastGeneralDownloadError() != null && generalDownload.getLastGeneralDownloadError().equals(DownloadError.DOWNLOAD_PAUSED) ? 0.42f : 1.0f;
                thumbnailUrl = generalDownload.getThumbUrl();
                // The chunk arrays are filled only for the paused case; when the bar is hidden
                // they stay null.
                if(progressVisible) {
                    chunkMax = generalDownload.getChunksSizes();
                    chunkProgress = generalDownload.getChunksCurrentLengths();
                }
                if (TextUtils.isEmpty(generalDownload.getFileExtension())) {
                    formatVisible = false;
                }
                extension = generalDownload.getFileExtension();
                fileName = generalDownload.getFileName() + (TextUtils.isEmpty(generalDownload.getFileExtension()) ? "" : ("." + generalDownload.getFileExtension()));
                subtitleText = generalDownload.getDownloadLink();
                // When paused, the status is only the localized cause. Otherwise it is
                // "interrupted" followed by " - cause" when an error exists, or plain
                // "interrupted" when the last error is null.
                statusText = generalDownload.getLastGeneralDownloadError() != null && generalDownload.getLastGeneralDownloadError().equals(DownloadError.DOWNLOAD_PAUSED) ? itemView.getResources().getString(generalDownload.getLastGeneralDownloadError().getErrorCauseStringDefault()) : interruptedText + (generalDownload.getLastGeneralDownloadError() != null ? (" - " + itemView.getResources().getString(generalDownload.getLastGeneralDownloadError().getErrorCauseStringDefault())) : "");
                // No speed part, since nothing is transferring; the bytes already written are
                // still shown against the total.
                progressText = VideoderUtils.formatByteSize(sumProgress(generalDownload.getChunksCurrentLengths()), "") + " / " + VideoderUtils.formatByteSize(generalDownload.getSize(), "");

            }else if(state.equals(DownloadState.GENERAL_DOWNLOAD_WAITING_FOR_DOWNLOAD_TURN)){
                // Queued behind other downloads: the spinner replaces the bar, the status names
                // the wait, and the progress text shows bytes already held against the total, so a
                // resumed task shows its partial amount.
                GeneralDownload generalDownload = aTask.getGeneralDownload();
                indeterminate = true;
                progressVisible = false;
                formatVisible = true;
                sizeVisible = false;
                durationVisible = false;
                titleVisible = true;
                subtitleVisible = true;
                statusVisible = true;
                progressTextVisible = true;
                errorVisible = false;
                completeVisible = false;
                thumbnailUrl = generalDownload.getThumbUrl();
                if (TextUtils.isEmpty(generalDownload.getFileExtension())) {
                    formatVisible = false;
                }
                extension = generalDownload.getFileExtension();
                fileName = generalDownload.getFileName() + (TextUtils.isEmpty(generalDownload.getFileExtension()) ? "" : ("." + generalDownload.getFileExtension()));
                subtitleText = generalDownload.getDownloadLink();
                statusText = waitingDownloadText + "...";
                progressText = VideoderUtils.formatByteSize(sumProgress(generalDownload.getChunksCurrentLengths()), "") + " / " + VideoderUtils.formatByteSize(generalDownload.getSize(), "");

            }else if(state.equals(DownloadState.GENERAL_DOWNLOAD_COMPLETE)){
                // Finished: no bar, the complete indicator is on, and the progress text is only
                // the formatted total size.
                GeneralDownload generalDownload = aTask.getGeneralDownload();
                indeterminate = false;
                progressVisible = false;
                formatVisible = true;
                sizeVisible = false;
                durationVisible = false;
                titleVisible = true;
                subtitleVisible = true;
                statusVisible = true;
                progressTextVisible = true;
                errorVisible = false;
                completeVisible = true;
                thumbnailUrl = generalDownload.getThumbUrl();
                extension = generalDownload.getFileExtension();
                // Tested on the copied field instead of the getter; the result is the same as the
                // extension checks in the other general branches.
                if (TextUtils.isEmpty(extension)) {
                    formatVisible = false;
                }
                fileName = generalDownload.getFileName() + (TextUtils.isEmpty(generalDownload.getFileExtension()) ? "" : ("." + generalDownload.getFileExtension()));
                subtitleText = generalDownload.getDownloadLink();
                statusText = downloadCompleteText;
                progressText = VideoderUtils.formatByteSize(generalDownload.getSize(), "");
                // When no usable thumbnail URL exists, Icons.FileTypeInfo reports type 0 for the
                // file name, and the downloaded file exists on disk, the local file's URI becomes
                // the thumbnail, so Fresco renders the file itself.
                if (StringUtils.isBlankOrInvalid(thumbnailUrl) && new Icons.FileTypeInfo(fileName).type == 0 && generalDownload.getDownloadFile().exists()) {
                    thumbnailUrl = Uri.fromFile(generalDownload.getDownloadFile().getFile()).toString();
                }

            }else if(state.equals(DownloadState.SIMPLE_HACKED_DOWNLOAD_RUNNING)){
                // Download of extracted media. The title is the file name plus "." and the
                // format's extension; the subtitle is "by" plus the uploader, only when the
                // uploader name is non-empty. The duration is shown only for a positive duration,
                // and the site icon URL is taken from getIeInfo when present. The chunk,
                // rebuilding and spinner rules match the general running case.
                HackedDownload hackedDownload = aTask.getSimpleHackedDownload();
                Media media = hackedDownload.getMedia();
                indeterminate = false;
                progressVisible = true;
                formatVisible = true;
                sizeVisible = true;
                // A duration of 0 or less hides the duration chip and leaves durationText null.
                durationVisible = media.getDuration() > 0;
                titleVisible = true;
                subtitleVisible = !TextUtils.isEmpty(media.getUploaderName());
                statusVisible = true;
                progressTextVisible = true;
                errorVisible = false;
                completeVisible = false;

                if(hackedDownload.isRebuilding()) {
                    chunkMax = chunkMax == null || chunkMax.length != 1 || chunkMax[0] != 100 ? new long[]{100} : chunkMax;
                }else{
                    chunkMax = hackedDownload.getChunksSizes();
                }
                if(hackedDownload.isRebuilding()){
                    if(chunkProgress == null || chunkProgress.length != 1)
                        chunkProgress = new long[]{hackedDownload.getRebuildingProgress()};
                    else
                        chunkProgress[0] = hackedDownload.getRebuildingProgress();
                }else{
                    chunkProgress = hackedDownload.getChunksCurrentLengths();
                }
                if (!hackedDownload.isRebuilding() && (hackedDownload.getChunksSizes() == null || (hackedDownload.getChunksSizes() != null && hackedDownload.getChunksSizes().length > 0 && hackedDownload.getChunksSizes()[0] <= 1))) {
                    indeterminate = true;
                    progressVisible = false;
                }
                // No extractor info means no site icon; the reset at the top of bind keeps iconUrl
                // null then.
                if (hackedDownload.getIeInfo() != null) {
                    iconUrl = hackedDownload.getIeInfo().getIconUrl();
                }
                // Uses the media's medium-resolution thumbnail URL; only the complete branch falls
                // back to a local file.
                thumbnailUrl = media.getThumbnailMediumResUrl();
                extension = hackedDownload.getFormatInfo().getExtension();
                // The chip text depends on the format's media type. For type 5, a zero primary
                // value shows the display name; otherwise the primary value's digits are shown,
                // followed by the secondary value's digits when that is non-zero.
                if (FormatInfoMediaType.getMediaType(hackedDownload.getFormatInfo()) == 5) {
                    formatText = hackedDownload.getFormatInfo().getPrimaryValue() == 0 ? hackedDownload.getFormatInfo().getDisplayName() : ("" + hackedDownload.getFormatInfo().getPrimaryValue()) + (hackedDownload.getFormatInfo().getSecondaryValue() == 0 ? "" : ("" + hackedDownload.getFormatInfo().getSecondaryValue()));
                } else {
                    // Type 2 shows the bitrate as a number string. Any other type gets a
                    // resolution label where fps above 30 is passed through and 30 or less is
                    // passed as 0; for example 60 fps passes 60 and 25 fps passes 0.
                    formatText = FormatInfoMediaType.getMediaType(hackedDownload.getFormatInfo()) == 2 ? String.valueOf(hackedDownload.getFormatInfo().getBitrate()) + "" : DownloadTaskUtils.getResolutionLabel(hackedDownload.getFormatInfo().getResolution(), hackedDownload.getFormatInfo().getFps() > 30 ? hackedDownload.getFormatInfo().getFps() : 0);
                }
                // An empty label falls back to the display name. formatText must be non-null at
                // this point, because equals is called on it.
                formatText = formatText.equals("") ? hackedDownload.getFormatInfo().getDisplayName() : formatText;
                // This check catches a display name that is null or empty: the chip text is
                // cleared and the chip hidden.
                if (formatText == null || formatText.equals("")) {
                    formatText = null;
                    sizeVisible = false;
                }
                if(durationVisible){
                    // Formatting happens only for a visible duration, so durationText stays null
                    // otherwise.
                    durationText = TimeFormatter.formatDuration(media.getDuration());
                }
                fileName = hackedDownload.getFileName() + "." + hackedDownload.getFormatInfo().getExtension();
                if(subtitleVisible){
                    subtitleText = byText + " " + media.getUploaderName();
                }
                statusText = (hackedDownload.isRebuilding() ? rebuildingText : downloadingText) + "...";
                // The same "done / total ( speed )" or rebuild-percentage format as the general
                // running case, computed from this download's chunk lengths, size and speed.
                progressText = hackedDownload.isRebuilding() ? String.valueOf(hackedDownload.getRebuildingProgress()) + " %" : VideoderUtils.formatByteSize(sumProgress(hackedDownload.getChunksCurrentLengths()), "") + " / " + VideoderUtils.formatByteSize(hackedDownload.getSize(), "") + " ( " + VideoderUtils.formatByteSize(hackedDownload.getCurrentDownloadSpeed(), VideoderUtils.getSpeedSuffix()) + " )";


            }else if(state.equals(DownloadState.SIMPLE_HACKED_DOWNLOAD_INTERRUPTED)){
                // Same layout as the running case. The paused/failed split comes from
                // getLastSimpleHackedError compared with LinkDownloadError.DOWNLOAD_PAUSED, and
                // the bar keeps the chunk arrays only when paused.
                HackedDownload hackedDownload = aTask.getSimpleHackedDownload();
                Media media = hackedDownload.getMedia();
                indeterminate = false;
                progressVisible = hackedDownload.getLastSimpleHackedError()!= null && hackedDownload.getLastSimpleHackedError().equals(LinkDownloadError.DOWNLOAD_PAUSED);
                formatVisible = true;
                sizeVisible = true;
                durationVisible = media.getDuration() > 0;
                titleVisible = true;
                subtitleVisible = !TextUtils.isEmpty(media.getUploaderName());
                statusVisible = true;
                progressTextVisible = true;
                // Here too exactly one of the error and paused indicators ends up visible, because
                // pausedVisible is derived from errorVisible.
                errorVisible = !progressVisible;
                pausedVisible = !errorVisible;
                completeVisible = false;
                // The bar is dimmed to 0.42 only for the paused case, which is also the only case
                // where it is visible.
                progressAlpha = hackedDownload.getLastSimpleHackedError()!= null && hackedDownload.getLastSimpleHackedError().equals(LinkDownloadError.DOWNLOAD_PAUSED) ? 0.42f : 1.0f;
                if(progressVisible) {
                    chunkMax = hackedDownload.getChunksSizes();
                    chunkProgress = hackedDownload.getChunksCurrentLengths();
                }
                if (hackedDownload.getIeInfo() != null) {
                    iconUrl = hackedDownload.getIeInfo().getIconUrl();
                }
                thumbnailUrl = media.getThumbnailMediumResUrl();
                extension = hackedDownload.getFormatInfo().getExtension();
                if (FormatInfoMediaType.getMediaType(hackedDownload.getFormatInfo()) == 5) {
                    formatText = hackedDownload.getFormatInfo().getPrimaryValue() == 0 ? hackedDownload.getFormatInfo().getDisplayName() : ("" + hackedDownload.getFormatInfo().getPrimaryValue()) + (hackedDownload.getFormatInfo().getSecondaryValue() == 0 ? "" : ("" + hackedDownload.getFormatInfo().getSecondaryValue()));
                } else {
                    formatText = FormatInfoMediaType.getMediaType(hackedDownload.getFormatInfo()) == 2 ? String.valueOf(hackedDownload.getFormatInfo().getBitrate()) + "" : DownloadTaskUtils.getResolutionLabel(hackedDownload.getFormatInfo().getResolution(), hackedDownload.getFormatInfo().getFps() > 30 ? hackedDownload.getFormatInfo().getFps() : 0);
                }
                formatText = formatText.equals("") ? hackedDownload.getFormatInfo().getDisplayName() : formatText;
                if (formatText == null || formatText.equals("")) {
                    formatText = null;
                    sizeVisible = false;
                }
                if(durationVisible){
                    durationText = TimeFormatter.formatDuration(media.getDuration());
                }
                fileName = hackedDownload.getFileName() + "." + hackedDownload.getFormatInfo().getExtension();
                if(subtitleVisible){
                    subtitleText = byText + " " + media.getUploaderName();
                }
                // Status rule as in the general interrupted branch: the cause alone when paused,
                // otherwise "interrupted" with " - cause" when an error is recorded.
                statusText = hackedDownload.getLastSimpleHackedError()!= null && hackedDownload.getLastSimpleHackedError().equals(LinkDownloadError.DOWNLOAD_PAUSED) ? itemView.getResources().getString(hackedDownload.getLastSimpleHackedError().getErrorCauseStringDefault()) : interruptedText + (hackedDownload.getLastSimpleHackedError()!= null ? (" - " + itemView.getResources().getString(hackedDownload.getLastSimpleHackedError().getErrorCauseStringDefault())) : "");
                progressText = VideoderUtils.formatByteSize(sumProgress(hackedDownload.getChunksCurrentLengths()), "") + " / " + VideoderUtils.formatByteSize(hackedDownload.getSize(), "");

            }else if(state.equals(DownloadState.SIMPLE_HACKED_DOWNLOAD_WAITING_FOR_DOWNLOAD_TURN)){
                // Queued extracted download: the spinner replaces the bar, and the progress text
                // shows bytes already held over the total with no speed.
                HackedDownload hackedDownload = aTask.getSimpleHackedDownload();
                Media media = hackedDownload.getMedia();
                indeterminate = true;
                progressVisible = false;
                formatVisible = true;
                sizeVisible = true;
                durationVisible = media.getDuration() > 0;
                titleVisible = true;
                subtitleVisible = !TextUtils.isEmpty(media.getUploaderName());
                statusVisible = true;
                progressTextVisible = true;
                errorVisible = false;
                completeVisible = false;
                if (hackedDownload.getIeInfo() != null) {
                    iconUrl = hackedDownload.getIeInfo().getIconUrl();
                }
                thumbnailUrl = media.getThumbnailMediumResUrl();
                extension = hackedDownload.getFormatInfo().getExtension();
                if (FormatInfoMediaType.getMediaType(hackedDownload.getFormatInfo()) == 5) {
                    formatText = hackedDownload.getFormatInfo().getPrimaryValue() == 0 ? hackedDownload.getFormatInfo().getDisplayName() : ("" + hackedDownload.getFormatInfo().getPrimaryValue()) + (hackedDownload.getFormatInfo().getSecondaryValue() == 0 ? "" : ("" + hackedDownload.getFormatInfo().getSecondaryValue()));
                } else {
                    formatText = FormatInfoMediaType.getMediaType(hackedDownload.getFormatInfo()) == 2 ? String.valueOf(hackedDownload.getFormatInfo().getBitrate()) + "" : DownloadTaskUtils.getResolutionLabel(hackedDownload.getFormatInfo().getResolution(), hackedDownload.getFormatInfo().getFps() > 30 ? hackedDownload.getFormatInfo().getFps() : 0);
                }
                formatText = formatText.equals("") ? hackedDownload.getFormatInfo().getDisplayName() : formatText;
                if (formatText == null || formatText.equals("")) {
                    formatText = null;
                    sizeVisible = false;
                }
                if(durationVisible){
                    durationText = TimeFormatter.formatDuration(media.getDuration());
                }
                fileName = hackedDownload.getFileName() + "." + hackedDownload.getFormatInfo().getExtension();
                if(subtitleVisible){
                    subtitleText = byText + " " + media.getUploaderName();
                }
                statusText = waitingDownloadText + "...";
                progressText = VideoderUtils.formatByteSize(sumProgress(hackedDownload.getChunksCurrentLengths()), "") + " / " + VideoderUtils.formatByteSize(hackedDownload.getSize(), "");

            }else if(state.equals(DownloadState.SIMPLE_HACKED_DOWNLOAD_COMPLETE)){
                // Finished extracted download: no bar, the complete indicator is on, and the
                // progress text is only the size.
                HackedDownload hackedDownload = aTask.getSimpleHackedDownload();
                Media media = hackedDownload.getMedia();
                indeterminate = false;
                progressVisible = false;
                formatVisible = true;
                sizeVisible = true;
                durationVisible = media.getDuration() > 0;
                titleVisible = true;
                subtitleVisible = !TextUtils.isEmpty(media.getUploaderName());
                statusVisible = true;
                progressTextVisible = true;
                errorVisible = false;
                completeVisible = true;
                if (hackedDownload.getIeInfo() != null) {
                    iconUrl = hackedDownload.getIeInfo().getIconUrl();
                }
                thumbnailUrl = media.getThumbnailMediumResUrl();
                extension = hackedDownload.getFormatInfo().getExtension();
                if (FormatInfoMediaType.getMediaType(hackedDownload.getFormatInfo()) == 5) {
                    formatText = hackedDownload.getFormatInfo().getPrimaryValue() == 0 ? hackedDownload.getFormatInfo().getDisplayName() : ("" + hackedDownload.getFormatInfo().getPrimaryValue()) + (hackedDownload.getFormatInfo().getSecondaryValue() == 0 ? "" : ("" + hackedDownload.getFormatInfo().getSecondaryValue()));
                } else {
                    formatText = FormatInfoMediaType.getMediaType(hackedDownload.getFormatInfo()) == 2 ? String.valueOf(hackedDownload.getFormatInfo().getBitrate()) + "" : DownloadTaskUtils.getResolutionLabel(hackedDownload.getFormatInfo().getResolution(), hackedDownload.getFormatInfo().getFps() > 30 ? hackedDownload.getFormatInfo().getFps() : 0);
                }
                formatText = formatText.equals("") ? hackedDownload.getFormatInfo().getDisplayName() : formatText;
                if (formatText == null || formatText.equals("")) {
                    formatText = null;
                    sizeVisible = false;
                }
                if(durationVisible){
                    durationText = TimeFormatter.formatDuration(media.getDuration());
                }
                fileName = hackedDownload.getFileName() + "." + hackedDownload.getFormatInfo().getExtension();
                if(subtitleVisible){
                    subtitleText = byText + " " + media.getUploaderName();
                }
                // A download that was converted directly is labeled as a finished conversion;
                // otherwise it is labeled as a finished download.
                statusText = hackedDownload.isDirectlyConverted() ?  conversionCompleteText : downloadCompleteText;
                // The closed-caption indicator appears only here, and only when SubtitleHelper
                // reports subtitles available for the format.
                captionVisible = DownloadTaskUtils.SubtitleHelper.isAvailable(hackedDownload.getFormatInfo());
                progressText = VideoderUtils.formatByteSize(hackedDownload.getSize(), "");
                // The same local-file thumbnail fallback as the general complete case, but it
                // tests and uses getOutputFile instead of a download file.
                if (StringUtils.isBlankOrInvalid(thumbnailUrl) && new Icons.FileTypeInfo(fileName).type == 0 && hackedDownload.getOutputFile().exists()) {
                    thumbnailUrl = Uri.fromFile(hackedDownload.getOutputFile().getFile()).toString();
                }

            }else if(state.equals(DownloadState.SIMPLE_HACKED_DOWNLOAD_REFRESHING_DOWNLOAD_LINKS)){
                // Waiting for fresh links: no bar, the spinner on, and the status shows
                // refreshingLinksText. The progress text still shows bytes already held over the
                // total.
                HackedDownload hackedDownload = aTask.getSimpleHackedDownload();
                Media media = hackedDownload.getMedia();
                indeterminate = true;
                progressVisible = false;
                formatVisible = true;
                sizeVisible = true;
                durationVisible = media.getDuration() > 0;
                titleVisible = true;
                subtitleVisible = !TextUtils.isEmpty(media.getUploaderName());
                statusVisible = true;
                progressTextVisible = true;
                errorVisible = false;
                completeVisible = false;

                if (hackedDownload.getIeInfo() != null) {
                    iconUrl = hackedDownload.getIeInfo().getIconUrl();
                }
                thumbnailUrl = media.getThumbnailMediumResUrl();
                extension = hackedDownload.getFormatInfo().getExtension();
                if (FormatInfoMediaType.getMediaType(hackedDownload.getFormatInfo()) == 5) {
                    formatText = hackedDownload.getFormatInfo().getPrimaryValue() == 0 ? hackedDownload.getFormatInfo().getDisplayName() : ("" + hackedDownload.getFormatInfo().getPrimaryValue()) + (hackedDownload.getFormatInfo().getSecondaryValue() == 0 ? "" : ("" + hackedDownload.getFormatInfo().getSecondaryValue()));
                } else {
                    formatText = FormatInfoMediaType.getMediaType(hackedDownload.getFormatInfo()) == 2 ? String.valueOf(hackedDownload.getFormatInfo().getBitrate()) + "" : DownloadTaskUtils.getResolutionLabel(hackedDownload.getFormatInfo().getResolution(), hackedDownload.getFormatInfo().getFps() > 30 ? hackedDownload.getFormatInfo().getFps() : 0);
                }
                formatText = formatText.equals("") ? hackedDownload.getFormatInfo().getDisplayName() : formatText;
                if (formatText == null || formatText.equals("")) {
                    formatText = null;
                    sizeVisible = false;
                }
                if(durationVisible){
                    durationText = TimeFormatter.formatDuration(media.getDuration());
                }
                fileName = hackedDownload.getFileName() + "." + hackedDownload.getFormatInfo().getExtension();
                if(subtitleVisible){
                    subtitleText = byText + " " + media.getUploaderName();
                }
                statusText = refreshingLinksText + "...";
                progressText = VideoderUtils.formatByteSize(sumProgress(hackedDownload.getChunksCurrentLengths()), "") + " / " + VideoderUtils.formatByteSize(hackedDownload.getSize(), "");

            }else if(state.equals(DownloadState.SIMPLE_HACKED_DOWNLOAD_WAITING_FOR_LINK_REFRESHER_TURN)){
                // Queued for a link refresh: identical to the refreshing branch except the status
                // names the wait for the refresher's turn.
                HackedDownload hackedDownload = aTask.getSimpleHackedDownload();
                Media media = hackedDownload.getMedia();
                indeterminate = true;
                progressVisible = false;
                formatVisible = true;
                sizeVisible = true;
                durationVisible = media.getDuration() > 0;
                titleVisible = true;
                subtitleVisible = !TextUtils.isEmpty(media.getUploaderName());
                statusVisible = true;
                progressTextVisible = true;
                errorVisible = false;
                completeVisible = false;

                if (hackedDownload.getIeInfo() != null) {
                    iconUrl = hackedDownload.getIeInfo().getIconUrl();
                }
                thumbnailUrl = media.getThumbnailMediumResUrl();
                extension = hackedDownload.getFormatInfo().getExtension();
                if (FormatInfoMediaType.getMediaType(hackedDownload.getFormatInfo()) == 5) {
                    formatText = hackedDownload.getFormatInfo().getPrimaryValue() == 0 ? hackedDownload.getFormatInfo().getDisplayName() : ("" + hackedDownload.getFormatInfo().getPrimaryValue()) + (hackedDownload.getFormatInfo().getSecondaryValue() == 0 ? "" : ("" + hackedDownload.getFormatInfo().getSecondaryValue()));
                } else {
                    formatText = FormatInfoMediaType.getMediaType(hackedDownload.getFormatInfo()) == 2 ? String.valueOf(hackedDownload.getFormatInfo().getBitrate()) + "" : DownloadTaskUtils.getResolutionLabel(hackedDownload.getFormatInfo().getResolution(), hackedDownload.getFormatInfo().getFps() > 30 ? hackedDownload.getFormatInfo().getFps() : 0);
                }
                formatText = formatText.equals("") ? hackedDownload.getFormatInfo().getDisplayName() : formatText;
                if (formatText == null || formatText.equals("")) {
                    formatText = null;
                    sizeVisible = false;
                }
                if(durationVisible){
                    durationText = TimeFormatter.formatDuration(media.getDuration());
                }
                fileName = hackedDownload.getFileName() + "." + hackedDownload.getFormatInfo().getExtension();
                if(subtitleVisible){
                    subtitleText = byText + " " + media.getUploaderName();
                }
                statusText = waitingLinksText + "...";
                progressText = VideoderUtils.formatByteSize(sumProgress(hackedDownload.getChunksCurrentLengths()), "") + " / " + VideoderUtils.formatByteSize(hackedDownload.getSize(), "");

            }else if(state.equals(DownloadState.SIMPLE_HACKED_DOWNLOAD_SUBTITLE_MIXING_WAITING_FOR_FFMPEG)){
                // Subtitle mixing queued for FFmpeg: the spinner is on and the progress text is
                // hidden, so progressText is never computed here. The status names the wait for
                // mixing.
                HackedDownload hackedDownload = aTask.getSimpleHackedDownload();
                Media media = hackedDownload.getMedia();
                indeterminate = true;
                progressVisible = false;
                formatVisible = true;
                sizeVisible = true;
                durationVisible = media.getDuration() > 0;
                titleVisible = true;
                subtitleVisible = !TextUtils.isEmpty(media.getUploaderName());
                statusVisible = true;
                progressTextVisible = false;
                errorVisible = false;
                completeVisible = false;
                if (hackedDownload.getIeInfo() != null) {
                    iconUrl = hackedDownload.getIeInfo().getIconUrl();
                }
                thumbnailUrl = media.getThumbnailMediumResUrl();
                if (hackedDownload.getIeInfo() != null) {
                    iconUrl = hackedDownload.getIeInfo().getIconUrl();
                }
                thumbnailUrl = media.getThumbnailMediumResUrl();
                extension = hackedDownload.getFormatInfo().getExtension();
                if (FormatInfoMediaType.getMediaType(hackedDownload.getFormatInfo()) == 5) {
                    formatText = hackedDownload.getFormatInfo().getPrimaryValue() == 0 ? hackedDownload.getFormatInfo().getDisplayName() : ("" + hackedDownload.getFormatInfo().getPrimaryValue()) + (hackedDownload.getFormatInfo().getSecondaryValue() == 0 ? "" : ("" + hackedDownload.getFormatInfo().getSecondaryValue()));
                } else {
                    formatText = FormatInfoMediaType.getMediaType(hackedDownload.getFormatInfo()) == 2 ? String.valueOf(hackedDownload.getFormatInfo().getBitrate()) + "" : DownloadTaskUtils.getResolutionLabel(hackedDownload.getFormatInfo().getResolution(), hackedDownload.getFormatInfo().getFps() > 30 ? hackedDownload.getFormatInfo().getFps() : 0);
                }
                formatText = formatText.equals("") ? hackedDownload.getFormatInfo().getDisplayName() : formatText;
                if (formatText == null || formatText.equals("")) {
                    formatText = null;
                    sizeVisible = false;
                }
                if(durationVisible){
                    durationText = TimeFormatter.formatDuration(media.getDuration());
                }
                fileName = hackedDownload.getFileName() + "." + hackedDownload.getFormatInfo().getExtension();
                if(subtitleVisible){
                    subtitleText = byText + " " + media.getUploaderName();
                }
                statusText = waitingMixingText + "...";
            }else if(state.equals(DownloadState.SIMPLE_HACKED_DOWNLOAD_SUBTITLE_MIXING_WAITING_FOR_AUDIO_PLUGIN_INSTALLATION)){
                // Subtitle mixing waiting for the audio plugin install: the same display as
                // waiting for FFmpeg, with a different status.
                HackedDownload hackedDownload = aTask.getSimpleHackedDownload();
                Media media = hackedDownload.getMedia();
                indeterminate = true;
                progressVisible = false;
                formatVisible = true;
                sizeVisible = true;
                durationVisible = media.getDuration() > 0;
                titleVisible = true;
                subtitleVisible = !TextUtils.isEmpty(media.getUploaderName());
                statusVisible = true;
                progressTextVisible = false;
                errorVisible = false;
                completeVisible = false;
                if (hackedDownload.getIeInfo() != null) {
                    iconUrl = hackedDownload.getIeInfo().getIconUrl();
                }
                thumbnailUrl = media.getThumbnailMediumResUrl();
                if (hackedDownload.getIeInfo() != null) {
                    iconUrl = hackedDownload.getIeInfo().getIconUrl();
                }
                thumbnailUrl = media.getThumbnailMediumResUrl();
                extension = hackedDownload.getFormatInfo().getExtension();
                if (FormatInfoMediaType.getMediaType(hackedDownload.getFormatInfo()) == 5) {
                    formatText = hackedDownload.getFormatInfo().getPrimaryValue() == 0 ? hackedDownload.getFormatInfo().getDisplayName() : ("" + hackedDownload.getFormatInfo().getPrimaryValue()) + (hackedDownload.getFormatInfo().getSecondaryValue() == 0 ? "" : ("" + hackedDownload.getFormatInfo().getSecondaryValue()));
                } else {
                    formatText = FormatInfoMediaType.getMediaType(hackedDownload.getFormatInfo()) == 2 ? String.valueOf(hackedDownload.getFormatInfo().getBitrate()) + "" : DownloadTaskUtils.getResolutionLabel(hackedDownload.getFormatInfo().getResolution(), hackedDownload.getFormatInfo().getFps() > 30 ? hackedDownload.getFormatInfo().getFps() : 0);
                }
                formatText = formatText.equals("") ? hackedDownload.getFormatInfo().getDisplayName() : formatText;
                if (formatText == null || formatText.equals("")) {
                    formatText = null;
                    sizeVisible = false;
                }
                if(durationVisible){
                    durationText = TimeFormatter.formatDuration(media.getDuration());
                }
                fileName = hackedDownload.getFileName() + "." + hackedDownload.getFormatInfo().getExtension();
                if(subtitleVisible){
                    subtitleText = byText + " " + media.getUploaderName();
                }
                statusText = waitingAudioInstallText + "...";
            }else if(state.equals(DownloadState.SIMPLE_HACKED_DOWNLOAD_SUBTITLE_MIXING_RUNNING)){
                // Subtitle mixing in progress: the download's chunks are replaced by a single
                // percentage bar.
                HackedDownload hackedDownload = aTask.getSimpleHackedDownload();
                Media media = hackedDownload.getMedia();
                indeterminate = false;
                progressVisible = true;
                formatVisible = true;
                sizeVisible = true;
                durationVisible = media.getDuration() > 0;
                titleVisible = true;
                subtitleVisible = !TextUtils.isEmpty(media.getUploaderName());
                statusVisible = true;
                progressTextVisible = true;
                errorVisible = false;
                completeVisible = false;
                // A one-chunk bar with maximum 100 turns a percentage into a fill; for example,
                // progress 45 fills 45 of 100.
                chunkMax = new long[]{100};
                chunkProgress = new long[]{hackedDownload.getSubtitleMixingProgress()};
                if (hackedDownload.getIeInfo() != null) {
                    iconUrl = hackedDownload.getIeInfo().getIconUrl();
                }
                thumbnailUrl = media.getThumbnailMediumResUrl();
                if (hackedDownload.getIeInfo() != null) {
                    iconUrl = hackedDownload.getIeInfo().getIconUrl();
                }
                thumbnailUrl = media.getThumbnailMediumResUrl();
                extension = hackedDownload.getFormatInfo().getExtension();
                if (FormatInfoMediaType.getMediaType(hackedDownload.getFormatInfo()) == 5) {
                    formatText = hackedDownload.getFormatInfo().getPrimaryValue() == 0 ? hackedDownload.getFormatInfo().getDisplayName() : ("" + hackedDownload.getFormatInfo().getPrimaryValue()) + (hackedDownload.getFormatInfo().getSecondaryValue() == 0 ? "" : ("" + hackedDownload.getFormatInfo().getSecondaryValue()));
                } else {
                    formatText = FormatInfoMediaType.getMediaType(hackedDownload.getFormatInfo()) == 2 ? String.valueOf(hackedDownload.getFormatInfo().getBitrate()) + "" : DownloadTaskUtils.getResolutionLabel(hackedDownload.getFormatInfo().getResolution(), hackedDownload.getFormatInfo().getFps() > 30 ? hackedDownload.getFormatInfo().getFps() : 0);
                }
                formatText = formatText.equals("") ? hackedDownload.getFormatInfo().getDisplayName() : formatText;
                if (formatText == null || formatText.equals("")) {
                    formatText = null;
                    sizeVisible = false;
                }
                if(durationVisible){
                    durationText = TimeFormatter.formatDuration(media.getDuration());
                }
                fileName = hackedDownload.getFileName() + "." + hackedDownload.getFormatInfo().getExtension();
                if(subtitleVisible){
                    subtitleText = byText + " " + media.getUploaderName();
                }
                // The same state also covers copying files, which is reported through
                // isCopyingForSDCardWorkaround and shown as the copying label instead of the
                // mixing label.
                statusText = (hackedDownload.isCopyingForSDCardWorkaround() ? copyingFilesText : mixingSubtitlesText) + "...";
                // The percentage is written with no space before the sign, such as "45%", unlike
                // the rebuild text "45 %".
                progressText = String.valueOf(hackedDownload.getSubtitleMixingProgress()) + "%";

            }else if(state.equals(DownloadState.DOWNLOAD_AND_CONVERT_TO_AUDIO_DOWNLOAD_RUNNING)){
                // The download that feeds an audio conversion. The tag shows the target audio
                // format's extension, and the chip shows FFmpegExecutor.getOutputSize for the
                // conversion instead of a resolution or bitrate. The chunk, rebuilding and spinner
                // rules are the same as the other running downloads.
                ConversionTask conversionTask = aTask.getConversionTask();
                HackedDownload hackedDownload = conversionTask.getDownloadToConvert();
                Media media = hackedDownload.getMedia();
                indeterminate = false;
                progressVisible = true;
                formatVisible = true;
                sizeVisible = true;
                durationVisible = media.getDuration() > 0;
                titleVisible = true;
                subtitleVisible = !TextUtils.isEmpty(media.getUploaderName());
                statusVisible = true;
                progressTextVisible = true;
                errorVisible = false;
                completeVisible = false;

                if(hackedDownload.isRebuilding()) {
                    chunkMax = chunkMax == null || chunkMax.length != 1 || chunkMax[0] != 100 ? new long[]{100} : chunkMax;
                }else{
                    chunkMax = hackedDownload.getChunksSizes();
                }
                if(hackedDownload.isRebuilding()){
                    if(chunkProgress == null || chunkProgress.length != 1)
                        chunkProgress = new long[]{hackedDownload.getRebuildingProgress()};
                    else
                        chunkProgress[0] = hackedDownload.getRebuildingProgress();
                }else{
                    chunkProgress = hackedDownload.getChunksCurrentLengths();
                }
                if (!hackedDownload.isRebuilding() && (hackedDownload.getChunksSizes() == null || (hackedDownload.getChunksSizes() != null && hackedDownload.getChunksSizes().length > 0 && hackedDownload.getChunksSizes()[0] <= 1))) {
                    indeterminate = true;
                    progressVisible = false;
                }
                if (hackedDownload.getIeInfo() != null) {
                    iconUrl = hackedDownload.getIeInfo().getIconUrl();
                }
                thumbnailUrl = media.getThumbnailMediumResUrl();
                // The target extension replaces the source's, so the row shows the format the user
                // will get.
                extension = conversionTask.getConvertTo().getExtension();
                // Built with String.valueOf plus an empty string, so formatText is never null or
                // empty here and the chip stays visible.
                formatText = String.valueOf(FFmpegExecutor.getOutputSize(conversionTask)) + "";
                formatText = formatText.equals("") ? hackedDownload.getFormatInfo().getDisplayName() : formatText;
                if (formatText == null || formatText.equals("")) {
                    formatText = null;
                    sizeVisible = false;
                }
                if(durationVisible){
                    durationText = TimeFormatter.formatDuration(media.getDuration());
                }
                fileName = hackedDownload.getFileName().replaceAll("","");
                if(subtitleVisible){
                    subtitleText = byText + " " + media.getUploaderName();
                }
                statusText = (hackedDownload.isRebuilding() ? rebuildingText : downloadingText) + "...";
                // Both the bytes done and the total are multiplied by getSpeedFactor, while the
                // speed is not. For example, 3,000,000 of 5,000,000 bytes with factor 2 show as
                // 6,000,000 over 10,000,000; with factor 1 the real values show.
                progressText = hackedDownload.isRebuilding() ? String.valueOf(hackedDownload.getRebuildingProgress()) + " %" : VideoderUtils.formatByteSize(sumScaledProgress(hackedDownload.getChunksCurrentLengths(), getSpeedFactor(aTask)),"") + " / " + VideoderUtils.formatByteSize((long)(hackedDownload.getSize() * getSpeedFactor(aTask)),"") + " ( " + VideoderUtils.formatByteSize(hackedDownload.getCurrentDownloadSpeed(), VideoderUtils.getSpeedSuffix()) + " )";

            }else if(state.equals(DownloadState.DOWNLOAD_AND_CONVERT_TO_AUDIO_DOWNLOAD_INTERRUPTED)){

                // Interrupted conversion download. The paused check compares
                // getLastConversionError with ConversionError.DOWNLOAD_PAUSED, and the visible bar
                // uses the download's raw chunks, which are not scaled, while the text below is
                // scaled.
                ConversionTask conversionTask = aTask.getConversionTask();
                HackedDownload hackedDownload = conversionTask.getDownloadToConvert();
                Media media = hackedDownload.getMedia();
                indeterminate = false;
                progressVisible = conversionTask.getLastConversionError() != null && conversionTask.getLastConversionError().equals(ConversionError.DOWNLOAD_PAUSED);
                formatVisible = true;
                sizeVisible = true;
                durationVisible = media.getDuration() > 0;
                titleVisible = true;
                subtitleVisible = !TextUtils.isEmpty(media.getUploaderName());
                statusVisible = true;
                progressTextVisible = true;
                errorVisible = !progressVisible;
                pausedVisible = !errorVisible;
                completeVisible = false;
                // The paused case is dimmed to 0.42, matching the other interrupted downloads.
                progressAlpha = conversionTask.getLastConversionError() != null && conversionTask.getLastConversionError().equals(ConversionError.DOWNLOAD_PAUSED) ? 0.42f : 1.0f;
                if(progressVisible) {
                    chunkMax = hackedDownload.getChunksSizes();
                    chunkProgress = hackedDownload.getChunksCurrentLengths();
                }
                if (hackedDownload.getIeInfo() != null) {
                    iconUrl = hackedDownload.getIeInfo().getIconUrl();
                }
                thumbnailUrl = media.getThumbnailMediumResUrl();
                extension = conversionTask.getConvertTo().getExtension();
                formatText = String.valueOf(FFmpegExecutor.getOutputSize(conversionTask)) + "";
                formatText = formatText.equals("") ? hackedDownload.getFormatInfo().getDisplayName() : formatText;
                if (formatText == null || formatText.equals("")) {
                    formatText = null;
                    sizeVisible = false;
                }
                if(durationVisible){
                    durationText = TimeFormatter.formatDuration(media.getDuration());
                }
                fileName = hackedDownload.getFileName().replaceAll("","");
                if(subtitleVisible){
                    subtitleText = byText + " " + media.getUploaderName();
                }
                // When paused, the status is only the cause; otherwise it is "interrupted", plus "
                // - cause" when a conversion error is recorded.
                statusText = conversionTask.getLastConversionError() != null && conversionTask.getLastConversionError().equals(ConversionError.DOWNLOAD_PAUSED) ? itemView.getResources().getString(conversionTask.getLastConversionError().getErrorCauseStringDefault()) : interruptedText + (conversionTask.getLastConversionError() != null ? (" - " + itemView.getResources().getString(conversionTask.getLastConversionError().getErrorCauseStringDefault())) : "");
                // Scaled the same way as the running text, without the speed part.
                progressText = VideoderUtils.formatByteSize(sumScaledProgress(hackedDownload.getChunksCurrentLengths(), getSpeedFactor(aTask)),"") + " / " + VideoderUtils.formatByteSize((long)(hackedDownload.getSize() * getSpeedFactor(aTask)),"");


            }else if(state.equals(DownloadState.DOWNLOAD_AND_CONVERT_TO_AUDIO_DOWNLOAD_WAITING_FOR_DOWNLOAD_TURN)){

                // Queued conversion download: the spinner is on and the scaled partial progress is
                // shown over the scaled total.
                ConversionTask conversionTask = aTask.getConversionTask();
                HackedDownload hackedDownload = conversionTask.getDownloadToConvert();
                Media media = hackedDownload.getMedia();
                indeterminate = true;
                progressVisible = false;
                formatVisible = true;
                sizeVisible = true;
                durationVisible = media.getDuration() > 0;
                titleVisible = true;
                subtitleVisible = !TextUtils.isEmpty(media.getUploaderName());
                statusVisible = true;
                progressTextVisible = true;
                errorVisible = false;
                completeVisible = false;
                if (hackedDownload.getIeInfo() != null) {
                    iconUrl = hackedDownload.getIeInfo().getIconUrl();
                }
                thumbnailUrl = media.getThumbnailMediumResUrl();
                extension = conversionTask.getConvertTo().getExtension();
                formatText = String.valueOf(FFmpegExecutor.getOutputSize(conversionTask)) + "";
                formatText = formatText.equals("") ? hackedDownload.getFormatInfo().getDisplayName() : formatText;
                if (formatText == null || formatText.equals("")) {
                    formatText = null;
                    sizeVisible = false;
                }
                if(durationVisible){
                    durationText = TimeFormatter.formatDuration(media.getDuration());
                }
                fileName = hackedDownload.getFileName().replaceAll("","");
                if(subtitleVisible){
                    subtitleText = byText + " " + media.getUploaderName();
                }
                statusText = waitingDownloadText + "...";
                progressText = VideoderUtils.formatByteSize(sumScaledProgress(hackedDownload.getChunksCurrentLengths(), getSpeedFactor(aTask)),"") + " / " + VideoderUtils.formatByteSize((long)(hackedDownload.getSize() * getSpeedFactor(aTask)),"");


            }else if(state.equals(DownloadState.DOWNLOAD_AND_CONVERT_TO_AUDIO_DOWNLOAD_REFRESHING_DOWNLOAD_LINKS)){

                // Refreshing links for a conversion download: the spinner is on, with the same
                // scaled bytes text as the queued case.
                ConversionTask conversionTask = aTask.getConversionTask();
                HackedDownload hackedDownload = conversionTask.getDownloadToConvert();
                Media media = hackedDownload.getMedia();
                indeterminate = true;
                progressVisible = false;
                formatVisible = true;
                sizeVisible = true;
                durationVisible = media.getDuration() > 0;
                titleVisible = true;
                subtitleVisible = !TextUtils.isEmpty(media.getUploaderName());
                statusVisible = true;
                progressTextVisible = true;
                errorVisible = false;
                completeVisible = false;
                if (hackedDownload.getIeInfo() != null) {
                    iconUrl = hackedDownload.getIeInfo().getIconUrl();
                }
                thumbnailUrl = media.getThumbnailMediumResUrl();
                extension = conversionTask.getConvertTo().getExtension();
                formatText = String.valueOf(FFmpegExecutor.getOutputSize(conversionTask)) + "";
                formatText = formatText.equals("") ? hackedDownload.getFormatInfo().getDisplayName() : formatText;
                if (formatText == null || formatText.equals("")) {
                    formatText = null;
                    sizeVisible = false;
                }
                if(durationVisible){
                    durationText = TimeFormatter.formatDuration(media.getDuration());
                }
                fileName = hackedDownload.getFileName().replaceAll("","");
                if(subtitleVisible){
                    subtitleText = byText + " " + media.getUploaderName();
                }
                statusText = refreshingLinksText + "...";
                progressText = VideoderUtils.formatByteSize(sumScaledProgress(hackedDownload.getChunksCurrentLengths(), getSpeedFactor(aTask)),"") + " / " + VideoderUtils.formatByteSize((long)(hackedDownload.getSize() * getSpeedFactor(aTask)),"");


            }else if(state.equals(DownloadState.DOWNLOAD_AND_CONVERT_TO_AUDIO_DOWNLOAD_WAITING_FOR_LINK_REFRESHER_TURN)){

                // Waiting for a link-refresher turn: the same display as refreshing, with the
                // waiting status.
                ConversionTask conversionTask = aTask.getConversionTask();
                HackedDownload hackedDownload = conversionTask.getDownloadToConvert();
                Media media = hackedDownload.getMedia();
                indeterminate = true;
                progressVisible = false;
                formatVisible = true;
                sizeVisible = true;
                durationVisible = media.getDuration() > 0;
                titleVisible = true;
                subtitleVisible = !TextUtils.isEmpty(media.getUploaderName());
                statusVisible = true;
                progressTextVisible = true;
                errorVisible = false;
                completeVisible = false;
                if (hackedDownload.getIeInfo() != null) {
                    iconUrl = hackedDownload.getIeInfo().getIconUrl();
                }
                thumbnailUrl = media.getThumbnailMediumResUrl();
                extension = conversionTask.getConvertTo().getExtension();
                formatText = String.valueOf(FFmpegExecutor.getOutputSize(conversionTask)) + "";
                formatText = formatText.equals("") ? hackedDownload.getFormatInfo().getDisplayName() : formatText;
                if (formatText == null || formatText.equals("")) {
                    formatText = null;
                    sizeVisible = false;
                }
                if(durationVisible){
                    durationText = TimeFormatter.formatDuration(media.getDuration());
                }
                fileName = hackedDownload.getFileName().replaceAll("","");
                if(subtitleVisible){
                    subtitleText = byText + " " + media.getUploaderName();
                }
                statusText = waitingLinksText + "...";
                progressText = VideoderUtils.formatByteSize(sumScaledProgress(hackedDownload.getChunksCurrentLengths(), getSpeedFactor(aTask)),"") + " / " + VideoderUtils.formatByteSize((long)(hackedDownload.getSize() * getSpeedFactor(aTask)),"");


            }else if(state.equals(DownloadState.DOWNLOAD_AND_CONVERT_TO_AUDIO_CONVERSION_RUNNING)){

                // FFmpeg conversion in progress: a single percentage bar from
                // conversionTask.getProgress; for example, 62 fills 62 of 100 and the text reads
                // "62%".
                ConversionTask conversionTask = aTask.getConversionTask();
                HackedDownload hackedDownload = conversionTask.getDownloadToConvert();
                Media media = hackedDownload.getMedia();
                indeterminate = false;
                progressVisible = true;
                formatVisible = true;
                sizeVisible = true;
                durationVisible = media.getDuration() > 0;
                titleVisible = true;
                subtitleVisible = !TextUtils.isEmpty(media.getUploaderName());
                statusVisible = true;
                progressTextVisible = true;
                errorVisible = false;
                completeVisible = false;
                chunkMax = new long[]{100};
                chunkProgress = new long[]{conversionTask.getProgress()};
                if (hackedDownload.getIeInfo() != null) {
                    iconUrl = hackedDownload.getIeInfo().getIconUrl();
                }
                thumbnailUrl = media.getThumbnailMediumResUrl();
                extension = conversionTask.getConvertTo().getExtension();
                formatText = String.valueOf(FFmpegExecutor.getOutputSize(conversionTask)) + "";
                formatText = formatText.equals("") ? hackedDownload.getFormatInfo().getDisplayName() : formatText;
                if (formatText == null || formatText.equals("")) {
                    formatText = null;
                    sizeVisible = false;
                }
                if(durationVisible){
                    durationText = TimeFormatter.formatDuration(media.getDuration());
                }
                fileName = hackedDownload.getFileName().replaceAll("","");
                if(subtitleVisible){
                    subtitleText = byText + " " + media.getUploaderName();
                }
                // Copying files during this step is reported through the same state and swaps in
                // the copying label.
                statusText = (conversionTask.isCopyingForSDCardWorkaround() ? copyingFilesText : convertingText) + "...";
                progressText = String.valueOf(conversionTask.getProgress()) + "%";

            }else if(state.equals(DownloadState.DOWNLOAD_AND_CONVERT_TO_AUDIO_CONVERSION_INTERRUPTED)){

                // Conversion interrupted: no bar and no progress text. The indicator follows
                // ConversionError.DOWNLOAD_PAUSED, but the status always starts with
                // conversionInterruptedText, paused or not.
                ConversionTask conversionTask = aTask.getConversionTask();
                HackedDownload hackedDownload = conversionTask.getDownloadToConvert();
                Media media = hackedDownload.getMedia();
                indeterminate = false;
                progressVisible = false;
                formatVisible = true;
                sizeVisible = true;
                durationVisible = media.getDuration() > 0;
                titleVisible = true;
                subtitleVisible = !TextUtils.isEmpty(media.getUploaderName());
                statusVisible = true;
                progressTextVisible = false;
                // Any error other than DOWNLOAD_PAUSED, or a null error, shows the error
                // indicator; pausedVisible is its inverse.
                errorVisible = !(conversionTask.getLastConversionError() != null && conversionTask.getLastConversionError().equals(ConversionError.DOWNLOAD_PAUSED));
                pausedVisible = !errorVisible;
                completeVisible = false;
                if (hackedDownload.getIeInfo() != null) {
                    iconUrl = hackedDownload.getIeInfo().getIconUrl();
                }
                thumbnailUrl = media.getThumbnailMediumResUrl();
                extension = conversionTask.getConvertTo().getExtension();
                formatText = String.valueOf(FFmpegExecutor.getOutputSize(conversionTask)) + "";
                formatText = formatText.equals("") ? hackedDownload.getFormatInfo().getDisplayName() : formatText;
                if (formatText == null || formatText.equals("")) {
                    formatText = null;
                    sizeVisible = false;
                }
                if(durationVisible){
                    durationText = TimeFormatter.formatDuration(media.getDuration());
                }
                fileName = hackedDownload.getFileName().replaceAll("","");
                if(subtitleVisible){
                    subtitleText = byText + " " + media.getUploaderName();
                }
                // The cause is appended only when an error exists; with no error the status is the
                // bare label.
                statusText = conversionInterruptedText + (conversionTask.getLastConversionError() != null ? (" - " + itemView.getResources().getString(conversionTask.getLastConversionError().getErrorCauseStringDefault())) : "");


            }else if(state.equals(DownloadState.DOWNLOAD_AND_CONVERT_TO_AUDIO_WAITING_FOR_FFMPEG)){

                // Conversion queued for FFmpeg: the spinner is on, the progress text is hidden,
                // and the status names the wait for a conversion turn.
                ConversionTask conversionTask = aTask.getConversionTask();
                HackedDownload hackedDownload = conversionTask.getDownloadToConvert();
                Media media = hackedDownload.getMedia();
                indeterminate = true;
                progressVisible = false;
                formatVisible = true;
                sizeVisible = true;
                durationVisible = media.getDuration() > 0;
                titleVisible = true;
                subtitleVisible = !TextUtils.isEmpty(media.getUploaderName());
                statusVisible = true;
                progressTextVisible = false;
                errorVisible = false;
                completeVisible = false;
                if (hackedDownload.getIeInfo() != null) {
                    iconUrl = hackedDownload.getIeInfo().getIconUrl();
                }
                thumbnailUrl = media.getThumbnailMediumResUrl();
                extension = conversionTask.getConvertTo().getExtension();
                formatText = String.valueOf(FFmpegExecutor.getOutputSize(conversionTask)) + "";
                formatText = formatText.equals("") ? hackedDownload.getFormatInfo().getDisplayName() : formatText;
                if (formatText == null || formatText.equals("")) {
                    formatText = null;
                    sizeVisible = false;
                }
                if(durationVisible){
                    durationText = TimeFormatter.formatDuration(media.getDuration());
                }
                fileName = hackedDownload.getFileName().replaceAll("","");
                if(subtitleVisible){
                    subtitleText = byText + " " + media.getUploaderName();
                }
                statusText = waitingConversionText + "...";


            }else if(state.equals(DownloadState.DOWNLOAD_AND_CONVERT_TO_AUDIO_WAITING_FOR_AUDIO_PLUGIN_INSTALLATION)){

                // Conversion waiting for the audio plugin install: the same display as the FFmpeg
                // wait, with the install status.
                ConversionTask conversionTask = aTask.getConversionTask();
                HackedDownload hackedDownload = conversionTask.getDownloadToConvert();
                Media media = hackedDownload.getMedia();
                indeterminate = true;
                progressVisible = false;
                formatVisible = true;
                sizeVisible = true;
                durationVisible = media.getDuration() > 0;
                titleVisible = true;
                subtitleVisible = !TextUtils.isEmpty(media.getUploaderName());
                statusVisible = true;
                progressTextVisible = false;
                errorVisible = false;
                completeVisible = false;
                if (hackedDownload.getIeInfo() != null) {
                    iconUrl = hackedDownload.getIeInfo().getIconUrl();
                }
                thumbnailUrl = media.getThumbnailMediumResUrl();
                extension = conversionTask.getConvertTo().getExtension();
                formatText = String.valueOf(FFmpegExecutor.getOutputSize(conversionTask)) + "";
                formatText = formatText.equals("") ? hackedDownload.getFormatInfo().getDisplayName() : formatText;
                if (formatText == null || formatText.equals("")) {
                    formatText = null;
                    sizeVisible = false;
                }
                if(durationVisible){
                    durationText = TimeFormatter.formatDuration(media.getDuration());
                }
                fileName = hackedDownload.getFileName().replaceAll("","");
                if(subtitleVisible){
                    subtitleText = byText + " " + media.getUploaderName();
                }
                statusText = waitingAudioInstallText + "...";


            }else if(state.equals(DownloadState.HLS_TASK_DOWNLOAD_RUNNING)){

                // Download stage of an HLS task. The chip is always the resolution label, with no
                // media-type switch as in the extracted-download branches. The bar and text follow
                // the task's single download.
                HlsTask hlsTask = aTask.getHlsTask();
                HackedDownload hackedDownload = hlsTask.getDownload();
                Media media = hackedDownload.getMedia();
                indeterminate = false;
                progressVisible = true;
                formatVisible = true;
                sizeVisible = true;
                durationVisible = media.getDuration() > 0;
                titleVisible = true;
                subtitleVisible = !TextUtils.isEmpty(media.getUploaderName());
                statusVisible = true;
                progressTextVisible = true;
                errorVisible = false;
                completeVisible = false;

                if(hackedDownload.isRebuilding()) {
                    chunkMax = chunkMax == null || chunkMax.length != 1 || chunkMax[0] != 100 ? new long[]{100} : chunkMax;
                }else{
                    chunkMax = hackedDownload.getChunksSizes();
                }
                if(hackedDownload.isRebuilding()){
                    if(chunkProgress == null || chunkProgress.length != 1)
                        chunkProgress = new long[]{hackedDownload.getRebuildingProgress()};
                    else
                        chunkProgress[0] = hackedDownload.getRebuildingProgress();
                }else{
                    chunkProgress = hackedDownload.getChunksCurrentLengths();
                }
                if (!hackedDownload.isRebuilding() && (hackedDownload.getChunksSizes() == null || (hackedDownload.getChunksSizes() != null && hackedDownload.getChunksSizes().length > 0 && hackedDownload.getChunksSizes()[0] <= 1))) {
                    indeterminate = true;
                    progressVisible = false;
                }
                if (hackedDownload.getIeInfo() != null) {
                    iconUrl = hackedDownload.getIeInfo().getIconUrl();
                }
                thumbnailUrl = media.getThumbnailMediumResUrl();
                extension = hackedDownload.getFormatInfo().getExtension();
                // Only fps above 30 reaches the label; with the empty-label fallback to the
                // display name below, a null name hides the chip.
                formatText =  DownloadTaskUtils.getResolutionLabel(hackedDownload.getFormatInfo().getResolution(), hackedDownload.getFormatInfo().getFps() > 30 ? hackedDownload.getFormatInfo().getFps() : 0);
                formatText = formatText.equals("") ? hackedDownload.getFormatInfo().getDisplayName() : formatText;
                if (formatText == null || formatText.equals("")) {
                    formatText = null;
                    sizeVisible = false;
                }
                if(durationVisible){
                    durationText = TimeFormatter.formatDuration(media.getDuration());
                }
                fileName = hackedDownload.getFileName() + "." + hackedDownload.getFormatInfo().getExtension();
                if(subtitleVisible){
                    subtitleText = byText + " " + media.getUploaderName();
                }
                statusText = (hackedDownload.isRebuilding() ? rebuildingText : downloadingText) + "...";
                progressText = hackedDownload.isRebuilding() ? String.valueOf(hackedDownload.getRebuildingProgress()) + " %" : VideoderUtils.formatByteSize(sumProgress(hackedDownload.getChunksCurrentLengths()), "") + " / " + VideoderUtils.formatByteSize(hackedDownload.getSize(), "") + " ( " + VideoderUtils.formatByteSize(hackedDownload.getCurrentDownloadSpeed(), VideoderUtils.getSpeedSuffix()) + " )";


            }else if(state.equals(DownloadState.HLS_TASK_DOWNLOAD_INTERRUPTED)){

                // Interrupted HLS download. hlsTask.getLastError is compared with
                // ConversionError.DOWNLOAD_PAUSED to choose between the dimmed bar with the paused
                // indicator and the error indicator.
                HlsTask hlsTask = aTask.getHlsTask();
                HackedDownload hackedDownload = hlsTask.getDownload();
                Media media = hackedDownload.getMedia();
                indeterminate = false;
                progressVisible = hlsTask.getLastError()!= null && hlsTask.getLastError().equals(ConversionError.DOWNLOAD_PAUSED);
                formatVisible = true;
                sizeVisible = true;
                durationVisible = media.getDuration() > 0;
                titleVisible = true;
                subtitleVisible = !TextUtils.isEmpty(media.getUploaderName());
                statusVisible = true;
                progressTextVisible = true;
                errorVisible = !progressVisible;
                pausedVisible = !errorVisible;
                completeVisible = false;
                progressAlpha = hlsTask.getLastError()!= null && hlsTask.getLastError().equals(ConversionError.DOWNLOAD_PAUSED) ? 0.42f : 1.0f;
                if(progressVisible) {
                    chunkMax = hackedDownload.getChunksSizes();
                    chunkProgress = hackedDownload.getChunksCurrentLengths();
                }
                if (hackedDownload.getIeInfo() != null) {
                    iconUrl = hackedDownload.getIeInfo().getIconUrl();
                }
                thumbnailUrl = media.getThumbnailMediumResUrl();
                extension = hackedDownload.getFormatInfo().getExtension();
                formatText =  DownloadTaskUtils.getResolutionLabel(hackedDownload.getFormatInfo().getResolution(), hackedDownload.getFormatInfo().getFps() > 30 ? hackedDownload.getFormatInfo().getFps() : 0);
                formatText = formatText.equals("") ? hackedDownload.getFormatInfo().getDisplayName() : formatText;
                if (formatText == null || formatText.equals("")) {
                    formatText = null;
                    sizeVisible = false;
                }
                if(durationVisible){
                    durationText = TimeFormatter.formatDuration(media.getDuration());
                }
                fileName = hackedDownload.getFileName() + "." + hackedDownload.getFormatInfo().getExtension();
                if(subtitleVisible){
                    subtitleText = byText + " " + media.getUploaderName();
                }
                // Same status rule as the other interrupted downloads, built from the HLS task's
                // last error.
                statusText = hlsTask.getLastError() != null && hlsTask.getLastError().equals(ConversionError.DOWNLOAD_PAUSED) ? itemView.getResources().getString(hlsTask.getLastError().getErrorCauseStringDefault()) : interruptedText + (hlsTask.getLastError()!= null ? (" - " + itemView.getResources().getString(hlsTask.getLastError().getErrorCauseStringDefault())) : "");
                progressText = VideoderUtils.formatByteSize(sumProgress(hackedDownload.getChunksCurrentLengths()), "") + " / " + VideoderUtils.formatByteSize(hackedDownload.getSize(), "");


            }else if(state.equals(DownloadState.HLS_TASK_WAITING_FOR_DOWNLOAD_TURN)){
                // Queued HLS download: the spinner is on, with partial bytes over the total and no
                // speed.
                HlsTask hlsTask = aTask.getHlsTask();
                HackedDownload hackedDownload = hlsTask.getDownload();
                Media media = hackedDownload.getMedia();
                indeterminate = true;
                progressVisible = false;
                formatVisible = true;
                sizeVisible = true;
                durationVisible = media.getDuration() > 0;
                titleVisible = true;
                subtitleVisible = !TextUtils.isEmpty(media.getUploaderName());
                statusVisible = true;
                progressTextVisible = true;
                errorVisible = false;
                completeVisible = false;
                if (hackedDownload.getIeInfo() != null) {
                    iconUrl = hackedDownload.getIeInfo().getIconUrl();
                }
                thumbnailUrl = media.getThumbnailMediumResUrl();
                extension = hackedDownload.getFormatInfo().getExtension();
                formatText =  DownloadTaskUtils.getResolutionLabel(hackedDownload.getFormatInfo().getResolution(), hackedDownload.getFormatInfo().getFps() > 30 ? hackedDownload.getFormatInfo().getFps() : 0);
                formatText = formatText.equals("") ? hackedDownload.getFormatInfo().getDisplayName() : formatText;
                if (formatText == null || formatText.equals("")) {
                    formatText = null;
                    sizeVisible = false;
                }
                if(durationVisible){
                    durationText = TimeFormatter.formatDuration(media.getDuration());
                }
                fileName = hackedDownload.getFileName() + "." + hackedDownload.getFormatInfo().getExtension();
                if(subtitleVisible){
                    subtitleText = byText + " " + media.getUploaderName();
                }
                statusText = waitingDownloadText + "...";
                progressText = VideoderUtils.formatByteSize(sumProgress(hackedDownload.getChunksCurrentLengths()), "") + " / " + VideoderUtils.formatByteSize(hackedDownload.getSize(), "");


            }else if(state.equals(DownloadState.HLS_TASK_REFRESHING_DOWNLOAD_LINKS)){
                // Refreshing links for an HLS download: the spinner is on and the bytes text is
                // unchanged from the queued case.
                HlsTask hlsTask = aTask.getHlsTask();
                HackedDownload hackedDownload = hlsTask.getDownload();
                Media media = hackedDownload.getMedia();
                indeterminate = true;
                progressVisible = false;
                formatVisible = true;
                sizeVisible = true;
                durationVisible = media.getDuration() > 0;
                titleVisible = true;
                subtitleVisible = !TextUtils.isEmpty(media.getUploaderName());
                statusVisible = true;
                progressTextVisible = true;
                errorVisible = false;
                completeVisible = false;
                if (hackedDownload.getIeInfo() != null) {
                    iconUrl = hackedDownload.getIeInfo().getIconUrl();
                }
                thumbnailUrl = media.getThumbnailMediumResUrl();
                extension = hackedDownload.getFormatInfo().getExtension();
                formatText =  DownloadTaskUtils.getResolutionLabel(hackedDownload.getFormatInfo().getResolution(), hackedDownload.getFormatInfo().getFps() > 30 ? hackedDownload.getFormatInfo().getFps() : 0);
                formatText = formatText.equals("") ? hackedDownload.getFormatInfo().getDisplayName() : formatText;
                if (formatText == null || formatText.equals("")) {
                    formatText = null;
                    sizeVisible = false;
                }
                if(durationVisible){
                    durationText = TimeFormatter.formatDuration(media.getDuration());
                }
                fileName = hackedDownload.getFileName() + "." + hackedDownload.getFormatInfo().getExtension();
                if(subtitleVisible){
                    subtitleText = byText + " " + media.getUploaderName();
                }
                statusText = refreshingLinksText + "...";
                progressText = VideoderUtils.formatByteSize(sumProgress(hackedDownload.getChunksCurrentLengths()), "") + " / " + VideoderUtils.formatByteSize(hackedDownload.getSize(), "");

            }else if(state.equals(DownloadState.HLS_TASK_WAITING_FOR_LINK_REFRESHER_TURN)){
                // Waiting for the link refresher on an HLS task: the same display as refreshing,
                // with the waiting status.
                HlsTask hlsTask = aTask.getHlsTask();
                HackedDownload hackedDownload = hlsTask.getDownload();
                Media media = hackedDownload.getMedia();
                indeterminate = true;
                progressVisible = false;
                formatVisible = true;
                sizeVisible = true;
                durationVisible = media.getDuration() > 0;
                titleVisible = true;
                subtitleVisible = !TextUtils.isEmpty(media.getUploaderName());
                statusVisible = true;
                progressTextVisible = true;
                errorVisible = false;
                completeVisible = false;
                if (hackedDownload.getIeInfo() != null) {
                    iconUrl = hackedDownload.getIeInfo().getIconUrl();
                }
                thumbnailUrl = media.getThumbnailMediumResUrl();
                extension = hackedDownload.getFormatInfo().getExtension();
                formatText =  DownloadTaskUtils.getResolutionLabel(hackedDownload.getFormatInfo().getResolution(), hackedDownload.getFormatInfo().getFps() > 30 ? hackedDownload.getFormatInfo().getFps() : 0);
                formatText = formatText.equals("") ? hackedDownload.getFormatInfo().getDisplayName() : formatText;
                if (formatText == null || formatText.equals("")) {
                    formatText = null;
                    sizeVisible = false;
                }
                if(durationVisible){
                    durationText = TimeFormatter.formatDuration(media.getDuration());
                }
                fileName = hackedDownload.getFileName() + "." + hackedDownload.getFormatInfo().getExtension();
                if(subtitleVisible){
                    subtitleText = byText + " " + media.getUploaderName();
                }
                statusText = waitingLinksText + "...";
                progressText = VideoderUtils.formatByteSize(sumProgress(hackedDownload.getChunksCurrentLengths()), "") + " / " + VideoderUtils.formatByteSize(hackedDownload.getSize(), "");


            }else if(state.equals(DownloadState.HLS_TASK_CONVERSION_RUNNING)){

                // HLS conversion in progress: a percentage bar and "N%" text from
                // hlsTask.getProgress, replacing the download's chunks.
                HlsTask hlsTask = aTask.getHlsTask();
                HackedDownload hackedDownload = hlsTask.getDownload();
                Media media = hackedDownload.getMedia();
                indeterminate = false;
                progressVisible = true;
                formatVisible = true;
                sizeVisible = true;
                durationVisible = media.getDuration() > 0;
                titleVisible = true;
                subtitleVisible = !TextUtils.isEmpty(media.getUploaderName());
                statusVisible = true;
                progressTextVisible = true;
                errorVisible = false;
                completeVisible = false;
                chunkMax = new long[]{100};
                chunkProgress = new long[]{hlsTask.getProgress()};
                if (hackedDownload.getIeInfo() != null) {
                    iconUrl = hackedDownload.getIeInfo().getIconUrl();
                }
                thumbnailUrl = media.getThumbnailMediumResUrl();
                extension = hackedDownload.getFormatInfo().getExtension();
                formatText =  DownloadTaskUtils.getResolutionLabel(hackedDownload.getFormatInfo().getResolution(), hackedDownload.getFormatInfo().getFps() > 30 ? hackedDownload.getFormatInfo().getFps() : 0);
                formatText = formatText.equals("") ? hackedDownload.getFormatInfo().getDisplayName() : formatText;
                if (formatText == null || formatText.equals("")) {
                    formatText = null;
                    sizeVisible = false;
                }
                if(durationVisible){
                    durationText = TimeFormatter.formatDuration(media.getDuration());
                }
                fileName = hackedDownload.getFileName() + "." + hackedDownload.getFormatInfo().getExtension();
                if(subtitleVisible){
                    subtitleText = byText + " " + media.getUploaderName();
                }
                // Copying files is shown with the copying label in place of the converting label.
                statusText = (hlsTask.isCopyingForSDCardWorkaround() ? copyingFilesText : convertingText) + "...";
                progressText = String.valueOf(hlsTask.getProgress()) + "%";


            }else if(state.equals(DownloadState.HLS_TASK_WAITING_FOR_FFMPEG)){

                // HLS conversion queued for FFmpeg: the spinner is on and the progress text is
                // hidden.
                HlsTask hlsTask = aTask.getHlsTask();
                HackedDownload hackedDownload = hlsTask.getDownload();
                Media media = hackedDownload.getMedia();
                indeterminate = true;
                progressVisible = false;
                formatVisible = true;
                sizeVisible = true;
                durationVisible = media.getDuration() > 0;
                titleVisible = true;
                subtitleVisible = !TextUtils.isEmpty(media.getUploaderName());
                statusVisible = true;
                progressTextVisible = false;
                errorVisible = false;
                completeVisible = false;
                if (hackedDownload.getIeInfo() != null) {
                    iconUrl = hackedDownload.getIeInfo().getIconUrl();
                }
                thumbnailUrl = media.getThumbnailMediumResUrl();
                extension = hackedDownload.getFormatInfo().getExtension();
                formatText =  DownloadTaskUtils.getResolutionLabel(hackedDownload.getFormatInfo().getResolution(), hackedDownload.getFormatInfo().getFps() > 30 ? hackedDownload.getFormatInfo().getFps() : 0);
                formatText = formatText.equals("") ? hackedDownload.getFormatInfo().getDisplayName() : formatText;
                if (formatText == null || formatText.equals("")) {
                    formatText = null;
                    sizeVisible = false;
                }
                if(durationVisible){
                    durationText = TimeFormatter.formatDuration(media.getDuration());
                }
                fileName = hackedDownload.getFileName() + "." + hackedDownload.getFormatInfo().getExtension();
                if(subtitleVisible){
                    subtitleText = byText + " " + media.getUploaderName();
                }
                statusText = waitingConversionText + "...";


            }else if(state.equals(DownloadState.HLS_TASK_WAITING_FOR_AUDIO_PLUGIN_INSTALLATION)){
                // HLS conversion waiting for the audio plugin install: the same display as the
                // FFmpeg wait.
                HlsTask hlsTask = aTask.getHlsTask();
                HackedDownload hackedDownload = hlsTask.getDownload();
                Media media = hackedDownload.getMedia();
                indeterminate = true;
                progressVisible = false;
                formatVisible = true;
                sizeVisible = true;
                durationVisible = media.getDuration() > 0;
                titleVisible = true;
                subtitleVisible = !TextUtils.isEmpty(media.getUploaderName());
                statusVisible = true;
                progressTextVisible = false;
                errorVisible = false;
                completeVisible = false;
                if (hackedDownload.getIeInfo() != null) {
                    iconUrl = hackedDownload.getIeInfo().getIconUrl();
                }
                thumbnailUrl = media.getThumbnailMediumResUrl();
                extension = hackedDownload.getFormatInfo().getExtension();
                formatText =  DownloadTaskUtils.getResolutionLabel(hackedDownload.getFormatInfo().getResolution(), hackedDownload.getFormatInfo().getFps() > 30 ? hackedDownload.getFormatInfo().getFps() : 0);
                formatText = formatText.equals("") ? hackedDownload.getFormatInfo().getDisplayName() : formatText;
                if (formatText == null || formatText.equals("")) {
                    formatText = null;
                    sizeVisible = false;
                }
                if(durationVisible){
                    durationText = TimeFormatter.formatDuration(media.getDuration());
                }
                fileName = hackedDownload.getFileName() + "." + hackedDownload.getFormatInfo().getExtension();
                if(subtitleVisible){
                    subtitleText = byText + " " + media.getUploaderName();
                }
                statusText = waitingAudioInstallText + "...";


            }else if(state.equals(DownloadState.HLS_TASK_CONVERSION_INTERRUPTED)){
                // HLS conversion interrupted: no bar or progress text. The indicator follows
                // ConversionError.DOWNLOAD_PAUSED, but the status always starts with
                // conversionInterruptedText.
                HlsTask hlsTask = aTask.getHlsTask();
                HackedDownload hackedDownload = hlsTask.getDownload();
                Media media = hackedDownload.getMedia();
                indeterminate = false;
                progressVisible = false;
                formatVisible = true;
                sizeVisible = true;
                durationVisible = media.getDuration() > 0;
                titleVisible = true;
                subtitleVisible = !TextUtils.isEmpty(media.getUploaderName());
                statusVisible = true;
                progressTextVisible = false;
                errorVisible = !(hlsTask.getLastError() != null && hlsTask.getLastError().equals(ConversionError.DOWNLOAD_PAUSED));
                pausedVisible = !errorVisible;
                completeVisible = false;
                if (hackedDownload.getIeInfo() != null) {
                    iconUrl = hackedDownload.getIeInfo().getIconUrl();
                }
                thumbnailUrl = media.getThumbnailMediumResUrl();
                extension = hackedDownload.getFormatInfo().getExtension();
                formatText =  DownloadTaskUtils.getResolutionLabel(hackedDownload.getFormatInfo().getResolution(), hackedDownload.getFormatInfo().getFps() > 30 ? hackedDownload.getFormatInfo().getFps() : 0);
                formatText = formatText.equals("") ? hackedDownload.getFormatInfo().getDisplayName() : formatText;
                if (formatText == null || formatText.equals("")) {
                    formatText = null;
                    sizeVisible = false;
                }
                if(durationVisible){
                    durationText = TimeFormatter.formatDuration(media.getDuration());
                }
                fileName = hackedDownload.getFileName() + "." + hackedDownload.getFormatInfo().getExtension();
                if(subtitleVisible){
                    subtitleText = byText + " " + media.getUploaderName();
                }
                statusText = conversionInterruptedText + (hlsTask.getLastError() != null ? (" - " + itemView.getResources().getString(hlsTask.getLastError().getErrorCauseStringDefault())) : "");


            }else if(state.equals(DownloadState.DOWNLOAD_AND_MUX_VIDEO_DOWNLOAD_RUNNING)){
                // First stream of a mux task, the video download. The bar, spinner rule and bytes
                // text follow only this stream, and the status names the video stream.
                MuxingTask muxingTask = aTask.getMuxingTask();
                HackedDownload hackedDownload = muxingTask.getVideoToMux();
                Media media = hackedDownload.getMedia();
                indeterminate = false;
                progressVisible = true;
                formatVisible = true;
                sizeVisible = true;
                durationVisible = media.getDuration() > 0;
                titleVisible = true;
                subtitleVisible = !TextUtils.isEmpty(media.getUploaderName());
                statusVisible = true;
                progressTextVisible = true;
                errorVisible = false;
                completeVisible = false;

                if(hackedDownload.isRebuilding()) {
                    chunkMax = chunkMax == null || chunkMax.length != 1 || chunkMax[0] != 100 ? new long[]{100} : chunkMax;
                }else{
                    chunkMax = hackedDownload.getChunksSizes();
                }
                if(hackedDownload.isRebuilding()){
                    if(chunkProgress == null || chunkProgress.length != 1)
                        chunkProgress = new long[]{hackedDownload.getRebuildingProgress()};
                    else
                        chunkProgress[0] = hackedDownload.getRebuildingProgress();
                }else{
                    chunkProgress = hackedDownload.getChunksCurrentLengths();
                }
                if (hackedDownload.getIeInfo() != null) {
                    iconUrl = hackedDownload.getIeInfo().getIconUrl();
                }
                thumbnailUrl = media.getThumbnailMediumResUrl();

                if (!hackedDownload.isRebuilding() && (hackedDownload.getChunksSizes() == null || (hackedDownload.getChunksSizes() != null && hackedDownload.getChunksSizes().length > 0 && hackedDownload.getChunksSizes()[0] <= 1))) {
                    indeterminate = true;
                    progressVisible = false;
                }
                extension = hackedDownload.getFormatInfo().getExtension();
                formatText =  DownloadTaskUtils.getResolutionLabel(hackedDownload.getFormatInfo().getResolution(), hackedDownload.getFormatInfo().getFps() > 30 ? hackedDownload.getFormatInfo().getFps() : 0);
                formatText = formatText.equals("") ? hackedDownload.getFormatInfo().getDisplayName() : formatText;
                // Unlike the single-download branches, only a null label hides the chip here, so
                // an empty display name would leave the chip visible with empty text.
                sizeVisible = formatText != null;
                if(durationVisible){
                    durationText = TimeFormatter.formatDuration(media.getDuration());
                }
                fileName = hackedDownload.getFileName() + "." + hackedDownload.getFormatInfo().getExtension();
                if(subtitleVisible){
                    subtitleText = byText + " " + media.getUploaderName();
                }
                statusText = (hackedDownload.isRebuilding() ? rebuildingText : downloadingVideoStreamText) + "...";
                progressText = hackedDownload.isRebuilding() ? String.valueOf(hackedDownload.getRebuildingProgress()) + " %" : VideoderUtils.formatByteSize(sumProgress(hackedDownload.getChunksCurrentLengths()), "") + " / " + VideoderUtils.formatByteSize(hackedDownload.getSize(), "") + " ( " + VideoderUtils.formatByteSize(hackedDownload.getCurrentDownloadSpeed(), VideoderUtils.getSpeedSuffix()) + " )";


            }else if(state.equals(DownloadState.DOWNLOAD_AND_MUX_AUDIO_DOWNLOAD_RUNNING)){
                // Second stream of a mux task, the audio download. The bar and text follow the
                // audio stream, but the tag and chip use the video stream's format info, so the
                // row keeps showing the final video format. The title uses the audio download's
                // own file name and extension.
                MuxingTask muxingTask = aTask.getMuxingTask();
                HackedDownload hackedDownload = muxingTask.getAudioToMux();
                Media media = hackedDownload.getMedia();
                indeterminate = false;
                progressVisible = true;
                formatVisible = true;
                sizeVisible = true;
                durationVisible = media.getDuration() > 0;
                titleVisible = true;
                subtitleVisible = !TextUtils.isEmpty(media.getUploaderName());
                statusVisible = true;
                progressTextVisible = true;
                errorVisible = false;
                completeVisible = false;

                if(hackedDownload.isRebuilding()) {
                    chunkMax = chunkMax == null || chunkMax.length != 1 || chunkMax[0] != 100 ? new long[]{100} : chunkMax;
                }else{
                    chunkMax = hackedDownload.getChunksSizes();
                }
                if(hackedDownload.isRebuilding()){
                    if(chunkProgress == null || chunkProgress.length != 1)
                        chunkProgress = new long[]{hackedDownload.getRebuildingProgress()};
                    else
                        chunkProgress[0] = hackedDownload.getRebuildingProgress();
                }else{
                    chunkProgress = hackedDownload.getChunksCurrentLengths();
                }
                if (hackedDownload.getIeInfo() != null) {
                    iconUrl = hackedDownload.getIeInfo().getIconUrl();
                }
                thumbnailUrl = media.getThumbnailMediumResUrl();

                if (!hackedDownload.isRebuilding() && (hackedDownload.getChunksSizes() == null || (hackedDownload.getChunksSizes() != null && hackedDownload.getChunksSizes().length > 0 && hackedDownload.getChunksSizes()[0] <= 1))) {
                    indeterminate = true;
                    progressVisible = false;
                }
                // The extension is read from getVideoToMux, not from the audio download held in
                // hackedDownload.
                extension = muxingTask.getVideoToMux().getFormatInfo().getExtension();
                formatText =  DownloadTaskUtils.getResolutionLabel(muxingTask.getVideoToMux().getFormatInfo().getResolution(), muxingTask.getVideoToMux().getFormatInfo().getFps() > 30 ? muxingTask.getVideoToMux().getFormatInfo().getFps() : 0);
                // The empty-label fallback uses the audio download's display name, even though the
                // label itself came from the video format.
                formatText = formatText.equals("") ? hackedDownload.getFormatInfo().getDisplayName() : formatText;
                sizeVisible = formatText != null;
                if(durationVisible){
                    durationText = TimeFormatter.formatDuration(media.getDuration());
                }
                fileName = hackedDownload.getFileName() + "." + hackedDownload.getFormatInfo().getExtension();
                if(subtitleVisible){
                    subtitleText = byText + " " + media.getUploaderName();
                }
                statusText = (hackedDownload.isRebuilding() ? rebuildingText : downloadingAudioStreamText) + "...";
                progressText = hackedDownload.isRebuilding() ? String.valueOf(hackedDownload.getRebuildingProgress()) + " %" : VideoderUtils.formatByteSize(sumProgress(hackedDownload.getChunksCurrentLengths()), "") + " / " + VideoderUtils.formatByteSize(hackedDownload.getSize(), "") + " ( " + VideoderUtils.formatByteSize(hackedDownload.getCurrentDownloadSpeed(), VideoderUtils.getSpeedSuffix()) + " )";


            }else if(state.equals(DownloadState.DOWNLOAD_AND_MUX_VIDEO_DOWNLOAD_INTERRUPTED) || state.equals(DownloadState.DOWNLOAD_AND_MUX_AUDIO_DOWNLOAD_INTERRUPTED)){
                // Covers an interruption during either stream's download, and always describes the
                // row by the video stream. The pause check compares getLastMuxingError with
                // MuxingError.DOWNLOAD_PAUSED.
                MuxingTask muxingTask = aTask.getMuxingTask();
                HackedDownload hackedDownload = muxingTask.getVideoToMux();
                Media media = hackedDownload.getMedia();
                indeterminate = false;
                progressVisible = muxingTask.getLastMuxingError() != null && muxingTask.getLastMuxingError().equals(MuxingError.DOWNLOAD_PAUSED);
                formatVisible = true;
                sizeVisible = true;
                durationVisible = media.getDuration() > 0;
                titleVisible = true;
                subtitleVisible = !TextUtils.isEmpty(media.getUploaderName());
                statusVisible = true;
                progressTextVisible = true;
                errorVisible = !progressVisible;
                pausedVisible = !errorVisible;
                completeVisible = false;
                progressAlpha = muxingTask.getLastMuxingError() != null && muxingTask.getLastMuxingError().equals(MuxingError.DOWNLOAD_PAUSED) ? 0.42f : 1.0f;
                if(progressVisible) {
                    // When paused, the bar becomes one chunk holding both streams combined. For
                    // example, video 80 MB and audio 20 MB with 30 MB and 20 MB done give a
                    // maximum of 100 MB and progress of 50 MB, so the bar is half full.
                    chunkMax = new long[]{muxingTask.getVideoToMux().getSize() + muxingTask.getAudioToMux().getSize()};
                    chunkProgress = new long[]{sumProgress(muxingTask.getVideoToMux().getChunksCurrentLengths()) + sumProgress(muxingTask.getAudioToMux().getChunksCurrentLengths())};
                }
                if (hackedDownload.getIeInfo() != null) {
                    iconUrl = hackedDownload.getIeInfo().getIconUrl();
                }
                thumbnailUrl = media.getThumbnailMediumResUrl();
                extension = hackedDownload.getFormatInfo().getExtension();
                formatText =  DownloadTaskUtils.getResolutionLabel(hackedDownload.getFormatInfo().getResolution(), hackedDownload.getFormatInfo().getFps() > 30 ? hackedDownload.getFormatInfo().getFps() : 0);
                formatText = formatText.equals("") ? hackedDownload.getFormatInfo().getDisplayName() : formatText;
                sizeVisible = formatText != null;
                if(durationVisible){
                    durationText = TimeFormatter.formatDuration(media.getDuration());
                }
                fileName = hackedDownload.getFileName() + "." + hackedDownload.getFormatInfo().getExtension();
                if(subtitleVisible){
                    subtitleText = byText + " " + media.getUploaderName();
                }
                // Status rule as in the other interrupted downloads, using the mux task's last
                // error.
                statusText = muxingTask.getLastMuxingError() != null && muxingTask.getLastMuxingError().equals(MuxingError.DOWNLOAD_PAUSED) ? itemView.getResources().getString(muxingTask.getLastMuxingError().getErrorCauseStringDefault()) : interruptedText + (muxingTask.getLastMuxingError()!= null ? (" - " + itemView.getResources().getString(muxingTask.getLastMuxingError().getErrorCauseStringDefault())) : "");
                long vidSize = muxingTask.getVideoToMux().getSize();
                long audioSize = muxingTask.getAudioToMux().getSize();
                long vidProgress = sumProgress(muxingTask.getVideoToMux().getChunksCurrentLengths());
                long audProgress = sumProgress(muxingTask.getAudioToMux().getChunksCurrentLengths());
                // If either size is unknown (0 or less), both are zeroed so no partial total is
                // shown. For example, video 80 MB with audio size 0 gives a total of 0, while the
                // bytes done are still the sum of both streams.
                if(vidSize <= 0 || audioSize <= 0)
                    vidSize = audioSize = 0;
                progressText = VideoderUtils.formatByteSize(vidProgress + audProgress, "") + " / " + VideoderUtils.formatByteSize(vidSize + audioSize, "");


            }else if(state.equals(DownloadState.DOWNLOAD_AND_MUX_WAITING_FOR_DOWNLOAD_TURN)){
                // Mux task queued for its next download: the spinner is on and the status names
                // the wait.
                MuxingTask muxingTask = aTask.getMuxingTask();
                HackedDownload hackedDownload = muxingTask.getVideoToMux();
                Media media = hackedDownload.getMedia();
                indeterminate = true;
                progressVisible = false;
                formatVisible = true;
                sizeVisible = true;
                durationVisible = media.getDuration() > 0;
                titleVisible = true;
                subtitleVisible = !TextUtils.isEmpty(media.getUploaderName());
                statusVisible = true;
                progressTextVisible = true;
                errorVisible = false;
                completeVisible = false;
                if (hackedDownload.getIeInfo() != null) {
                    iconUrl = hackedDownload.getIeInfo().getIconUrl();
                }
                thumbnailUrl = media.getThumbnailMediumResUrl();
                extension = hackedDownload.getFormatInfo().getExtension();
                formatText =  DownloadTaskUtils.getResolutionLabel(hackedDownload.getFormatInfo().getResolution(), hackedDownload.getFormatInfo().getFps() > 30 ? hackedDownload.getFormatInfo().getFps() : 0);
                formatText = formatText.equals("") ? hackedDownload.getFormatInfo().getDisplayName() : formatText;
                sizeVisible = formatText != null;
                if(durationVisible){
                    durationText = TimeFormatter.formatDuration(media.getDuration());
                }
                fileName = hackedDownload.getFileName() + "." + hackedDownload.getFormatInfo().getExtension();
                if(subtitleVisible){
                    subtitleText = byText + " " + media.getUploaderName();
                }
                statusText = waitingDownloadText + "...";
                // Adds both streams' progress and sizes directly, without the zero-size guard of
                // the interrupted branch; for example, 30 MB and 20 MB done of 80 MB and 20 MB
                // read as 50 MB over 100 MB.
                progressText = VideoderUtils.formatByteSize(sumProgress(muxingTask.getVideoToMux().getChunksCurrentLengths()) + sumProgress(muxingTask.getAudioToMux().getChunksCurrentLengths()), "") + " / " + VideoderUtils.formatByteSize(muxingTask.getVideoToMux().getSize() + muxingTask.getAudioToMux().getSize(), "");


            }else if(state.equals(DownloadState.DOWNLOAD_AND_MUX_REFRESHING_DOWNLOAD_LINKS)){
                // Refreshing links for a mux task: the spinner is on, with the same combined bytes
                // text as the queued case.
                MuxingTask muxingTask = aTask.getMuxingTask();
                HackedDownload hackedDownload = muxingTask.getVideoToMux();
                Media media = hackedDownload.getMedia();
                indeterminate = true;
                progressVisible = false;
                formatVisible = true;
                sizeVisible = true;
                durationVisible = media.getDuration() > 0;
                titleVisible = true;
                subtitleVisible = !TextUtils.isEmpty(media.getUploaderName());
                statusVisible = true;
                progressTextVisible = true;
                errorVisible = false;
                completeVisible = false;
                if (hackedDownload.getIeInfo() != null) {
                    iconUrl = hackedDownload.getIeInfo().getIconUrl();
                }
                thumbnailUrl = media.getThumbnailMediumResUrl();
                extension = hackedDownload.getFormatInfo().getExtension();
                formatText =  DownloadTaskUtils.getResolutionLabel(hackedDownload.getFormatInfo().getResolution(), hackedDownload.getFormatInfo().getFps() > 30 ? hackedDownload.getFormatInfo().getFps() : 0);
                formatText = formatText.equals("") ? hackedDownload.getFormatInfo().getDisplayName() : formatText;
                sizeVisible = formatText != null;
                if(durationVisible){
                    durationText = TimeFormatter.formatDuration(media.getDuration());
                }
                fileName = hackedDownload.getFileName() + "." + hackedDownload.getFormatInfo().getExtension();
                if(subtitleVisible){
                    subtitleText = byText + " " + media.getUploaderName();
                }
                statusText = refreshingLinksText + "...";
                progressText = VideoderUtils.formatByteSize(sumProgress(muxingTask.getVideoToMux().getChunksCurrentLengths()) + sumProgress(muxingTask.getAudioToMux().getChunksCurrentLengths()), "") + " / " + VideoderUtils.formatByteSize(muxingTask.getVideoToMux().getSize() + muxingTask.getAudioToMux().getSize(), "");


            }else if(state.equals(DownloadState.DOWNLOAD_AND_MUX_WAITING_FOR_LINK_REFRESHER_TURN)){
                // Waiting for a link-refresher turn in a mux task: the same combined display, with
                // the waiting status.
                MuxingTask muxingTask = aTask.getMuxingTask();
                HackedDownload hackedDownload = muxingTask.getVideoToMux();
                Media media = hackedDownload.getMedia();
                indeterminate = true;
                progressVisible = false;
                formatVisible = true;
                sizeVisible = true;
                durationVisible = media.getDuration() > 0;
                titleVisible = true;
                subtitleVisible = !TextUtils.isEmpty(media.getUploaderName());
                statusVisible = true;
                progressTextVisible = true;
                errorVisible = false;
                completeVisible = false;
                if (hackedDownload.getIeInfo() != null) {
                    iconUrl = hackedDownload.getIeInfo().getIconUrl();
                }
                thumbnailUrl = media.getThumbnailMediumResUrl();
                extension = hackedDownload.getFormatInfo().getExtension();
                formatText =  DownloadTaskUtils.getResolutionLabel(hackedDownload.getFormatInfo().getResolution(), hackedDownload.getFormatInfo().getFps() > 30 ? hackedDownload.getFormatInfo().getFps() : 0);
                formatText = formatText.equals("") ? hackedDownload.getFormatInfo().getDisplayName() : formatText;
                sizeVisible = formatText != null;
                if(durationVisible){
                    durationText = TimeFormatter.formatDuration(media.getDuration());
                }
                fileName = hackedDownload.getFileName() + "." + hackedDownload.getFormatInfo().getExtension();
                if(subtitleVisible){
                    subtitleText = byText + " " + media.getUploaderName();
                }
                statusText = waitingLinksText + "...";
                progressText = VideoderUtils.formatByteSize(sumProgress(muxingTask.getVideoToMux().getChunksCurrentLengths()) + sumProgress(muxingTask.getAudioToMux().getChunksCurrentLengths()), "") + " / " + VideoderUtils.formatByteSize(muxingTask.getVideoToMux().getSize() + muxingTask.getAudioToMux().getSize(), "");


            }else if(state.equals(DownloadState.DOWNLOAD_AND_MUX_MUXING_RUNNING)){
                // FFmpeg muxing in progress: a percentage bar and "N%" text from
                // muxingTask.getProgress, with the row still described by the video stream.
                MuxingTask muxingTask = aTask.getMuxingTask();
                HackedDownload hackedDownload = muxingTask.getVideoToMux();
                Media media = hackedDownload.getMedia();
                indeterminate = false;
                progressVisible = true;
                formatVisible = true;
                sizeVisible = true;
                durationVisible = media.getDuration() > 0;
                titleVisible = true;
                subtitleVisible = !TextUtils.isEmpty(media.getUploaderName());
                statusVisible = true;
                progressTextVisible = true;
                errorVisible = false;
                completeVisible = false;
                chunkMax = new long[]{100};
                chunkProgress = new long[]{muxingTask.getProgress()};
                if (hackedDownload.getIeInfo() != null) {
                    iconUrl = hackedDownload.getIeInfo().getIconUrl();
                }
                thumbnailUrl = media.getThumbnailMediumResUrl();
                extension = hackedDownload.getFormatInfo().getExtension();
                formatText =  DownloadTaskUtils.getResolutionLabel(hackedDownload.getFormatInfo().getResolution(), hackedDownload.getFormatInfo().getFps() > 30 ? hackedDownload.getFormatInfo().getFps() : 0);
                formatText = formatText.equals("") ? hackedDownload.getFormatInfo().getDisplayName() : formatText;
                sizeVisible = formatText != null;
                if(durationVisible){
                    durationText = TimeFormatter.formatDuration(media.getDuration());
                }
                fileName = hackedDownload.getFileName() + "." + hackedDownload.getFormatInfo().getExtension();
                if(subtitleVisible){
                    subtitleText = byText + " " + media.getUploaderName();
                }
                // Copying files during this state swaps in the copying label in place of the
                // mixing label.
                statusText = (muxingTask.isCopyingForSDCardWorkaround() ? copyingFilesText : mixingText) + "...";
                progressText = String.valueOf(muxingTask.getProgress()) + "%";


            }else if(state.equals(DownloadState.DOWNLOAD_AND_MUX_MUXING_INTERRUPTED)){
                // Muxing interrupted: no bar or progress text. The indicator follows
                // MuxingError.DOWNLOAD_PAUSED, but the status always starts with
                // mixingInterruptedText.
                MuxingTask muxingTask = aTask.getMuxingTask();
                HackedDownload hackedDownload = muxingTask.getVideoToMux();
                Media media = hackedDownload.getMedia();
                indeterminate = false;
                progressVisible = false;
                formatVisible = true;
                sizeVisible = true;
                durationVisible = media.getDuration() > 0;
                titleVisible = true;
                subtitleVisible = !TextUtils.isEmpty(media.getUploaderName());
                statusVisible = true;
                progressTextVisible = false;
                errorVisible = !(muxingTask.getLastMuxingError() != null && muxingTask.getLastMuxingError().equals(MuxingError.DOWNLOAD_PAUSED));
                completeVisible = false;
                pausedVisible = !errorVisible;
                if (hackedDownload.getIeInfo() != null) {
                    iconUrl = hackedDownload.getIeInfo().getIconUrl();
                }
                thumbnailUrl = media.getThumbnailMediumResUrl();
                extension = hackedDownload.getFormatInfo().getExtension();
                formatText =  DownloadTaskUtils.getResolutionLabel(hackedDownload.getFormatInfo().getResolution(), hackedDownload.getFormatInfo().getFps() > 30 ? hackedDownload.getFormatInfo().getFps() : 0);
                formatText = formatText.equals("") ? hackedDownload.getFormatInfo().getDisplayName() : formatText;
                sizeVisible = formatText != null;
                if(durationVisible){
                    durationText = TimeFormatter.formatDuration(media.getDuration());
                }
                fileName = hackedDownload.getFileName() + "." + hackedDownload.getFormatInfo().getExtension();
                if(subtitleVisible){
                    subtitleText = byText + " " + media.getUploaderName();
                }
                // The cause is appended only when a muxing error is recorded.
                statusText = mixingInterruptedText + (muxingTask.getLastMuxingError() != null ? (" - " + itemView.getResources().getString(muxingTask.getLastMuxingError().getErrorCauseStringDefault())) : "");


            }else if(state.equals(DownloadState.DOWNLOAD_AND_MUX_WAITING_FOR_FFMPEG)){
                // Mux task queued for FFmpeg: the spinner is on, the progress text is hidden, and
                // the status names the wait for mixing.
                MuxingTask muxingTask = aTask.getMuxingTask();
                HackedDownload hackedDownload = muxingTask.getVideoToMux();
                Media media = hackedDownload.getMedia();
                indeterminate = true;
                progressVisible = false;
                formatVisible = true;
                sizeVisible = true;
                durationVisible = media.getDuration() > 0;
                titleVisible = true;
                subtitleVisible = !TextUtils.isEmpty(media.getUploaderName());
                statusVisible = true;
                progressTextVisible = false;
                errorVisible = false;
                completeVisible = false;
                if (hackedDownload.getIeInfo() != null) {
                    iconUrl = hackedDownload.getIeInfo().getIconUrl();
                }
                thumbnailUrl = media.getThumbnailMediumResUrl();
                extension = hackedDownload.getFormatInfo().getExtension();
                formatText =  DownloadTaskUtils.getResolutionLabel(hackedDownload.getFormatInfo().getResolution(), hackedDownload.getFormatInfo().getFps() > 30 ? hackedDownload.getFormatInfo().getFps() : 0);
                formatText = formatText.equals("") ? hackedDownload.getFormatInfo().getDisplayName() : formatText;
                sizeVisible = formatText != null;
                if(durationVisible){
                    durationText = TimeFormatter.formatDuration(media.getDuration());
                }
                fileName = hackedDownload.getFileName() + "." + hackedDownload.getFormatInfo().getExtension();
                if(subtitleVisible){
                    subtitleText = byText + " " + media.getUploaderName();
                }
                statusText = waitingMixingText + "...";


            }else if(state.equals(DownloadState.DOWNLOAD_AND_MUX_WAITING_FOR_AUDIO_PLUGIN_INSTALLATION)){
                // Mux task waiting for the audio plugin install: the same display as the FFmpeg
                // wait.
                MuxingTask muxingTask = aTask.getMuxingTask();
                HackedDownload hackedDownload = muxingTask.getVideoToMux();
                Media media = hackedDownload.getMedia();
                indeterminate = true;
                progressVisible = false;
                formatVisible = true;
                sizeVisible = true;
                durationVisible = media.getDuration() > 0;
                titleVisible = true;
                subtitleVisible = !TextUtils.isEmpty(media.getUploaderName());
                statusVisible = true;
                progressTextVisible = false;
                errorVisible = false;
                completeVisible = false;
                if (hackedDownload.getIeInfo() != null) {
                    iconUrl = hackedDownload.getIeInfo().getIconUrl();
                }
                thumbnailUrl = media.getThumbnailMediumResUrl();
                extension = hackedDownload.getFormatInfo().getExtension();
                formatText =  DownloadTaskUtils.getResolutionLabel(hackedDownload.getFormatInfo().getResolution(), hackedDownload.getFormatInfo().getFps() > 30 ? hackedDownload.getFormatInfo().getFps() : 0);
                formatText = formatText.equals("") ? hackedDownload.getFormatInfo().getDisplayName() : formatText;
                sizeVisible = formatText != null;
                if(durationVisible){
                    durationText = TimeFormatter.formatDuration(media.getDuration());
                }
                fileName = hackedDownload.getFileName() + "." + hackedDownload.getFormatInfo().getExtension();
                if(subtitleVisible){
                    subtitleText = byText + " " + media.getUploaderName();
                }
                statusText = waitingAudioInstallText + "...";


            }else if(state.equals(DownloadState.PREFERRED_DOWNLOAD_WAITING_FOR_LINK_REFRESHER_TURN)){
                // A preferred download has no file yet, so nothing about bytes is shown and the
                // title is the media title. The tag and chip come from the preferred type.
                PreferredDownload preferredDownload = aTask.getPreferredDownload();
                Media media = preferredDownload.getMedia();
                indeterminate = true;
                progressVisible = false;
                formatVisible = true;
                sizeVisible = false;
                durationVisible = media.getDuration() > 0;
                titleVisible = true;
                subtitleVisible = !TextUtils.isEmpty(media.getUploaderName());
                statusVisible = true;
                progressTextVisible = false;
                errorVisible = false;
                completeVisible = false;
                thumbnailUrl = media.getThumbnailMediumResUrl();
                extension = preferredDownload.getPreferredType().getExtension();
                // With a blank extension the type's text goes into the tag and the chip stays
                // hidden. With a real extension the tag shows the extension and the chip shows the
                // type's text.
                if(StringUtils.isBlankOrInvalid(extension)){
                    extension = preferredDownload.getPreferredType().getText();
                }else{
                    sizeVisible = true;
                    formatText = preferredDownload.getPreferredType().getText();
                }
                if(durationVisible){
                    durationText = TimeFormatter.formatDuration(media.getDuration());
                }
                fileName = media.getTitle();
                if(subtitleVisible){
                    subtitleText = byText + " " + media.getUploaderName();
                }
                statusText = waitingLinksText + "...";


            }else if(state.equals(DownloadState.PREFERRED_DOWNLOAD_GENERATING_LINKS)){
                // Links are being generated: the same display as waiting for the link refresher,
                // with the generating status and the spinner on.
                PreferredDownload preferredDownload = aTask.getPreferredDownload();
                Media media = preferredDownload.getMedia();
                indeterminate = true;
                progressVisible = false;
                formatVisible = true;
                sizeVisible = false;
                durationVisible = media.getDuration() > 0;
                titleVisible = true;
                subtitleVisible = !TextUtils.isEmpty(media.getUploaderName());
                statusVisible = true;
                progressTextVisible = false;
                errorVisible =  false;
                completeVisible = false;
                thumbnailUrl = media.getThumbnailMediumResUrl();
                extension = preferredDownload.getPreferredType().getExtension();
                if(StringUtils.isBlankOrInvalid(extension)){
                    extension = preferredDownload.getPreferredType().getText();
                }else{
                    sizeVisible = true;
                    formatText = preferredDownload.getPreferredType().getText();
                }
                if(durationVisible){
                    durationText = TimeFormatter.formatDuration(media.getDuration());
                }
                fileName = media.getTitle();
                if(subtitleVisible){
                    subtitleText = byText + " " + media.getUploaderName();
                }
                statusText = generatingLinksText + "...";

            }else if(state.equals(DownloadState.PREFERRED_DOWNLOAD_LINK_GENERATION_INTERRUPTED)){
                // Link generation interrupted: no bar or spinner. The indicator defaults to error
                // and switches to paused only for ExtractorError.DOWNLOAD_PAUSED.
                PreferredDownload preferredDownload = aTask.getPreferredDownload();
                Media media = preferredDownload.getMedia();
                indeterminate = false;
                progressVisible = false;
                formatVisible = true;
                sizeVisible = false;
                durationVisible = media.getDuration() > 0;
                titleVisible = true;
                subtitleVisible = !TextUtils.isEmpty(media.getUploaderName());
                statusVisible = true;
                progressTextVisible = false;
                errorVisible = true;
                if(preferredDownload.getLastPreferredError() != null && preferredDownload.getLastPreferredError().equals(ExtractorError.DOWNLOAD_PAUSED))
                    errorVisible = false;
                pausedVisible = !errorVisible;
                completeVisible = false;
                thumbnailUrl = media.getThumbnailMediumResUrl();
                extension = preferredDownload.getPreferredType().getExtension();
                if(StringUtils.isBlankOrInvalid(extension)){
                    extension = preferredDownload.getPreferredType().getText();
                }else{
                    sizeVisible = true;
                    formatText = preferredDownload.getPreferredType().getText();
                }
                if(durationVisible){
                    durationText = TimeFormatter.formatDuration(media.getDuration());
                }
                fileName = media.getTitle();
                if(subtitleVisible){
                    subtitleText = byText + " " + media.getUploaderName();
                }
                // When paused, the status is only the cause; otherwise it is "interrupted", with "
                // - cause" when an error is recorded.
                statusText = preferredDownload.getLastPreferredError() != null && preferredDownload.getLastPreferredError().equals(ExtractorError.DOWNLOAD_PAUSED) ? itemView.getResources().getString(preferredDownload.getLastPreferredError().getErrorCauseStringDefault()) : (interruptedText + (preferredDownload.getLastPreferredError() != null ? (" - " + itemView.getResources().getString(preferredDownload.getLastPreferredError().getErrorCauseStringDefault())) : ""));

            }
            // Removes a chip that would repeat the tag: when the label equals the extension, for
            // example both "mp3", the chip is hidden and formatText cleared, and the tag is forced
            // on.
            if(!StringUtils.isBlankOrInvalid(formatText) && !StringUtils.isBlankOrInvalid(extension) && formatText.equals(extension)) {
                sizeVisible = false;
                formatVisible = true;
                formatText = null;
            }
            // The spinner is shown or hidden from the flag, and it shares the paused alpha with
            // the chunk bar.
            if(indeterminateBar != null) {
                if (indeterminate) {
                    indeterminateBar.setVisibility(View.VISIBLE);
                } else {
                    indeterminateBar.setVisibility(View.GONE);
                }
                indeterminateBar.setAlpha(progressAlpha);
            }
            if(chunksProgressView != null) {
                if (progressVisible) {
                    chunksProgressView.setVisibility(View.VISIBLE);
                    // A null or empty maximum or progress array draws a single placeholder chunk
                    // of maximum 2 at 0, so the bar is visible but empty instead of receiving
                    // unusable arrays.
                    if (chunkMax == null || chunkMax.length == 0){
                        chunksProgressView.setChunks(new long[]{2},new long[]{0});
                    }else if(chunkProgress == null || chunkProgress.length == 0)
                        chunksProgressView.setChunks(new long[]{2},new long[]{0});
                    else{
                        chunksProgressView.setChunks(chunkMax,chunkProgress);
                    }
                } else {
                    chunksProgressView.setVisibility(View.GONE);
                }
                chunksProgressView.setAlpha(progressAlpha);
            }
            if(spaceOnNoBar != null) {
                // Both bars are read without null checks here, so a layout that has this space
                // view must also have both bars.
                if (indeterminateBar.getVisibility() != View.VISIBLE && chunksProgressView.getVisibility() != View.VISIBLE) {
                    spaceOnNoBar.setVisibility(View.VISIBLE);
                } else {
                    spaceOnNoBar.setVisibility(View.GONE);
                }
            }
            // Must run after the state branches, because loadThumbnail and the loadIcon it calls
            // read thumbnailUrl, fileName and extension.
            loadThumbnail();
            if(ieIconView != null) {
                // Clearing the drawable as well as hiding the view drops a site icon left over
                // from the holder's previous task.
                if (StringUtils.isBlankOrInvalid(iconUrl)) {
                    ieIconView.setImageDrawable(null);
                    ieIconView.setVisibility(View.GONE);
                } else {
                    ieIconView.setVisibility(View.VISIBLE);
                    ieIconView.setImageURI(iconUrl);
                }
            }
            if(formatTextView != null) {
                // The tag shows extension, not formatText, and uses INVISIBLE instead of GONE, so
                // its space is kept and the text beside it does not shift between rows.
                if (!formatVisible || StringUtils.isBlankOrInvalid(extension)) {
                    formatTextView.setVisibility(View.INVISIBLE);
                    if(formatHouse != null)
                        formatHouse.setVisibility(View.INVISIBLE);
                    formatTextView.setText(null);
                } else {
                    formatTextView.setVisibility(View.VISIBLE);
                    if(formatHouse != null)
                        formatHouse.setVisibility(View.VISIBLE);
                    formatTextView.setText(extension);
                }
            }
            // The chip shows formatText, which the dedupe step above may have cleared.
            if(resolutionTextView != null) {
                if (!sizeVisible) {
                    resolutionTextView.setVisibility(View.GONE);
                    resolutionTextView.setText(null);
                } else {
                    resolutionTextView.setVisibility(View.VISIBLE);
                    resolutionTextView.setText(formatText);
                }
            }
            if(durationTextView != null) {
                if (!durationVisible) {
                    durationTextView.setVisibility(View.GONE);
                    durationTextView.setText(null);
                } else {
                    durationTextView.setVisibility(View.VISIBLE);
                    durationTextView.setText(durationText);
                }
            }
            // The title shows fileName, which is the file name for downloads and the media title
            // for preferred downloads.
            if(titleTextView != null) {
                if (!titleVisible) {
                    titleTextView.setVisibility(View.GONE);
                    titleTextView.setText(null);
                } else {
                    titleTextView.setVisibility(View.VISIBLE);
                    titleTextView.setText(fileName);
                }
            }
            if(subtitleTextView != null) {
                if (!subtitleVisible) {
                    subtitleTextView.setVisibility(View.GONE);
                    subtitleTextView.setText(null);
                } else {
                    subtitleTextView.setVisibility(View.VISIBLE);
                    subtitleTextView.setText(subtitleText);
                }
            }
            if(statusTextView != null) {
                if (!statusVisible) {
                    statusTextView.setVisibility(View.GONE);
                    statusTextView.setText(null);
                } else {
                    statusTextView.setVisibility(View.VISIBLE);
                    statusTextView.setText(statusText);
                }
            }
            if(progressTextView != null) {
                if (!progressTextVisible) {
                    progressTextView.setVisibility(View.GONE);
                    progressTextView.setText(null);
                } else {
                    progressTextView.setVisibility(View.VISIBLE);
                    progressTextView.setText(progressText);
                }
            }
            // Only the extracted-download complete branch can turn this on; the image is cleared
            // when hidden.
            if(captionIndicator != null) {
                if (!captionVisible) {
                    captionIndicator.setVisibility(View.GONE);
                    captionIndicator.setImageDrawable(null);
                } else {
                    captionIndicator.setVisibility(View.VISIBLE);
                    captionIndicator.setImageResource(R.drawable.ic_doc_closed_caption);
                }
            }
            // At most one of the error and paused indicators is on for interrupted states; other
            // states leave both false.
            if(errorIndic != null){
                errorIndic.setVisibility(errorVisible? View.VISIBLE : View.GONE);
            }
            if(pausedIndic != null){
                pausedIndic.setVisibility(pausedVisible? View.VISIBLE : View.GONE);
            }
            if(completeIndic != null)
                completeIndic.setVisibility(completeVisible? View.VISIBLE : View.GONE);
            // Selection styling is applied only when all three views exist; a selected card
            // shrinks to 98% with the circle and overlay shown, and an unselected one returns to
            // full size.
            if(cardView != null && selectedIndic != null && selectedOverlay != null) {
                if (selected) {
                    cardView.setScaleX(0.98f);
                    cardView.setScaleY(0.98f);
                    selectedIndic.setVisibility(View.VISIBLE);
                    selectedOverlay.setVisibility(View.VISIBLE);
                } else {
                    cardView.setScaleX(1.0f);
                    cardView.setScaleY(1.0f);
                    selectedIndic.setVisibility(View.GONE);
                    selectedOverlay.setVisibility(View.GONE);
                }
            }
            // New listeners are made on every bind so each captures the task bound now; a recycled
            // row therefore never reports its previous task.
            itemView.setOnClickListener(new TaskClickListener(aTask,listener));
            itemView.setOnLongClickListener(new TaskLongClickListener(aTask,listener));
        }
        /**
         * Loads the thumbnail through Fresco with the shared post-processor, or hides the view
         * when the URL is blank or invalid. It then calls loadIcon, which shows a file-type icon
         * only when no thumbnail URL exists.
         */
        private void loadThumbnail(){
            if(thumbnailView != null) {
                if (!StringUtils.isBlankOrInvalid(thumbnailUrl)) {
                    thumbnailView.setVisibility(View.VISIBLE);
                    // The URL is parsed as a URI, so both remote links and the file URIs from the
                    // complete branches work as sources.
                    ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(thumbnailUrl))
                            .setPostprocessor(thumbnailOptions)
                            .build();
                    PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder();
                    controllerBuilder.setImageRequest(imageRequest);
                    thumbnailView.setController(controllerBuilder.build());
                } else {
                    thumbnailView.setVisibility(View.GONE);
                }
            }
            loadIcon();
        }
        /**
         * Shows a file-type icon in place of a thumbnail. Whenever a thumbnail URL exists, the
         * icon and its container are hidden and the drawable cleared.
         */
        private void loadIcon(){
            if(iconImageView != null){
                if (StringUtils.isBlankOrInvalid(thumbnailUrl)) {
                    Icons.FileTypeInfo fileTypeInfo = new Icons.FileTypeInfo(fileName);
                    // When FileTypeInfo reports type 21 for the name and an extension exists, the
                    // lookup is retried with "." plus the extension alone.
                    if(fileTypeInfo.type == 21 && !StringUtils.isBlankOrInvalid(extension))
                        fileTypeInfo = new Icons.FileTypeInfo("." + extension);
                    // An icon value of -99 means no resource to show, so the icon and its
                    // container are hidden.
                    if(fileTypeInfo.icon != -99) {
                        iconImageView.setImageResource(fileTypeInfo.icon);
                        iconImageView.setVisibility(View.VISIBLE);
                        if(iconHouse != null)
                            iconHouse.setVisibility(View.VISIBLE);
                    }else{
                        iconImageView.setVisibility(View.GONE);
                        if(iconHouse != null)
                            iconHouse.setVisibility(View.GONE);
                        iconImageView.setImageDrawable(null);
                    }
                } else {
                    iconImageView.setVisibility(View.GONE);
                    if(iconHouse != null)
                        iconHouse.setVisibility(View.GONE);
                    iconImageView.setImageDrawable(null);
                }
            }
        }
        /**
         * Running total shared by every sumScaledProgress call on this holder; its value is only
         * meaningful right after a call returns.
         */
        private long progressSum = 0;
        /**
         * Unscaled sum of chunk lengths; a null array gives 0.
         */
        private long sumProgress(long[] arr){
            return sumScaledProgress(arr,1.0f);
        }
        /**
         * Adds all entries, then multiplies by factor and truncates toward zero. For example,
         * {100, 250} with factor 2 gives 700, and 333 with factor 1.5 gives 499, not 500. A null
         * array returns 0 before the total is touched.
         */
        private long sumScaledProgress(long[] arr, float factor){
            if(arr == null)
                return 0;
            progressSum = 0;
            for(long l_i : arr)
                progressSum += l_i;
            return (long)(progressSum*factor);
        }
    }
    /**
     * Blank row whose only job is to take up a given height, set on each bind.
     */
    private static class PadViewHolder extends RecyclerView.ViewHolder{
        private View pad;
        public PadViewHolder(View itemView) {
            super(itemView);
            pad = itemView.findViewById(R.id.pad);
        }
        /**
         * The value is a height in pixels written onto the pad's existing layout params.
         */
        public void setPadHeight(int padHeight){
            View view = pad;
            view.getLayoutParams().height = padHeight;
            // Setting the same params object again makes the view request a new layout, so the
            // changed height takes effect.
            view.setLayoutParams(view.getLayoutParams());
        }
    }
    /**
     * Forwards a tap to the host with the task captured when the row was bound.
     */
    private static class TaskClickListener implements View.OnClickListener{
        private VideoderTask task;
        private TaskActionListener listener;
        public TaskClickListener(VideoderTask _task, TaskActionListener _listener){
            task = _task;
            listener = _listener;
        }
        @Override
        public void onClick(View view) {
            // A null listener makes the tap do nothing.
            if(listener != null)
                listener.onTaskClick(task);
        }
    }
    /**
     * Forwards a long press to the host with the task captured when the row was bound.
     */
    private static class TaskLongClickListener implements View.OnLongClickListener{
        private VideoderTask task;
        private TaskActionListener listener;
        public TaskLongClickListener(VideoderTask _task, TaskActionListener _listener){
            task = _task;
            listener = _listener;
        }
        @Override
        public boolean onLongClick(View v) {
            // Reports the long press as handled only when a listener received it; with no listener
            // it returns false and the press counts as unhandled.
            if(listener != null){
                listener.onTaskLongClick(task);
                return true;
            }
            return false;
        }
    }
}
