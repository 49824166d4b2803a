/*
 * Presenter behind the mini detail sheet. It wraps a `MediaDetailPresenterImpl` that fetches the
 * media and its download tasks, and it gets the results back through `MediaDetailViewCallback`.
 * `onTasksLoaded` turns those tasks into audio, video and image sections in a
 * `MiniDetailBaseAdapter`. An `AdLoader` supplies ads, which are shown either directly in the view
 * or as adapter items. The attached view is the only source of a `Context`, so most callbacks
 * return early while it is null, and `attachView` replays cached media, tasks and ad so a
 * recreated view catches up.
 */
package com.welrabex.videoderbeta.fragments.media_detail.media_detail_mini.presenter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.base.DualCallback;
import com.welrabex.videoderbeta.base.MainView;
import com.welrabex.videoderbeta.download.VideoDownloadDialog;
import com.welrabex.videoderbeta.fragments.downloads.TaskListenerHub;
import com.welrabex.videoderbeta.fragments.downloads.TaskRequest;
import com.welrabex.videoderbeta.fragments.home.feed.interactor.AdLoader;
import com.welrabex.videoderbeta.fragments.home.feed.interactor.AdLoaderImpl;
import com.welrabex.videoderbeta.fragments.media_detail.presenter.MediaDetailPresenter;
import com.welrabex.videoderbeta.fragments.media_detail.presenter.MediaDetailPresenterImpl;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.info.view.dialogs.SubtitleOptionsDialog;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.info.view.viewmodels.DownloadLinksSectionViewModel;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.info.view.viewmodels.DownloadLinksSectionViewModel2;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.info.view.viewmodels.MediaSubtitleOptionViewModel;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.mapper.MediaDetailMapper;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.mapper.PreviewInfoBuilder;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.view.helpers.PreviewViewHelper;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_mini.adapter.MiniDetailAdapterContract;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_mini.adapter.MiniDetailBaseAdapter;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_mini.model.MediaDetailMiniAdapterItem;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_mini.view.MiniDetailView;
import com.welrabex.videoderbeta.fragments.media_detail.model.MediaDetailMedia;
import com.welrabex.videoderbeta.fragments.media_detail.model.MediaDetailResult;
import com.welrabex.videoderbeta.fragments.media_detail.model.MediaDetailVideoderTasks;
import com.welrabex.videoderbeta.taskmanager.TaskEventDispatcher;
import com.welrabex.videoderbeta.taskmanager.database.TaskLoader;
import com.welrabex.videoderbeta.taskmanager.model.VideoderTask;
import com.welrabex.videoderbeta.taskmanager.model.download.IEInfo;
import com.welrabex.videoderbeta.ui.animation.CustomToast;
import com.welrabex.videoderbeta.utils.VideoOptionMenu;
import com.welrabex.videoderbeta.utils.VideoderUtils;

import minelio.norderia.com.internal.api.yt_api.impl.playlist.model.PlaylistDetailError;
import minelio.norderia.com.internal.api.yt_api.impl.playlist.model.PlaylistDetailResult;
import minelio.norderia.com.internal.api.yt_api.impl.related.model.RelatedMediasError;
import minelio.norderia.com.internal.model.MediaWithOptionsWrapper;
import minelio.norderia.com.internal.model.PlaybackError;
import minelio.norderia.com.internal.model.SectionItem;

import com.norderia.ads.fetch.core.model.AdResponse;
import com.norderia.ads.fetch.core.model.ad.BaseAd;

import java.util.ArrayList;
import java.util.List;

public class MediaDetailMiniPresenterImpl implements AdLoader.AdLoaderListener, MediaDetailPresenter.MediaDetailViewCallback, MediaDetailMiniPresenter {

    /**
     * Changed only through `attachView`; `getContext` and `getMainView` are both derived from it.
     */
    @Nullable
    private MiniDetailView view;
    private AdLoader adLoader;
    private MediaDetailPresenter detailPresenter;
    /**
     * This initializer runs before the constructor body, and `getSlotType` returns the constant
     * 14, so the config is fetched for that slot. It may be null, which `getAdInterval` handles.
     */
    private AdResponse adConfig = VideoderUtils.getAdModel(getSlotType());
    private MediaDetailMapper mapper;
    private VideoOptionMenu optionMenu;
    private MiniDetailAdapterContract adapter;
    /**
     * The ad shown directly in the view by `onAdLoaded`. It is re-shown on each new attach and
     * destroyed on detach and in `release`.
     */
    private BaseAd shownAd;

    private VideoDownloadDialog downloadDialog;

    public MediaDetailMiniPresenterImpl(MediaDetailResult result){
        detailPresenter = new MediaDetailPresenterImpl(result);
        adLoader = new AdLoaderImpl();
        downloadDialog = new VideoDownloadDialog();
        mapper = new MediaDetailMapper();
        optionMenu = new VideoOptionMenu();
        // The loading text comes from the current view's context and is an empty string while no
        // view is attached.
        adapter = new MiniDetailBaseAdapter(adConfig) {
            @Override
            public String getLoadingText() {
                return view == null ? "" : view.getContext().getString(R.string.generating_download_link);
            }
        };
    }

    @Override
    public void attachView(@Nullable MiniDetailView newView) {
        this.view = newView;
        // Media is replayed first, tasks only if any exist, then the remembered ad, and finally
        // the adapter is bound to the new view's feed adapter.
        if(this.view != null){
            if(detailPresenter.getMedia() != null){
                onMediaLoaded(detailPresenter.getMedia());
            }
            if(detailPresenter.getTasks() != null && !detailPresenter.getTasks().hasNoTasks()){
                onTasksLoaded(detailPresenter.getTasks());
            }
            if(shownAd != null){
                onAdLoaded(shownAd);
            }
            adapter.setFeedAdapter(newView.getAdapter());
        }else {
            // On detach, the shown ad is destroyed, the adapter detached and the ad loader
            // released.
            if(shownAd != null){
                shownAd.destroy();
            }
            adapter.detach();
            if(adLoader != null) {
                adLoader.release();
            }
        }
    }

    @Override
    public void onResume() {
        refreshContent();
    }

    private void refreshContent() {
        if(view != null) {
            // A detail load starts only when none is running and no tasks are held. The loading
            // item appears at once, but the load itself runs 600 ms later, is skipped if the view
            // detached in the meantime, and swallows its exceptions.
            if(!detailPresenter.isDetailLoading() && (detailPresenter.getTasks() == null || detailPresenter.getTasks().hasNoTasks())) {
                showLoadingItem();
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if(view != null) {
                                detailPresenter.load(getContext(), MediaDetailMiniPresenterImpl.this);
                            }
                        } catch (Exception ignored) {

                        }
                    }
                }, 600);
            }

            // The ad load is scheduled on every resume with a view, whether or not a detail load
            // was started.
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try{
                        loadAd();
                    }catch (Exception ignore){

                    }
                }
            }, 600);
        }
    }

    @Override
    public void onPause() {
        releaseContent();
    }

    /**
     * The detail presenter is reset, the ad loader released and the loading placeholder removed,
     * so a later `refreshContent` starts over.
     */
    private void releaseContent() {
        if(detailPresenter != null){
            detailPresenter.reset();
        }
        if(adLoader != null){
            adLoader.release();
        }

        removeLoadingItem();
    }

    @Override
    public void setSelectedIndex(int position, int selectedIndex) {
        // Returns without change when there is no view or the position lies past the adapter's
        // last item.
        if(view == null || position >= adapter.getItemCount()){
            return;
        }
        MediaDetailMiniAdapterItem item = adapter.getItem(position);
        // Only items of view type 2 are changed. They get the new selected index,
        // and the tasks are then reloaded for the new selections.
        if(item.getType() == 2){
            item.getDownloadLinks().setSelectedIndex(selectedIndex);
            view.getAdapter().notifyItemChanged(position);
            loadAllTasks();
        }
    }

    /**
     * For each section that has tasks, the entry at the index returned by `adapter.getIdForKey`
     * for that section's key is taken: 1 for primary, 0 for extra, 2 for secondary. The tasks of
     * those entries are appended in that order. For example, if key 2 returns 1, the tasks of
     * `getSecondaryTasks().get(1)` come last.
     */
    private void loadAllTasks() {
        List<VideoderTask> tasks = new ArrayList<>();
        MediaDetailVideoderTasks detailTasks = detailPresenter.getTasks();
        if(detailTasks != null && !detailTasks.hasNoTasks() ){
            if(!VideoderUtils.isNullOrEmpty(detailTasks.getPrimaryTasks())){
                int index = adapter.getIdForKey(1);
                List<VideoderTask> temp = detailTasks.getPrimaryTasks().get(index).getTasks();
                if(!VideoderUtils.isNullOrEmpty(temp)){
                    tasks.addAll(temp);
                }
            }
            if(!VideoderUtils.isNullOrEmpty(detailTasks.getExtraTasks())){
                int index = adapter.getIdForKey(0);
                List<VideoderTask> temp = detailTasks.getExtraTasks().get(index).getTasks();
                if(!VideoderUtils.isNullOrEmpty(temp)){
                    tasks.addAll(temp);
                }
            }
            if(!VideoderUtils.isNullOrEmpty(detailTasks.getSecondaryTasks())){
                int index = adapter.getIdForKey(2);
                List<VideoderTask> temp = detailTasks.getSecondaryTasks().get(index).getTasks();
                if(!VideoderUtils.isNullOrEmpty(temp)){
                    tasks.addAll(temp);
                }
            }
        }

        // Runs even with an empty list when no tasks are held.
        detailPresenter.loadTasks(tasks, this);
    }

    private void loadAd(){
        if(view != null && adLoader != null){
            // An ad the loader already holds is pushed into the adapter first. A new load starts
            // only when none is running and there is either no ad or the loader reports that a
            // refresh is due. Because of short-circuiting, `consumeShouldRefresh` is only asked
            // when an ad exists.
            if(adLoader.getAd() != null){
                adapter.setAdItem(adLoader.getAd());
            }
            if(!adLoader.isLoading() && (adLoader.getAd() == null || adLoader.consumeShouldRefresh())) {
                adLoader.load(view.getContext(), adConfig, this);
            }
        }
    }

    @Override
    public void onMediaLoaded(MediaDetailMedia media) {
        // Media that needs the full view is not shown here; `onTasksLoaded` hands it to the full
        // detail through `showMediaDetail` instead.
        if(view != null && !detailPresenter.getMedia().getMedia().needsFullView()){
            view.showMediaTopDetail(media.getMedia(), getTaskInfo());
        }
    }

    @Nullable
    private IEInfo getTaskInfo() {
        if(detailPresenter.getTasks() != null){
            return detailPresenter.getTasks().getInfo();
        }else {
            return null;
        }
    }

    @Override
    public void onTasksLoaded(MediaDetailVideoderTasks tasks) {
        if(view == null || getContext() == null){
            return;
        }

        // Media needing the full view leaves this sheet's sections unbuilt and switches to the
        // full detail.
        if(detailPresenter.getMedia().getMedia().needsFullView()){
            showMediaDetail();
            return;
        }

        onMediaLoaded(detailPresenter.getMedia());
        view.onDestroy();

        // Section types: 1 audio, 2 video, 0 image
        List<DownloadLinksSectionViewModel> sections = new ArrayList<>();
        if(!VideoderUtils.isNullOrEmpty(tasks.getPrimaryTasks())){
            sections.add(mapper.buildDownloadLinksSection(1, getContext().getString(R.string.audio_download_links), R.drawable.ic_music_note_black_24px, tasks.getPrimaryTasks()));
        }

        if(!VideoderUtils.isNullOrEmpty(tasks.getSecondaryTasks())){
            sections.add(mapper.buildDownloadLinksSection(2, getContext().getString(R.string.video_download_links), R.drawable.ic_video_library_black_24px, tasks.getSecondaryTasks(), tasks.getSubtitles()));
        }

        if(!VideoderUtils.isNullOrEmpty(tasks.getExtraTasks())){
            sections.add(mapper.buildDownloadLinksSection(0, getContext().getString(R.string.image_download_links), R.drawable.ic_photo_black_24px, tasks.getExtraTasks()));
        }

        // When no section has tasks, the adapter keeps its current items and no task load follows.
        if(sections.size() > 0){
            adapter.setDownloadLinks(sections);
            loadAllTasks();
        }

    }

    @Override
    public void onAdLoaded(BaseAd ad) {
        // An ad goes straight into the view and is remembered only when a view exists, its slot id
        // is 3, its min height is 1 and its min width is not 1. Ten ms later
        // `MainView.trackMainScreen` is called. Any other ad becomes an adapter item.
        if(view != null && ad.getInfo().getSlotId() == 3 && ad.getInfo().getMinWidth() != 1 && ad.getInfo().getMinHeight() == 1){
            shownAd = ad;
            view.showAd(ad);

            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(getMainView() != null){
                        getMainView().trackMainScreen();
                    }
                }
            }, 10);
        }else {
            adapter.setAdItem(ad);
        }
    }

    @Override
    public void showSubtitleOptions() {
        if(view != null){
            // The dialog opens with the adapter's current subtitle option, and the chosen option
            // is stored back in the adapter, where `startDownload` reads it.
            new SubtitleOptionsDialog(adapter.getSubtitleOption()).show(view.getContext(), new SubtitleOptionsDialog.Callback() {
                @Override
                public void onOptionsSelected(MediaSubtitleOptionViewModel model) {
                    adapter.setSubtitleOption(model);
                }
            });
        }
    }

    @Override
    public void post(Runnable runnable) {
        if(view != null){
            view.runOnUiThread(runnable);
        }
    }

    @Override
    public void onDetailError(PlaybackError errorInfo) {
        Context context = getContext();
        // The error header is set only when a context is available; the view's `onDestroy` runs
        // whenever a view exists.
        if(context != null){
            adapter.setHeaderModel(mapper.buildErrorViewModel(errorInfo, context));
        }
        if(view != null){
            view.onDestroy();
        }
    }

    @Nullable
    @Override
    public Context getContext() {
        return view == null ? null : view.getContext();
    }

    @Override
    public void onTaskStateChanged(int type, int section, int position, VideoderTask task) {
        // One task's state change rebuilds only that entry's view model at the given type, section
        // and position.
        DownloadLinksSectionViewModel2 viewModel = mapper.buildTaskViewModel(task);
        adapter.updateSectionState(type, section, position, viewModel);
    }

    @Override
    public MiniDetailAdapterContract getAdapter() {
        return adapter;
    }

    @Override
    public void showMediaDetail() {
        if(getMainView() != null){
            // Mutates the same result object that `getResult` returns, marking it loading and
            // disabled before `MainView.updateMediaDetail` receives it.
            MediaDetailResult mediaDetailResult = detailPresenter.getResult();
            mediaDetailResult.setLoading(true);
            mediaDetailResult.setEnabled(false);
            getMainView().updateMediaDetail(detailPresenter.getResult());
        }
    }

    @Override
    public void openShare() {
        if(detailPresenter.getMedia() == null  || detailPresenter.getMedia().getMedia() == null || getMainView() == null){
            return;
        }
        MediaWithOptionsWrapper oldMedia = new MediaWithOptionsWrapper(detailPresenter.getMedia().getMedia());
        optionMenu.openShareUrl(new SectionItem(oldMedia), getMainView());
    }

    @Override
    public boolean hasPlayablePreview() {
        // A preview counts as playable only when the context is an `Activity` and the built
        // preview info exists, has packets, and has packets for its selected locale.
        if(getContext() != null && getContext() instanceof Activity) {
            PreviewViewHelper.PreviewInfo previewInfo = new PreviewInfoBuilder().buildPreviewInfo((Activity) getContext(), detailPresenter.getResult(), false, false, true);
            return  !(previewInfo == null || VideoderUtils.isNullOrEmpty(previewInfo.getPackets()) || VideoderUtils.isLocalePacketsEmpty(previewInfo.getSelectedLocale()));
        }
        return false;

    }

    @Override
    public void showMessage(int id, String msg) {
        VideoderUtils.showAppNotFoundMessage(msg);
    }

    @Override
    public void clearSelection(int itemIndex) {
        if(getMainView() != null){
            getMainView().clearSelection();
        }
    }

    @Override
    public void onNoAd() {

    }

    @Override
    public void onRelatedLoaded(List<MediaWithOptionsWrapper> medias) {

    }

    @Override
    public void onRelatedError(RelatedMediasError error) {

    }

    @Override
    public void onPlaylistLoaded(PlaylistDetailResult result) {

    }

    @Override
    public void onPlaylistError(PlaylistDetailError error) {

    }

    @Override
    public void markAdShown(BaseAd ad, int position) {
        adLoader.markShown();
    }

    @Override
    public void refreshTasks() {
        // Uses the same guard as `refreshContent` plus a context check, but it clears the earlier
        // detail error and loads immediately rather than after a delay.
        if(view != null && getContext() != null && !detailPresenter.isDetailLoading() && (detailPresenter.getTasks() == null || detailPresenter.getTasks().hasNoTasks())) {
            detailPresenter.clearDetailError();
            showLoadingItem();
            detailPresenter.load(getContext(), this);
        }
    }

    @Override
    public void handlePlaybackError() {
        PlaybackError streamInfo = detailPresenter.getDetailError();
        // Only error codes 14 and 3 hand the media to `MainView.showMedia`; other errors, or no
        // error at all, do nothing.
        if (streamInfo != null && (streamInfo.getErrorCode() == 14 || streamInfo.getErrorCode() == 3) && getMainView() != null) {
            getMainView().showMedia(detailPresenter.getMedia().getMedia());
        }
    }

    @Override
    public void sendErrorReport() {
        PlaybackError streamInfo = detailPresenter.getDetailError();
        // The toast appears only when sending the report returns false.
        if (getContext() != null && streamInfo != null && !VideoderUtils.sendErrorReport(getContext(), detailPresenter.getMedia().getMedia().getUrl(), streamInfo)){
            CustomToast.makeText(getContext(), R.string.app_unavail).show();
        }
    }

    @Override
    public void startDownload(int type, int section, int position) {
        MediaDetailVideoderTasks tasks = detailPresenter.getTasks();
        if(tasks == null || tasks.hasNoTasks()){
            return;
        }

        VideoderTask task = null;
        // `type` selects the list: 1 is primary, 2 is secondary and 0 is extra. `section` indexes
        // that list and `position` indexes the section's tasks. For example, (2, 0, 3) picks the
        // fourth task of the first secondary section. Any other type leaves the task null and
        // returns.
        switch (type){
            case 1:
                task = tasks.getPrimaryTasks().get(section).getTasks().get(position);
                break;
            case 2:
                task = tasks.getSecondaryTasks().get(section).getTasks().get(position);
                break;
            case 0:
                task = tasks.getExtraTasks().get(section).getTasks().get(position);
                break;
        }

        if(task == null || getContext() == null){
            return;
        }

        task.setMajorChangeTimeStamp(System.currentTimeMillis());
        // The view's context is cast to `AppCompatActivity`, so it must be one.
        downloadDialog.show(task, adapter.getSubtitleOption(), ((AppCompatActivity)getContext()), new DualCallback() {
            @Override
            public void onSuccess(Object savedTask) {
                if(view == null || getContext() == null){
                    return;
                }
                // On success, the result's task is saved and announced when present, a
                // `TaskRequest(0, true)` update is dispatched, a toast is shown and the view is
                // asked to close.
                VideoderTask videoderTask = detailPresenter.getResult().getTasks().getTask();
                if(videoderTask != null){
                    new TaskLoader().saveTask(videoderTask);
                    TaskEventDispatcher.getInstance().notifyTasksAdded(null, videoderTask);
                }
                TaskListenerHub.getInstance().dispatchUpdate(new TaskRequest(0, true));

                CustomToast.makeText(getContext(), R.string.download_started, Toast.LENGTH_SHORT).show();
                view.onCloseRequested();
            }

            @Override
            public void onError(Object error) {

            }
        });
    }

    private MainView getMainView(){
        if(view == null || view.getContext() == null || !(view.getContext() instanceof MainView)){
            return null;
        }

        return ((MainView) view.getContext());
    }

    @Override
    public MediaDetailResult getMediaDetailResult() {
        return detailPresenter.getResult();
    }

    @Override
    public void release() {
        if(adLoader != null){
            adLoader.recordImpression();
        }

        if(shownAd != null){
            shownAd.destroy();
        }
    }

    @Override
    public int getAdInterval(int viewType) {
        // With no config, ads are 3 items apart. A non-positive min delay means the max delay is
        // always used. Otherwise the min applies before the first ad and the max after it, so min
        // 2 and max 5 give 2, then 5.
        if(adConfig == null){
            return 3;
        }

        if(adConfig.getMinDelay() <= 0){
            return adConfig.getMaxDelay();
        }else{
            return adapter.isBeforeFirstAd(viewType) ? adConfig.getMinDelay() : adConfig.getMaxDelay();
        }
    }

    @Override
    public int getSlotType() {
        // Read during field initialization to pick the ad config.
        return 14;
    }

    private void removeLoadingItem() {
        adapter.removeLoadingItem();
    }

    private void showLoadingItem(){
        adapter.showLoadingItem();
    }
}
