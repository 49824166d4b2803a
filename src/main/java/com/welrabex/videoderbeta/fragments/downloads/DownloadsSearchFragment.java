/*
 * Shows a searchable, filterable list of download tasks and keeps it in step with the task
 * manager. Each resume starts a DownloadTaskList load; the first one is seeded with tasks given to
 * newInstance. When the load finishes, applyFilters copies the stored tasks, merges in the task
 * manager's queue snapshot, filters them by the search text and the selected status ids, and hands
 * the result to DownloadsPage. The nested SearchBar and FilterPanel send text changes and filter
 * toggles back to applyFilters. A TaskListener, registered from onResume to onPause, patches
 * single tasks into the list and the page.
 */
package com.welrabex.videoderbeta.fragments.downloads;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.kabouzeid.appthemehelper.ThemeStore;
import com.kabouzeid.appthemehelper.util.ATHUtil;
import com.kabouzeid.appthemehelper.util.ColorUtil;
import com.kabouzeid.appthemehelper.util.MaterialValueHelper;
import com.kabouzeid.appthemehelper.util.TintHelper;
import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.base.MainView;
import com.welrabex.videoderbeta.taskmanager.TaskEventDispatcher;
import com.welrabex.videoderbeta.taskmanager.TaskListener;
import com.welrabex.videoderbeta.taskmanager.TaskManager;
import com.welrabex.videoderbeta.taskmanager.TaskManagerSnapshot;
import com.welrabex.videoderbeta.taskmanager.model.DownloadTaskUtils;
import com.welrabex.videoderbeta.taskmanager.model.VideoderTask;
import com.welrabex.videoderbeta.ui.animation.ConsumeTouchListener;
import com.welrabex.videoderbeta.ui.animation.HideOnAnimationEnd;
import com.welrabex.videoderbeta.utils.Interpolators;
import com.welrabex.videoderbeta.utils.SearchTextWatcher;
import com.welrabex.videoderbeta.utils.VideoderUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import minelio.norderia.com.internal.AppUtils;

public class DownloadsSearchFragment extends Fragment {

    // Filter ids used by the filter panel and the task filter
    private static final int FILTER_NONE = 0;
    /**
     * FILTER_NONE is sent alone when no status is picked; the other three ids are toggled by the
     * status tags.
     */
    private static final int FILTER_ACTIVE = 1;
    private static final int FILTER_COMPLETED = 2;
    private static final int FILTER_INACTIVE = 3;

    // Icon values that hide the tag icon
    private static final int DO_NOT_MODIFY_CLEAR_ICON = -99;
    private static final int SHOW_PLACEHOLDER = -1;

    private MainView host;
    private DownloadsPage downloadsPage;

    private DownloadTaskList taskList;
    /**
     * Preloaded tasks for the first DownloadTaskList; onResume clears them after one use.
     */
    private List<VideoderTask> initialTasks;

    private SearchBar searchBar;
    private DownloadsStatusView emptyStateView;
    private FilterPanel filterPanel;

    /**
     * initialTasks may be null, in which case the first load reads the database.
     */
    public static DownloadsSearchFragment newInstance(List<VideoderTask> initialTasks) {
        DownloadsSearchFragment downloadsSearchFragment = new DownloadsSearchFragment();
        downloadsSearchFragment.initialTasks = initialTasks;
        return downloadsSearchFragment;
    }

    @Override
    public void onDestroyView() {
        // Same key as the register call in onViewCreated.
        host.getPreferences().unregister("FragmentDownloadsSearch");
        super.onDestroyView();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_downloads_search, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // isActive follows view attachment. loadMore is empty because applyFilters always sets the
        // whole filtered list at once.
        downloadsPage = new DownloadsPage(view, null, 0, true) {
            @Override
            boolean isActive() {
                return isViewAttached();
            }

            @Override
            AppCompatActivity getActivity() {
                return (AppCompatActivity) DownloadsSearchFragment.this.getActivity();
            }

            @Override
            public void loadMore() {

            }

            @Override
            public int getViewType() {
                return 0;
            }

            @Override
            @SuppressLint("WrongConstant")
            boolean isAdsEnabled() {
                return true;
            }
        };
        // Any change in scroll state hides the keyboard.
        downloadsPage.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                searchBar.hideKeyboard();
            }
        });
        emptyStateView = new DownloadsStatusView(view);
        // Each text change reapplies the filters. The clear action starts speech recognition. A
        // press on the overlay collapses the filter panel first and then focuses the text field
        // after a delay.
        searchBar = new SearchBar(view) {
            @Override
            public boolean isViewAttached() {
                return DownloadsSearchFragment.this.isViewAttached();
            }

            @Override
            void onBackRequested() {
                handleBack();
            }

            @Override
            public void onQueryChanged(String query) {
                applyFilters();
            }

            @Override
            public void onClear() {
                VideoderUtils.startSpeechRecognition(getActivity(), 1223);
            }

            @Override
            void onSearchTouched() {
                filterPanel.collapseIfVisible();
                searchBar.focusSearchDelayed();
            }
        };
        // Expanding the panel covers the search bar with the touch-consuming overlay and hides the
        // keyboard; collapsing removes the overlay without moving focus. The panel constructor
        // calls onFiltersChanged once before filterPanel is assigned, and applyFilters returns
        // early while taskList is null.
        filterPanel = new FilterPanel(view, new FilterPanel.FilterListener() {
            @Override
            public void onExpandedChanged(boolean expanded) {
                if (expanded) {
                    searchBar.showOverlay();
                    searchBar.hideKeyboard();
                } else {
                    searchBar.hideOverlay(false);
                }
            }

            @Override
            public void onFiltersChanged() {
                applyFilters();
            }
        });

        // Registered under the same key that onDestroyView unregisters.
        host.getPreferences().register(view, "FragmentDownloadsSearch");
        tintSearchViews(view);
    }

    /**
     * Back first collapses an open filter panel; the fragment is popped only when the panel was
     * not open. Any exception from the pop is swallowed.
     */
    public void handleBack() {
        try {
            if (!filterPanel.collapseIfVisible())
                getActivity().getSupportFragmentManager().popBackStackImmediate();
        } catch (Exception ignored) {
        }
    }

    /**
     * The no-match message shows only when the query has a non-space character and the adapter
     * holds no tasks. Example: a query of two spaces strips to empty, so the message is hidden
     * even for an empty list.
     */
    private void updateEmptyState(String query) {
        if (query.replaceAll(" ", "").length() > 0 && downloadsPage.getAdapter().getTaskCount() == 0) {
            downloadsPage.showError(getString(R.string.no_downloads_with_keyword, query));
        } else {
            downloadsPage.hideError();
        }
    }

    @Override
    public void onResume() {
        // A load still running is cancelled, so its late result cannot notify.
        if (taskList != null)
            taskList.cancelLoad();
        taskList = new DownloadTaskList(dataListener, initialTasks);
        // Nulling the preloaded tasks makes every later resume load from the database.
        initialTasks = null;
        taskList.startLoad();

        // Until the load reports, the overlay blocks the search field and progress shows. The
        // filter panel collapses without animation, so its listener is not called.
        searchBar.showOverlay();
        filterPanel.setExpanded(false, false);
        emptyStateView.showProgress();
        // Task events arrive only between here and onPause.
        TaskEventDispatcher.getInstance().addListener(taskListener);
        applyThemeColors();
        host.hideKeyboard();
        super.onResume();
    }

    /**
     * Runs once data has loaded. It rebuilds the visible list and hides progress and errors. It
     * removes the overlay and then either focuses search or writes in a query set through
     * setSearchQuery.
     */
    public void refresh() {
        applyFilters();
        emptyStateView.hideAll();
        searchBar.hideOverlay(true);
    }

    @Override
    public void onPause() {
        // Cancelling here also stops onEmpty and onLoaded runnables that are already posted from
        // acting after the pause.
        if (taskList != null)
            taskList.cancelLoad();
        TaskEventDispatcher.getInstance().removeListener(taskListener);
        searchBar.hideKeyboard();
        host.onFragmentClosed();
        super.onPause();
    }

    private void applyThemeColors() {
        host.getStatusBarAnimator().setStartColor(ColorUtil.darkenColor(
                ATHUtil.resolveColor(getActivity(), R.attr.colorBackgroundElevation3)));
    }

    /**
     * The handlers act only after taskList is initialized; before that, applyFilters picks up
     * queued tasks from the snapshot when the load ends.
     */
    private TaskListener taskListener = new TaskListener() {
        @Override
        public String getId() {
            return "FragmentDownloadsSearch";
        }

        @Override
        public void onStarted() {
        }

        @Override
        public void onProgress(int percentage) {
        }

        @Override
        public void onFinished() {
        }

        @Override
        public void onTasksAdded(VideoderTask... tasks) {
            if (taskList.isInitialized()) {
                taskList.removeTasks(tasks);
                downloadsPage.removeTasks(tasks);
                updateEmptyState(searchBar.getQuery());
            }
        }

        @Override
        public void onTasksRemoved(VideoderTask... tasks) {
            if (taskList.isInitialized()) {
                taskList.updateTasks(tasks);

                if (tasks != null) {
                    for (VideoderTask task : tasks) {
                        // For a running, completed or interrupted task, routeTask decides only
                        // when that status is selected or no filter is; otherwise the task is
                        // removed from the page. A task in any other state always goes through
                        // routeTask.
                        if (DownloadTaskUtils.getInstance().isRunning(task.getDetailedState())) {
                            if (filterPanel.isFilterSelected(FILTER_ACTIVE) || filterPanel.hasNoFilters())
                                routeTask(task);
                            else
                                downloadsPage.removeTasks(new VideoderTask[]{task});
                        } else if (DownloadTaskUtils.getInstance().isCompleted(task.getDetailedState())) {
                            if (filterPanel.isFilterSelected(FILTER_COMPLETED) || filterPanel.hasNoFilters())
                                routeTask(task);
                            else
                                downloadsPage.removeTasks(new VideoderTask[]{task});
                        } else if (DownloadTaskUtils.getInstance().isInterrupted(task.getDetailedState())) {
                            if (filterPanel.isFilterSelected(FILTER_INACTIVE) || filterPanel.hasNoFilters())
                                routeTask(task);
                            else
                                downloadsPage.removeTasks(new VideoderTask[]{task});
                        } else {
                            routeTask(task);
                        }
                    }
                }

                updateEmptyState(searchBar.getQuery());
            }
        }

        // Adds the task to the page when it passes the current query and filter ids, and removes
        // it otherwise, so an edited task can drop out of the results.
        private void routeTask(VideoderTask task) {
            if (TaskFilter.getInstance().matchesFilters(task, searchBar.getQuery(), false, filterPanel.getSelectedFilterIds()))
                downloadsPage.addTasks(new VideoderTask[]{task});
            else
                downloadsPage.removeTasks(new VideoderTask[]{task});
        }

        @Override
        public void onTasksChanged(VideoderTask currentTask, VideoderTask lastTask) {
            onTasksAdded(currentTask);
            onTasksRemoved(lastTask);
        }
    };

    /**
     * onEmpty runs when the load produced null, so the error shows and the overlay keeps the
     * search field blocked.
     */
    private DownloadTaskList.DataListener dataListener = new DownloadTaskList.DataListener() {
        @Override
        public void onEmpty() {
            emptyStateView.showError(getString(R.string.error_loading_search));
            searchBar.showOverlay();
        }

        @Override
        public void onLoaded(List<VideoderTask> tasks) {
            refresh();
        }
    };

    // Replaces stored tasks with their queued versions and appends the ones not stored yet
    private void mergeTasks(List<VideoderTask> localTasks, TaskManagerSnapshot snapshot) {
        if (localTasks == null || snapshot == null)
            return;
        // Queued tasks are taken as the newer versions: a match replaces the stored copy. The list
        // is sorted again because unmatched tasks are appended at the end.
        List<VideoderTask> runningTasks = snapshot.getAllTasks();
        for (int i = 0; i < runningTasks.size(); i++) {
            VideoderTask task = runningTasks.get(i);

            boolean taskReplaced = false;
            for (int j = 0; j < localTasks.size(); j++)
                if (localTasks.get(j).isSameTask(task)) {
                    localTasks.set(j, task);
                    taskReplaced = true;
                    break;
                }

            if (!taskReplaced)
                localTasks.add(task);
        }
        TaskFilter.getInstance().sortByTimeDesc(localTasks);
    }

    /**
     * Does nothing until taskList is initialized. Stored tasks are copied into new task objects,
     * so merging and filtering leave taskList's own list untouched.
     */
    private void applyFilters() {
        if (taskList == null || !taskList.isInitialized())
            return;
        List<VideoderTask> filteredDownloadedTasks = new ArrayList<>();

        List<VideoderTask> dbTasks = taskList.getTasks();
        if (dbTasks != null)
            for (VideoderTask videoderTask : dbTasks)
                filteredDownloadedTasks.add(new VideoderTask(videoderTask));

        mergeTasks(filteredDownloadedTasks, TaskManager.getInstance().getQueueSnapshot());

        filteredDownloadedTasks = TaskFilter.getInstance()
                .filterList(filteredDownloadedTasks, searchBar.getQuery(), false, filterPanel.getSelectedFilterIds());

        downloadsPage.setTasks(filteredDownloadedTasks);
        updateEmptyState(searchBar.getQuery());

    }

    /**
     * The query is held until hideOverlay runs, which writes it into the field instead of focusing
     * it.
     */
    public void setSearchQuery(String query) {
        searchBar.setPendingQuery(query);
    }

    /**
     * Posted and delayed callbacks check both values before they touch views.
     */
    private boolean isViewAttached() {
        return getActivity() != null && getView() != null;
    }

    private void tintSearchViews(View view) {
        int accentColor = ThemeStore.accentColor(getActivity());
        int textColorPrimary = ATHUtil.resolveColor(getActivity(), android.R.attr.textColorPrimary);
        EditText searchEditText = view.findViewById(R.id.search_view);
        ImageView clearView = view.findViewById(R.id.search_clear);
        ImageView backView = view.findViewById(R.id.search_back);
        TintHelper.setTint(searchEditText, accentColor);
        TintHelper.setTint(clearView, textColorPrimary);
        TintHelper.setTint(backView, textColorPrimary);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The hosting activity must implement MainView, or this cast throws ClassCastException.
        host = (MainView) context;
    }

    @Override
    public void onDetach() {
        host = null;
        super.onDetach();
    }

    /**
     * Wraps the search field and the overlay that covers it. The fragment supplies back, touch and
     * attachment behavior through the abstract methods.
     */
    private abstract static class SearchBar implements View.OnClickListener, SearchTextWatcher.SearchListener {

        private EditText searchEditText;
        private View overlayView;
        private String pendingQuery;

        abstract void onBackRequested();

        abstract void onSearchTouched();

        abstract boolean isViewAttached();

        public SearchBar(View view) {
            searchEditText = view.findViewById(R.id.search_view);
            overlayView = view.findViewById(R.id.disable_top_bar_overlay);
            // A press (ACTION_DOWN) on the overlay calls onSearchTouched before the consuming
            // listener handles the event.
            overlayView.setOnTouchListener(new ConsumeTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        onSearchTouched();
                    }
                    return super.onTouch(v, event);
                }
            });
            new SearchTextWatcher(view.findViewById(R.id.search_clear), null, searchEditText, this);
            view.findViewById(R.id.search_back).setOnClickListener(this);
            // The field starts out covered.
            showOverlay();
        }

        public void showOverlay() {
            overlayView.setVisibility(View.VISIBLE);
        }

        /**
         * A pending query takes priority over focusing, and it is cleared so it is applied only
         * once.
         */
        public void hideOverlay(boolean focusSearchEditText) {
            overlayView.setVisibility(View.GONE);
            if (pendingQuery != null) {
                searchEditText.setText(pendingQuery);
                pendingQuery = null;
            } else if (focusSearchEditText)
                focusSearchDelayed();

        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.search_back)
                onBackRequested();
        }

        public String getQuery() {
            return searchEditText.getText().toString();
        }

        /**
         * Shows the keyboard after 200 ms, and skips it if the view was detached in the meantime.
         */
        public void focusSearchDelayed() {
            searchEditText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isViewAttached())
                        VideoderUtils.showSoftKeyboard(searchEditText);
                }
            }, 200);
        }

        public void hideKeyboard() {
            VideoderUtils.hideSoftKeyboard(searchEditText);
        }

        public void setPendingQuery(String pendingQuery) {
            this.pendingQuery = pendingQuery;
        }

    }

    /**
     * Holds the selected status ids and builds two tag rows from them. The expanding panel holds
     * the selectable status tags. The other row holds a filter button plus one removable tag per
     * selected id. Each change rebuilds both rows and then calls onFiltersChanged.
     */
    private static class FilterPanel {

        private LayoutInflater inflater;
        private View filtersSelectView;
        private ViewGroup tagsContainer, currentFiltersContainer;
        /**
         * The accent color outlines or fills the tags; selectedColor is text readable on a filled
         * accent tag; elevatedColor backs the clear icon.
         */
        private int baseColor, selectedColor, elevatedColor;
        /**
         * Holds each id at most once, because TagClickListener adds an id only when it is absent.
         */
        private List<Integer> selectedFilterIds;
        private FilterPanel.FilterListener listener;

        public FilterPanel(View filterView, FilterListener listener) {
            this.listener = listener;
            baseColor = ThemeStore.accentColor(filterView.getContext());
            selectedColor = MaterialValueHelper.getPrimaryTextColor(filterView.getContext(),
                    ColorUtil.isColorLight(baseColor));
            elevatedColor = ATHUtil.resolveColor(filterView.getContext(), R.attr.colorBackgroundElevation4);
            selectedFilterIds = new ArrayList<>();

            filtersSelectView = filterView.findViewById(R.id.filters_select_house);
            // Scaling from the top edge makes the panel unfold downward.
            filtersSelectView.setPivotY(0);
            tagsContainer = filtersSelectView.findViewById(R.id.tags_house);
            currentFiltersContainer = filterView.findViewById(R.id.current_filters_house);
            inflater = (LayoutInflater) filterView.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Starts collapsed without animation, which does not notify the listener. The listener
            // is already set, so the rebuild notifies it once.
            setExpanded(false, false);
            rebuildViews();
        }

        public boolean hasNoFilters() {
            return VideoderUtils.isNullOrEmpty(selectedFilterIds);
        }

        private void rebuildViews() {
            buildCurrentFilterTags();
            buildStatusTags();

            if (listener != null)
                listener.onFiltersChanged();
        }

        /**
         * An empty selection is sent as a single FILTER_NONE; otherwise the ids are unboxed in
         * selection order. Example: picking completed and then running gives {2, 1}.
         */
        public int[] getSelectedFilterIds() {
            if (selectedFilterIds.size() == 0)
                return new int[]{FILTER_NONE};

            int[] filterIds = new int[selectedFilterIds.size()];
            for (int i = 0; i < selectedFilterIds.size(); i++)
                filterIds[i] = selectedFilterIds.get(i);
            return filterIds;
        }

        private void buildStatusTags() {
            tagsContainer.removeAllViews();

            addTag(tagsContainer, R.string.running, selectedFilterIds.contains(FILTER_ACTIVE),
                    DO_NOT_MODIFY_CLEAR_ICON, false, -1, new TagClickListener(FILTER_ACTIVE));

            addTag(tagsContainer, R.string.completed,
                    selectedFilterIds.contains(FILTER_COMPLETED), DO_NOT_MODIFY_CLEAR_ICON, false, -1, new TagClickListener(FILTER_COMPLETED));

            addTag(tagsContainer, R.string.interrupted,
                    selectedFilterIds.contains(FILTER_INACTIVE), DO_NOT_MODIFY_CLEAR_ICON, false, -1, new TagClickListener(FILTER_INACTIVE));
        }

        private void buildCurrentFilterTags() {
            currentFiltersContainer.removeAllViews();
            addTag(currentFiltersContainer, R.string.filter, false,
                    R.drawable.ic_action_content_filter, false, -1, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            setExpanded(true, true);
                        }
                    });

            for (int selectedFilterId : selectedFilterIds) {
                int stringResId;
                switch (selectedFilterId) {
                    case FILTER_ACTIVE:
                        stringResId = R.string.running;
                        break;
                    case FILTER_COMPLETED:
                        stringResId = R.string.completed;
                        break;
                    case FILTER_INACTIVE:
                        stringResId = R.string.interrupted;
                        break;
                    case FILTER_NONE:
                    default:
                        stringResId = R.string.filter;
                        break;
                }

                addTag(currentFiltersContainer, stringResId, true, DO_NOT_MODIFY_CLEAR_ICON, true, selectedFilterId, null);
            }
        }

        /**
         * Inflates one tag. Both icon sentinels hide the icon; any other value is shown tinted. A
         * selected tag gets a filled rounded background and an unselected one a 1 dp outline. Only
         * the clear icon uses filterId, and extraClickListener may be null.
         */
        private void addTag(ViewGroup addTo, @StringRes int stringRes, boolean selected, @DrawableRes int icon, boolean showClearIcon, int filterId, View.OnClickListener extraClickListener) {
            View tagView = inflater.inflate(R.layout.layout_download_filter_tag, addTo, false);
            View forClick = tagView.findViewById(R.id.for_click);

            forClick.setOnClickListener(extraClickListener);

            TextView tvText = tagView.findViewById(R.id.filter_title);
            tvText.setText(stringRes);
            tvText.setTextColor(selected ? selectedColor : baseColor);

            ImageView ivIcon = tagView.findViewById(R.id.filter_icon);
            if (icon == DO_NOT_MODIFY_CLEAR_ICON || icon == SHOW_PLACEHOLDER)
                ivIcon.setVisibility(View.GONE);
            else {
                ivIcon.setVisibility(View.VISIBLE);
                ivIcon.setImageResource(icon);
                TintHelper.setTint(ivIcon, baseColor);
            }

            int edgeRadius = AppUtils.dpToPx(15);
            int widthStroke = AppUtils.dpToPx(1);
            float[] radii = {edgeRadius, edgeRadius, edgeRadius, edgeRadius, edgeRadius, edgeRadius, edgeRadius, edgeRadius};
            RoundRectShape rr = new RoundRectShape(radii, null, null);
            ShapeDrawable background = new ShapeDrawable(rr);
            background.getPaint().setColor(baseColor);

            if (selected) {
                background.getPaint().setStyle(Paint.Style.FILL);
            } else {
                background.getPaint().setStrokeWidth(widthStroke);
                background.getPaint().setStyle(Paint.Style.STROKE);
            }

            background.getPaint().setDither(true);
            background.getPaint().setAntiAlias(true);

            LayerDrawable ld = new LayerDrawable(new Drawable[]{background});
            // A stroke is drawn centered on the shape's edge, so insetting by half its width keeps
            // the stroke inside the bounds. Example: a 2 px stroke gives a 1 px inset.
            int inset = (int) (widthStroke / 2.0f);
            ld.setLayerInset(0, inset, inset, inset, inset);
            VideoderUtils.setBackgroundCompat(forClick, ld);

            ImageView ivDelete = tagView.findViewById(R.id.clear);
            if (showClearIcon) {
                ivDelete.setVisibility(View.VISIBLE);

                TintHelper.setTint(ivDelete,
                        tagView.getResources().getColor(R.color.error_red));
                OvalShape ovalShape1 = new OvalShape();
                ShapeDrawable deleteBg = new ShapeDrawable(ovalShape1);
                deleteBg.getPaint().setColor(elevatedColor);
                VideoderUtils.setBackgroundCompat(ivDelete, deleteBg);

                ivDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // rebuildViews also notifies the listener, so the results refresh after
                        // removal.
                        removeFilter(filterId);
                        rebuildViews();
                    }
                });
            } else {
                ivDelete.setVisibility(View.GONE);
            }

            addTo.addView(tagView);
        }

        /**
         * Removes every occurrence of the id; each Integer from next is unboxed before comparing.
         */
        private void removeFilter(int filterId) {
            Iterator<Integer> it = selectedFilterIds.iterator();
            while (it.hasNext()) {
                if (it.next() == filterId) {
                    it.remove();
                }
            }
        }

        /**
         * Only the animated path informs the listener. So onExpandedChanged fires for the filter
         * button and collapseIfVisible, but not for the silent resets in the constructor and
         * onResume. Expanding fades out the current-filter row and grows the panel from scale 0.
         * Its tags slide down 30 dp after a 110 ms delay, and collapsing reverses this.
         */
        public void setExpanded(boolean expanded, boolean animate) {
            if (!animate) {
                filtersSelectView.setVisibility(expanded ? View.VISIBLE : View.GONE);
                currentFiltersContainer.setAlpha(expanded ? 0.0f : 1.0f);
            } else {
                if (expanded) {
                    currentFiltersContainer.animate().alpha(0.0f).setDuration(200).start();
                    filtersSelectView.setScaleY(0.0f);
                    filtersSelectView.setAlpha(0.0f);
                    filtersSelectView.setVisibility(View.VISIBLE);
                    filtersSelectView.animate().scaleY(1.0f).alpha(1.0f).setStartDelay(0)
                            .setInterpolator(Interpolators.enterInterpolator()).setDuration(250)
                            .setListener(null).start();

                    tagsContainer.setAlpha(0.0f);
                    tagsContainer.setTranslationY(-AppUtils.dpToPx(30));
                    tagsContainer.animate().alpha(1.0f).translationY(0)
                            .setDuration(340).setInterpolator(new DecelerateInterpolator(2f))
                            .setStartDelay(110).start();
                } else {
                    currentFiltersContainer.animate().alpha(1.0f).setDuration(200).start();
                    tagsContainer.animate().alpha(0.0f).translationY(-AppUtils.dpToPx(30))
                            .setInterpolator(Interpolators.exitInterpolator()).setStartDelay(0).setDuration(150)
                            .start();
                    filtersSelectView.animate().scaleY(0.0f).alpha(0.0f).setStartDelay(50)
                            .setInterpolator(Interpolators.exitInterpolator()).setDuration(250)
                            .setListener(new HideOnAnimationEnd(filtersSelectView)).start();
                }
                if (listener != null)
                    listener.onExpandedChanged(expanded);
            }
        }

        /**
         * Returns whether a collapse was started, so back presses and search touches close the
         * panel first.
         */
        public boolean collapseIfVisible() {
            if (filtersSelectView.getVisibility() == View.VISIBLE) {
                setExpanded(false, true);
                return true;
            }
            return false;
        }

        public boolean isFilterSelected(int id) {
            return selectedFilterIds.contains(id);
        }

        /**
         * Toggles its own id in the selection and rebuilds both rows.
         */
        private class TagClickListener implements View.OnClickListener {

            int filterId;

            public TagClickListener(int filterId) {
                this.filterId = filterId;
            }

            @Override
            public void onClick(View view) {
                if (selectedFilterIds.contains(filterId))
                    removeFilter(filterId);
                else
                    selectedFilterIds.add(filterId);
                rebuildViews();
            }
        }

        public interface FilterListener {
            void onExpandedChanged(boolean expanded);

            void onFiltersChanged();
        }
    }
}
