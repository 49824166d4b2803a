/*
 * Hosts the downloads screen: a tab bar over a non-swipeable pager of download pages, a search
 * button, and a multi-select toolbar that replaces the main toolbar while tasks are selected. Each
 * resume starts a fresh DownloadTaskList load and registers listeners with the task dispatcher,
 * the listener hub and the selection manager; pause cancels the load and removes the same
 * listeners. Loaded tasks are pushed into every page whose view is ready. Any pending TaskRequest
 * is then re-sent through TaskListenerHub after a short delay, so the hub listener can switch
 * pages and ask the target page to restore its state. A request the page cannot apply yet is kept
 * in pendingRequest for the next load.
 */
package com.welrabex.videoderbeta.fragments.downloads;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.base.MainView;
import com.welrabex.videoderbeta.fragments.uploader.page.UploaderPageFragment;
import com.welrabex.videoderbeta.taskmanager.TaskEventDispatcher;
import com.welrabex.videoderbeta.taskmanager.TaskListener;
import com.welrabex.videoderbeta.taskmanager.model.VideoderTask;
import com.welrabex.videoderbeta.ui.customviews.NonSwipeableViewPager;
import com.welrabex.videoderbeta.ui.animation.ConsumeTouchListener;
import com.welrabex.videoderbeta.ui.animation.VisibilityMode;
import com.welrabex.videoderbeta.utils.CountProvider;
import com.welrabex.videoderbeta.utils.VideoderUtils;
import com.welrabex.videoderbeta.utils.scroll.ScrollController;
import com.welrabex.videoderbeta.utils.scroll.ViewScrollController;
import com.crashlytics.android.Crashlytics;
import com.kabouzeid.appthemehelper.ATH;
import com.kabouzeid.appthemehelper.ThemeStore;
import com.kabouzeid.appthemehelper.util.ATHUtil;
import com.kabouzeid.appthemehelper.util.ColorUtil;
import com.kabouzeid.appthemehelper.util.EdgeGlowUtil;
import com.kabouzeid.appthemehelper.util.MaterialValueHelper;
import com.kabouzeid.appthemehelper.util.TintHelper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows the download pages in tabs
 */
public class FragmentDownloads extends Fragment implements View.OnClickListener, CountProvider {
    /**
     * Set by newInstance or by downloadsListener when the target page could not apply a request
     * yet. Null means there is nothing to replay after the next load.
     */
    @Nullable
    private TaskRequest pendingRequest;
    /**
     * Snapshot of pendingRequest taken when the delayed dispatch is scheduled. The runnable sends
     * this snapshot, so code that clears pendingRequest before the runnable runs does not cancel
     * the dispatch.
     */
    private TaskRequest requestToDispatch;
    private ToolbarHelper toolbarHelper;
    private ToolbarSearchHandler searchHandler;
    private MultiSelectHelper multiSelectHelper;
    private DownloadsStatusView emptyState;
    private NonSwipeableViewPager pager;
    private DownloadsPagerAdapter pagerAdapter;
    /**
     * Replaced on every onResume after the previous loader is cancelled. The task listener and the
     * overflow button check isInitialized before using it.
     */
    private DownloadTaskList taskLoader;
    /**
     * Host activity cast to MainView in onAttach and nulled in onDetach, so it is only usable
     * between those two calls. onCreateView, onDestroyView and onResume all dereference it.
     */
    private MainView activityCallback;


    /**
     * Used to build a fragment holding the given page request
     */
    public static FragmentDownloads newInstance(TaskRequest taskRequest) {
        FragmentDownloads fragment = new FragmentDownloads();
        // Kept in a field until the first successful load, when onLoaded passes it to
        // dispatchPendingRequest.
        fragment.pendingRequest = taskRequest;

        return fragment;
    }


    /**
     * Used to select a page when ready
     */
    private Runnable dispatchPendingRequest = new Runnable() {
        @Override
        public void run() {
            // Dispatches only while both the activity and the view exist. The request is cleared
            // either way, so it is not replayed on the next load.
            if (isViewAttached()) {
                // If downloadsListener is registered, it receives the request, moves the pager and
                // may store it again as pendingRequest.
                TaskListenerHub.getInstance().dispatchUpdate(requestToDispatch);
            }

            // Clear the request once it was handled
            pendingRequest = null;
        }
    };


    /**
     * This method initializes the fragment
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    /**
     * This method creates the View for the fragment
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_downloads, container, false);
        // Registers the root view with the host's preferences under the key "FragmentDownloads".
        // onDestroyView unregisters by the same string, so the two keys must match.
        activityCallback.getPreferences().registerView(view, "FragmentDownloads");

        return view;
    }

    @Override
    public void onDestroyView() {
        activityCallback.getPreferences().unregisterView("FragmentDownloads");
        super.onDestroyView();
    }


    /**
     * This method initializes the views (toolbar, viewpager, etc.) in the fragment
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must run before setupPager, which reads the helper's tabLayout and whose page listener
        // uses its scroll behavior.
        setupToolbarHelper(view);

        setupPager(view);

        //Button listeners
        setupClickListeners(view);

        // Created here but shown as progress in onResume, then hidden or switched to an error by
        // the load callback.
        emptyState = new DownloadsStatusView(view);

        // The search button opens downloads search. getCallback reads activityCallback at click
        // time, so it sees the current host.
        searchHandler = new ToolbarSearchHandler(view) {
            @Override
            MainView getCallback() {
                return activityCallback;
            }
        };

        multiSelectHelper = new MultiSelectHelper(view, new MultiSelectHelper.MultiSelectCallback() {
            @Override
            public void onVisibilityChanged(boolean visible) {
                // Forces the tab and toolbar container back into view before its scroll behavior
                // is disabled, so it cannot stay scrolled away while selection mode is on.
                toolbarHelper.getScrollBehavior().onStateChanged(VisibilityMode.show);
                toolbarHelper.setVisible(!visible);
                // Locks swiping while tasks are selected and unlocks it when the selection toolbar
                // hides.
                pager.setSwipable(!visible);
                toolbarHelper.getScrollBehavior().setEnabled(!visible);
            }

            @Override
            public List<VideoderTask> getSelectedTasks() {
                if (isViewAttached()) {
                    // Select all uses the current page's visible tasks. Null is returned when
                    // detached or when that page's fragment does not exist, and MultiSelectHelper
                    // then changes nothing.
                    DownloadsPageFragment page = (DownloadsPageFragment) pagerAdapter.getFragmentAt(pager.getCurrentItem());

                    if (page != null) {
                        return page.getVisibleTasks();
                    }
                }

                return null;
            }
        }) {
            @Override
            public AppCompatActivity getHostActivity() {
                // Used for the selection popup menu. getActivity returns null once the fragment is
                // detached.
                return (AppCompatActivity) getActivity();
            }
        };


        applyTheme(view);
    }


    /**
     * Called after each successful load. When a request is waiting, it schedules the dispatch
     * runnable 100 ms later through the pager's view handler.
     */
    private void dispatchPendingRequest() {
        if (pendingRequest != null) {
            // Taken now: a page that applies the request on refresh clears pendingRequest, and
            // the pager must still move to that page.
            requestToDispatch = pendingRequest;
            pager.postDelayed(dispatchPendingRequest, 100);
        }
    }


    private void setupClickListeners(View view) {
        //Button listeners
        view.setOnTouchListener(new ConsumeTouchListener());
        view.findViewById(R.id.back).setOnClickListener(this);
        view.findViewById(R.id.menu_item_downloads_overflow).setOnClickListener(this);
    }


    private void setupToolbarHelper(View view) {
        // The scroll controller reports itself visible only while the fragment has both an
        // activity and a view.
        toolbarHelper = new ToolbarHelper(view) {
            @Override
            protected boolean isActive() {
                return isViewAttached();
            }
        };
    }


    /**
     * Accessors for the request waiting to be applied. Clearing it does not stop an already
     * scheduled dispatch, because that dispatch uses requestToDispatch.
     */
    public TaskRequest getPendingRequest() {
        return pendingRequest;
    }

    public void clearPendingRequest() {
        pendingRequest = null;
    }


    private void setupPager(View view) {
        pager = (NonSwipeableViewPager) view.findViewById(R.id.pager);
        EdgeGlowUtil.setEdgeGlowColor(pager);
        // Child fragment manager ties the page fragments to this fragment's lifecycle.
        pagerAdapter = new DownloadsPagerAdapter(getChildFragmentManager(), getActivity());

        pager.setAdapter(pagerAdapter);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                //Unused
            }

            @Override
            public void onPageSelected(int position) {
                // Selecting any page brings the toolbar back. The page is refreshed only if its
                // fragment has been created.
                toolbarHelper.getScrollBehavior().onStateChanged(VisibilityMode.show);

                DownloadsPageFragment fragment = (DownloadsPageFragment) pagerAdapter.getFragmentAt(position);

                if (fragment != null) {
                    fragment.refreshPage();
                }

                // Restarts the 2-second timer, so only the last selection within 2 s runs
                // hideControlsRunnable. For example, quickly flicking across three tabs leads to a
                // single run.
                handler.removeCallbacks(hideControlsRunnable);
                handler.postDelayed(hideControlsRunnable, 2000L);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    toolbarHelper.getScrollBehavior().onStateChanged(VisibilityMode.show);
                }

                //Refresh the uploader page once scrolling has settled
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    // Any failure here is ignored, including a page that is not an
                    // UploaderPageFragment or a page that is null. refresh therefore only runs
                    // when the current page is of that type.
                    int page = pager.getCurrentItem();

                    try {
                        UploaderPageFragment uploaderPageFragment = (UploaderPageFragment) pagerAdapter.getFragmentAt(page);
                        uploaderPageFragment.refresh();
                    } catch (Exception e) {
                        //Page fragment doesn't exist and doesn't matter.
                    }
                }
            }
        });

        // Tabs take their count and titles from the adapter, so this must come after setAdapter.
        toolbarHelper.tabLayout.setupWithViewPager(pager);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                navigateBack();
                break;

            case R.id.menu_item_downloads_overflow:
                // The overflow menu waits for the first completed load. It receives the current
                // page index and that page's visible tasks.
                if (taskLoader.isInitialized()) {
                    DownloadsPageFragment df = (DownloadsPageFragment) pagerAdapter.getFragmentAt(pager.getCurrentItem());

                    DownloadItemActions.getInstance().showOverflowMenu(v, getActivity(), pager.getCurrentItem(), df.getVisibleTasks());
                }
                break;

        }
    }


    /**
     * Used to navigate back through the fragment back stack
     */
    public void navigateBack() {
        // Back first leaves selection mode if it is showing. Only when the selection toolbar is
        // hidden does it pop the back stack.
        if (multiSelectHelper.dismissIfShown()) {
            return;
        }

        try {
            // Pops synchronously. Failures, such as popping after state was saved or with no
            // activity, are logged to Crashlytics instead of propagating.
            getActivity().getSupportFragmentManager().popBackStackImmediate();

        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host activity does not implement MainView.
        this.activityCallback = (MainView) context;
    }

    @Override
    public void onDetach() {
        activityCallback = null;
        super.onDetach();
    }

    @Override
    public void onResume() {
        // The loader from an earlier resume is cancelled before a new one replaces it, so every
        // resume reloads the full task list.
        if (taskLoader != null) {
            taskLoader.cancelLoad();
        }

        taskLoader = new DownloadTaskList(taskLoadCallback);
        taskLoader.startLoad();

        //Register for updates
        TaskEventDispatcher.getInstance().addListener(taskListener);
        // These three registrations are undone by the same three removals in onPause and must stay
        // paired.
        TaskListenerHub.getInstance().addListener(downloadsListener);
        DownloadSelectionManager.getInstance().addListener(multiSelectHelper);

        super.onResume();

        // Progress stays up until onLoaded hides it or onEmpty replaces it with an error.
        emptyState.showProgress();
        activityCallback.hideKeyboard();

        toolbarHelper.getScrollBehavior().onStateChanged(VisibilityMode.show);
    }

    @Override
    public void onPause() {
        if (taskLoader != null) {
            // Cancelling on pause keeps load results from arriving while the listeners are
            // unregistered.
            taskLoader.cancelLoad();
        }

        TaskEventDispatcher.getInstance().removeListener(taskListener);
        TaskListenerHub.getInstance().removeListener(downloadsListener);
        DownloadSelectionManager.getInstance().removeListener(multiSelectHelper);

        super.onPause();
    }


    /* Task Loading */
    private DownloadTaskList.DataListener taskLoadCallback = new DownloadTaskList.DataListener() {
        @Override
        public void onLoaded(List<VideoderTask> loadedTasks) {
            // Status views are hidden first, tasks are pushed to the ready pages, and only then is
            // any waiting page request scheduled.
            emptyState.hideAll();
            updatePages(loadedTasks);
            dispatchPendingRequest();
        }

        @Override
        public void onEmpty() {
            // An empty result shows the could-not-load message rather than an empty list.
            emptyState.showError(getString(R.string.could_not_load_downloads));
        }
    };

    public DownloadTaskList getTaskLoader() {
        return taskLoader;
    }


    /**
     * Maps the pager position to a page type, and each type constant equals its index. Position 2
     * gives WEB, while position 4 or a missing pager gives -1.
     */
    public int getCurrentPageType() {
        if (pager != null) {
            final int[] pages = new int[]{
                    ACTIVE,
                    FINISHED,
                    WEB,
                    ERROR
            };
            int currentPage = pager.getCurrentItem();

            return currentPage >= 0 && currentPage < pages.length ? pages[currentPage] : -1;
        }

        return -1;
    }

    public ScrollController getScrollBehavior() {
        return toolbarHelper.getScrollBehavior();
    }


    @Retention(RetentionPolicy.SOURCE)
    public @interface DownloadsPageType {
    }

    @Override
    public int count() {
        int count = 0;

        if (pager != null && pagerAdapter != null) {
            Fragment f = pagerAdapter.getFragmentAt(pager.getCurrentItem());

            if (f != null && f instanceof CountProvider) {
                count = ((CountProvider) f).count();
            }
        }

        return count;
    }


    /**
     * Finds the toolbar and tabs. Its scroll controller moves the shared tab and toolbar container
     * by actionBarSize pixels, the height of one toolbar row.
     */
    private abstract static class ToolbarHelper {

        private int actionBarSize;
        private int tabLayoutHeight;

        private Toolbar toolbar;
        private ScrollController scrollBehavior;
        private TabLayout tabLayout;

        ToolbarHelper(View parent) {
            //Dimensions
            actionBarSize = ATHUtil.resolveDimension(parent.getContext(),
                    R.attr.actionBarSize);
            tabLayoutHeight = (int) parent.getResources().getDimension(R.dimen.tab_layout_height);

            toolbar = (Toolbar) parent.findViewById(R.id.toolbar);
            tabLayout = (TabLayout) parent.findViewById(R.id.tabs);

            scrollBehavior = new ViewScrollController(parent.findViewById(R.id.tab_and_toolbar_house)) {
                @Override
                public boolean isVisible() {
                    return isActive();
                }

                @Override
                public int getHideHeight() {
                    return actionBarSize;
                }
            };
        }

        protected abstract boolean isActive();

        public ScrollController getScrollBehavior() {
            return scrollBehavior;
        }

        /**
         * Hides or shows only the toolbar; the tabs stay as they are.
         */
        public void setVisible(boolean show) {
            toolbar.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    private abstract static class ToolbarSearchHandler implements View.OnClickListener {

        private ImageView searchButton;

        public ToolbarSearchHandler(View base) {
            // The search button is wired once, with this handler as the click listener.
            searchButton = (ImageView) base.findViewById(R.id.menu_item_search);

            searchButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();

            if (id == R.id.menu_item_search) {
                getCallback().openDownloadsSearch(null);
            }
        }

        abstract MainView getCallback();
    }

    /**
     * Drives the selection toolbar from DownloadSelectionManager. Each refresh or selection change
     * recounts the selected tasks, showing the toolbar when at least one is selected and hiding it
     * at zero. Back clears the selection, overflow opens the manager's popup, and select all
     * replaces the selection with the current page's visible tasks.
     */
    private abstract static class MultiSelectHelper implements View.OnClickListener, DownloadSelectionManager.SelectionListener {
        private View multiselectToolbar;
        private View overflowButton;
        private View backButton;
        private TextView countText;
        private View selectAllButton;
        private View selectAllHouse;
        private MultiSelectCallback callback;

        public MultiSelectHelper(View container, @NonNull MultiSelectCallback callback) {
            multiselectToolbar = container.findViewById(R.id.multiselect_toolbar);
            overflowButton = container.findViewById(R.id.multiselect_overflow);
            backButton = container.findViewById(R.id.multiselect_back);
            countText = (TextView) container.findViewById(R.id.multiselect_count);
            selectAllButton = container.findViewById(R.id.select_all);
            selectAllHouse = container.findViewById(R.id.select_all_house);
            // The select-all bar stays hidden until a selection exists.
            selectAllHouse.setVisibility(View.GONE);
            selectAllHouse.setOnTouchListener(new ConsumeTouchListener());

            overflowButton.setOnClickListener(this);
            backButton.setOnClickListener(this);
            selectAllButton.setOnClickListener(this);

            this.callback = callback;
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();

            if (id == R.id.multiselect_back) {
                dismissIfShown();

            } else if (id == R.id.multiselect_overflow) {
                DownloadSelectionManager.getInstance().showPopupMenu(overflowButton, getHostActivity());

            } else if (id == R.id.select_all) {
                List<VideoderTask> selectableTasks = callback.getSelectedTasks();

                if (selectableTasks != null) {
                    DownloadSelectionManager.getInstance().setSelectedTasks(selectableTasks);
                }
            }
        }

        /**
         * Clears the selection only while the toolbar is visible, returning true so navigateBack
         * stops there. The toolbar is not hidden here; refreshCount hides it when it next sees
         * zero selected.
         */
        public boolean dismissIfShown() {
            if (multiselectToolbar.getVisibility() == View.VISIBLE) {
                DownloadSelectionManager.getInstance().clearSelection(false);

                return true;
            }

            return false;
        }


        @Override
        public String getTaskKey() {
            // Key that identifies this listener to the selection manager.
            return "Downloads Fragment Multi Select Helper";
        }

        @Override
        public void onRefresh() {
            refreshCount();
        }

        @Override
        public void onSelectionChanged(VideoderTask[] task, boolean[] state) {
            refreshCount();
        }


        /**
         * Toggles the selection toolbar and the select-all bar together, then tells the fragment
         * so it can swap toolbars and lock paging.
         */
        public void setToolbarVisible(boolean show) {
            if (show) {
                multiselectToolbar.setVisibility(View.VISIBLE);
                selectAllHouse.setVisibility(View.VISIBLE);
            } else {
                multiselectToolbar.setVisibility(View.GONE);
                selectAllHouse.setVisibility(View.GONE);
            }

            callback.onVisibilityChanged(show);
        }

        /**
         * Visibility changes only on a transition. Going from 0 to 2 selected shows the toolbar
         * once and sets the items_selected text with "2".
         */
        public void refreshCount() {
            List<VideoderTask> selected = DownloadSelectionManager.getInstance().getSelectedTasks();

            if (selected.size() > 0) {

                if (multiselectToolbar.getVisibility() == View.GONE) {
                    setToolbarVisible(true);
                }

            } else if (multiselectToolbar.getVisibility() == View.VISIBLE) {

                setToolbarVisible(false);
            }

            // Exactly 1 selected uses the singular item_selected string; 0 or more than 1 uses
            // items_selected.
            countText.setText(countText.getResources().getString(selected.size() == 1 ? R.string.item_selected : R.string.items_selected, Integer.toString(selected.size())));
        }

        public abstract AppCompatActivity getHostActivity();


        /**
         * getSelectedTasks supplies the tasks for select all and may return null.
         */
        public interface MultiSelectCallback {
            void onVisibilityChanged(boolean visible);

            List<VideoderTask> getSelectedTasks();
        }

    }

    /*
     * Handles page requests dispatched through the listener hub
     */
    private TaskListenerHub.TaskListener downloadsListener = new TaskListenerHub.TaskListener() {
        @Override
        public void onUpdate(TaskRequest request) {
            // Null requests and requests for page -99 are ignored.
            if (request == null || request.getPage() == -99) {
                return;
            }

            // Moves to the requested page if it is not current. When the page is already current,
            // a request with both toTop and highlight has toTop cleared, so only the highlight is
            // applied.
            if (pager.getCurrentItem() != request.getPage()) {
                pager.setCurrentItem(request.getPage(), request.isAnimated());
            } else if (request.isToTop() && request.isHighlight()) {
                request.setToTop(false);
            }

            // The page applies the request only after the first load and only if its fragment
            // exists. Otherwise, or if restoreState returns false, the request becomes
            // pendingRequest and is replayed after the next load.
            if (taskLoader.isInitialized() && pagerAdapter.getFragmentAt(request.getPage()) != null) {
                DownloadsPageFragment pageFragment = (DownloadsPageFragment) pagerAdapter.getFragmentAt(request.getPage());

                if (!pageFragment.restoreState(request)) {
                    pendingRequest = request;
                }
            } else {
                pendingRequest = request;
            }

        }

        @Override
        public String getId() {
            return "FragmentDownloads";
        }
    };


    private TaskListener taskListener = new TaskListener() {
        @Override
        public void onTasksAdded(VideoderTask... task) {
            // Task events are forwarded to the loader only after it has initialized; events before
            // that are dropped.
            if (taskLoader.isInitialized()) {
                taskLoader.removeTasks(task);
            }
        }

        @Override
        public void onTasksChanged(VideoderTask newTask, VideoderTask oldTask) {
            // A changed task is handled as its new version added, then its old version removed, in
            // that order.
            this.onTasksAdded(newTask);
            this.onTasksRemoved(oldTask);
        }

        @Override
        public void onTasksRemoved(VideoderTask... task) {
            if (taskLoader.isInitialized()) {
                taskLoader.updateTasks(task);
            }
        }

        @Override
        public void onProgress(int id) {
            //Unused
        }

        @Override
        public void onStarted() {
            //Unused
        }

        @Override
        public void onFinished() {
            //Unused
        }

        @Override
        public String getId() {
            return "FragmentDownloads";
        }
    };


    private void updatePages(@Nullable List<VideoderTask> tasks) {
        // Copies the tasks into a new ArrayList, and every ready page receives that same copy. A
        // null input passes null to each page.
        ArrayList<VideoderTask> taskList = null;

        if (tasks != null) {
            taskList = new ArrayList<>();

            for (VideoderTask task : tasks) {
                taskList.add(task);
            }
        }

        //Update all active pages
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            DownloadsPageFragment page = (DownloadsPageFragment) pagerAdapter.getFragmentAt(i);

            // Pages not yet created or whose view is not ready are skipped and get no tasks from
            // this call.
            if (page != null && page.isViewReady()) {
                page.refreshTasks(taskList);
            }
        }
    }

    /**
     * Used to verify that the fragment is attached to an
     * activity and that the view was created
     */
    private boolean isViewAttached() {
        return getActivity() != null && getView() != null;
    }


    /**
     * Used to apply the dynamic themes to the view elements
     */
    private void applyTheme(View view) {
        // The background is the theme's primary color and the foreground text color is chosen from
        // its lightness, giving dark text on a light background and light text on a dark one.
        int colorPrimary = ThemeStore.accentColor(getActivity());
        int colorBackground = ThemeStore.primaryColor(getActivity());
        boolean isDark = !ColorUtil.isColorLight(colorBackground);

        ColorUtil.isColorLight(colorPrimary);
        int foregroundColor = MaterialValueHelper.getPrimaryTextColor(getActivity(), !isDark);

        //General
        view.findViewById(R.id.toolbar).setBackgroundColor(colorBackground);
        view.findViewById(R.id.multiselect_toolbar).setBackgroundColor(colorBackground);
        view.findViewById(R.id.select_all_house).setBackgroundColor(colorBackground);

        int[] backgroundButtons = new int[]{
                R.id.back,
                R.id.menu_item_search,
                R.id.menu_item_downloads_overflow,
                R.id.multiselect_back,
                R.id.multiselect_overflow
        };

        // Each icon button gets a selectable ripple background that matches the dark or light
        // background, plus the foreground tint.
        for (int id : backgroundButtons) {
            ImageView imageView = (ImageView) view.findViewById(id);

            VideoderUtils.setBackgroundCompat(
                    imageView,
                    MaterialValueHelper.getSelectableBackground(getActivity(), isDark, true)
            );

            TintHelper.setTint(imageView, foregroundColor);
        }

        ((TextView) view.findViewById(R.id.title_text_view)).setTextColor(foregroundColor);
        ((TextView) view.findViewById(R.id.multiselect_count)).setTextColor(foregroundColor);
        ((TextView) view.findViewById(R.id.select_all)).setTextColor(foregroundColor);

        // The select-all bar uses the background color with its brightness scaled by 0.85, a
        // slightly darker shade.
        VideoderUtils.setBackgroundCompat(
                view.findViewById(R.id.select_all),
                new ColorDrawable(ColorUtil.shiftColor(colorBackground, 0.85f))
        );

        //Tabs layout
        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tabs);

        tabLayout.setBackgroundColor(colorBackground);
        // Unselected tabs use the foreground at 75% alpha; the selected tab uses it at full
        // strength.
        tabLayout.setTabTextColors(ColorUtil.adjustAlpha(foregroundColor, 0.75f), foregroundColor);
        tabLayout.setSelectedTabIndicatorColor(foregroundColor);
        ATH.setTabColorsAuto(getActivity(), tabLayout, colorBackground);
    }


    /**
     * Each page type value equals its position in the pager, as listed in getCurrentPageType.
     */
    private static final int ACTIVE = 0;
    private static final int FINISHED = 1;
    private static final int WEB = 2;
    private static final int ERROR = 3;

    /**
     * Runs hideControlsRunnable on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private Runnable hideControlsRunnable = new Runnable() {
        @Override
        public void run() {
            // Checked because the fragment may have detached during the 2-second delay.
            if (activityCallback != null) {
                activityCallback.trackMainScreen();
            }
        }
    };
}
