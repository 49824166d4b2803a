/*
 * Shows one page of the downloads screen, with the tasks shown chosen by pageType and displayed
 * through a DownloadsPage adapter. While the fragment is resumed it listens to TaskEventDispatcher
 * and adds, replaces or removes tasks in the adapter as events arrive. refreshTasks merges the
 * parent loader's list with the TaskManager queue snapshot, filters it for this page, and hands it
 * to the adapter. The page needs a FragmentDownloads parent, which supplies the scroll behaviour,
 * whether ads show, and pending scroll requests.
 */
package com.welrabex.videoderbeta.fragments.downloads;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.base.MainView;
import com.welrabex.videoderbeta.taskmanager.TaskEventDispatcher;
import com.welrabex.videoderbeta.taskmanager.TaskListener;
import com.welrabex.videoderbeta.taskmanager.TaskManager;
import com.welrabex.videoderbeta.taskmanager.TaskManagerSnapshot;
import com.welrabex.videoderbeta.taskmanager.model.DownloadTaskUtils;
import com.welrabex.videoderbeta.taskmanager.model.VideoderTask;
import com.welrabex.videoderbeta.ui.animation.VisibilityMode;
import com.welrabex.videoderbeta.utils.CountProvider;
import com.welrabex.videoderbeta.utils.VideoderUtils;
import com.welrabex.videoderbeta.utils.scroll.RecyclerScrollListener;
import com.norderia.ads.fetch.core.model.AdResponse;

import java.util.ArrayList;
import java.util.List;

public class DownloadsPageFragment extends Fragment implements CountProvider {

    /**
     * Indexed by pageType, so pageType must be 0 to 3. onTasksRemoved treats 1 as running, 2 as
     * completed and 3 as interrupted, and anything else as showing every task.
     */
    private static final int[] emptyMessageIds = new int[]{
            R.string.no_downloads,
            R.string.no_running_downloads,
            R.string.no_completed_downloads,
            R.string.no_interrupted_downloads
    };

    /**
     * Stays 0 when the fragment has no type argument.
     */
    private int pageType = 0;

    private DownloadsPage pageAdapter;
    private MainView host;
    private AdResponse adModel;
    private RecyclerScrollListener pageHelper;

    /**
     * getId includes pageType, so each page's listener has a distinct id.
     */
    private TaskListener taskListener = new TaskListener() {
        @Override
        public void onTasksAdded(VideoderTask... tasks) {
            // Only tasks that pass this page's filter reach the adapter, and the empty-state
            // message is refreshed afterwards.
            pageAdapter.removeTasks(
                    TaskFilter.getInstance()
                            .filterArray(tasks, null, true, pageType));
            updateEmptyState();
        }

        @Override
        public void onTasksChanged(VideoderTask task, VideoderTask ref) {
            // There are three cases. If both versions match the page, the entry is replaced in
            // place; if only the new one matches, it is handled as added; otherwise ref goes to
            // onTasksRemoved, which checks its state again.
            if(TaskFilter.getInstance().matchesType(task, pageType) &&
                    TaskFilter.getInstance().matchesType(ref, pageType)){
                pageAdapter.replaceTask(task, ref);
                updateEmptyState();
            }
            else if(TaskFilter.getInstance().matchesType(task, pageType)){
                onTasksAdded(task);
            }
            else{
                onTasksRemoved(ref);
            }
        }

        @Override
        public void onTasksRemoved(VideoderTask... tasks) {
            // On pages 1 to 3, each task is removed from the adapter if it is not in that page's
            // state and added if it is; page 0 adds every task. Example: on page 2, a completed
            // task is added. A null array only updates the empty state.
            if(tasks != null){
                for(VideoderTask task : tasks){
                    if(pageType == 3){
                        if(!DownloadTaskUtils.getInstance().isInterrupted(task.getDetailedState())){
                            pageAdapter.removeTasks(new VideoderTask[]{task});
                        }
                        else {
                            pageAdapter.addTasks(new VideoderTask[]{task});
                        }
                    }
                    else if(pageType == 2){
                        if(!DownloadTaskUtils.getInstance().isCompleted(task.getDetailedState())){
                            pageAdapter.removeTasks(new VideoderTask[]{task});
                        }
                        else {
                            pageAdapter.addTasks(new VideoderTask[]{task});
                        }

                    }
                    else if(pageType == 1){
                        if(!DownloadTaskUtils.getInstance().isRunning(task.getDetailedState())){
                            pageAdapter.removeTasks(new VideoderTask[]{task});
                        }
                        else {
                            pageAdapter.addTasks(new VideoderTask[]{task});
                        }
                    }
                    else{
                        pageAdapter.addTasks(new VideoderTask[]{task});
                    }
                }
            }
            updateEmptyState();
        }

        @Override
        public void onStarted() {

        }

        @Override
        public void onProgress(int progress) {

        }

        @Override
        public void onFinished() {

        }

        @Override
        public String getId() {
            return "DownloadsFragmentPage:" + pageType;
        }
    };


    /**
     * The type is stored under the argument key that onCreate reads back.
     */
    public static DownloadsPageFragment newInstance(int type){
        DownloadsPageFragment fragment = new DownloadsPageFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("arg_download_to_display", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // After this, count returns 0 and getVisibleTasks returns an empty list until a new view
        // is created.
        if(pageAdapter != null) pageAdapter.release();
        pageAdapter = null;
        if(pageHelper != null) pageHelper.setController(null);
        pageHelper = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The ad model is requested with the page size of 15 before any view exists.
        adModel = VideoderUtils.getAdModel(getPageSize());

        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("arg_download_to_display")){
            pageType = bundle.getInt("arg_download_to_display");
        }

    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_downloads_page, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupPageView(view);
        setupPageHelper();
    }

    private void setupPageView(View view){
        // The anonymous subclass connects the adapter to this fragment: it is active only while an
        // activity and view exist, ads are enabled only when the parent's current page is this
        // one, and loadMore shows the scroll controller.
        pageAdapter = new DownloadsPage(view, adModel, pageType, false) {
            @Override
            boolean isActive() {
                return isViewReady();
            }

            @Override
            AppCompatActivity getActivity() {
                return (AppCompatActivity) DownloadsPageFragment.this.getActivity();
            }

            @Override
            public void loadMore() {
                pageHelper.getController().onStateChanged(VisibilityMode.show);
            }

            @Override
            boolean isAdsEnabled() {
                FragmentDownloads fragment = (FragmentDownloads) DownloadsPageFragment.this.getParentFragment();
                return fragment != null && fragment.getCurrentPageType() == pageType;
            }

            @Override
            public int getViewType() {
                return getPageSize();
            }
        };
    }

    private void setupPageHelper(){
        // Must run after setupPageView because it needs the adapter's RecyclerView, and the parent
        // must be a FragmentDownloads.
        pageHelper = new RecyclerScrollListener(
                pageAdapter.getRecyclerView(),
                ((FragmentDownloads) this.getParentFragment()).getScrollBehavior());
    }

    public boolean isViewReady(){
        return this.getActivity() != null && this.getView() != null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host activity must implement MainView, or this cast throws.
        host = (MainView) context;
    }

    /**
     * The steps run in this order: refresh the adapter, merge the snapshot into items (changing
     * the caller's list), filter, set tasks, update the empty state only for a non-null list, then
     * apply any pending scroll request. The view must already be created, because pageAdapter is
     * used directly.
     */
    public void refreshTasks(List<VideoderTask> items) {

        pageAdapter.refresh();
        mergeSnapshotTasks(items, TaskManager.getInstance().getQueueSnapshot());

        pageAdapter.setTasks(
                TaskFilter.getInstance()
                        .filterList(items, null, true, pageType));

        if(items != null) updateEmptyState();

        restoreSavedState();
    }

    /**
     * Each snapshot task replaces the matching item in place or is appended, and the result is
     * then sorted newest first. Example: items [A, B] with snapshot [B', C] become [A, B', C]
     * before sorting. If either input is null, nothing changes and no sort happens.
     */
    private void mergeSnapshotTasks(List<VideoderTask> items, TaskManagerSnapshot snapshot){
        //merge memory tasks;
        if(items == null || snapshot == null) return;
        List<VideoderTask> list = snapshot.getAllTasks();

        VideoderTask t1, t2;
        boolean added;
        for(int i = 0; i < list.size(); ++i){
            added = false;
            t1 = list.get(i);
            for(int j = 0; j < items.size(); ++j){
                t2 = items.get(j);
                if(t2.isSameTask(t1)){
                    items.set(j, t1);
                    added = true;
                    break;
                }
            }
            if(!added){
                items.add(t1);
            }
        }

        TaskFilter.getInstance().sortByTimeDesc(items);

    }

    private void updateEmptyState(){
        if(pageAdapter.getAdapter().isEmpty()){
            pageAdapter.showError(getString(emptyMessageIds[pageType]));
        }
        else{
            pageAdapter.hideError();
        }
    }

    /**
     * Acts only when the parent holds a request for this page. The work is posted to the main
     * thread and runs only if the view is still ready; the request is then cleared so it is
     * applied once.
     */
    private void restoreSavedState(){

        FragmentDownloads fragmentDownloads =
                (FragmentDownloads) this.getParentFragment();
        final TaskRequest request = fragmentDownloads.getPendingRequest();
        if(request == null || request.getPage() != pageType) return;

        TaskEventDispatcher.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if(DownloadsPageFragment.this.isViewReady()){
                    restoreState(request);
                    ((FragmentDownloads) DownloadsPageFragment.this.getParentFragment())
                            .clearPendingRequest();
                }
            }
        });

    }

    @Override
    public void onDetach() {
        host = null;
        super.onDetach();
    }


    @Override
    public void onResume() {
        super.onResume();


        // The listener is added here and removed in onPause, so events reach this page only while
        // it is resumed.
        TaskEventDispatcher.getInstance().addListener(taskListener);
        pageAdapter.onResume();

        FragmentDownloads fragmentDownloads =
                (FragmentDownloads) this.getParentFragment();
        // Reloads only after the parent's loader has loaded its tasks.
        if(fragmentDownloads != null &&
                fragmentDownloads.getTaskLoader().isInitialized()){
            //force refresh for tasks list

            refreshTasks(fragmentDownloads.getTaskLoader().getTasks());

        }
    }

    public List<VideoderTask> getVisibleTasks(){
        return pageAdapter == null ? new ArrayList<VideoderTask>() :
                pageAdapter.getQueuedTasks();
    }

    @Override
    public void onPause() {
        pageAdapter.onPause();
        TaskEventDispatcher.getInstance().removeListener(taskListener);
        super.onPause();

    }

    public boolean restoreState(TaskRequest request) {
        return pageAdapter.handleScrollRequest(request);
    }

    public void refreshPage(){
        if(pageAdapter != null) pageAdapter.resumeAds();
    }


    /**
     * Returns 0 while no view exists.
     */
    @Override
    public int count() {
        return pageAdapter == null ? 0 : pageAdapter.count();
    }

    /**
     * This fixed value of 15 serves as both the ad model's page size and the adapter's view type.
     */
    private int getPageSize(){
        return 15;
    }
}
