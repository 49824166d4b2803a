/*
 * Runs one page of the downloads list: a RecyclerView fed by a TaskListAdapter (the item model)
 * wrapped in a DownloadsAdapter (the RecyclerView adapter), with ad slots mixed among the tasks.
 * Scroll events go to a FeedAdPlacer, and ads requested through setAdAt come back asynchronously
 * in onResult, which fills only slots whose item type is 2. Taps, long presses and scroll requests
 * are routed to the shared DownloadSelectionManager and DownloadItemActions singletons. The
 * selection listener is registered in onResume and removed in onPause, and release tears down the
 * ad placer, the ad scheduler and the scroll listeners.
 */
package com.welrabex.videoderbeta.fragments.downloads;

import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.kabouzeid.appthemehelper.util.EdgeGlowUtil;
import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.ads.utils.AdRequestScheduler;
import com.welrabex.videoderbeta.base.MainView;
import com.welrabex.videoderbeta.taskmanager.model.VideoderTask;
import com.welrabex.videoderbeta.utils.CountProvider;
import com.welrabex.videoderbeta.utils.VideoderUtils;
import com.norderia.ads.AdShowHelper;
import com.norderia.ads.feed.FeedAdPlacer;
import com.norderia.ads.feed.holder.FeedViewHolder;
import com.norderia.ads.fetch.core.model.AdResponse;
import com.norderia.ads.fetch.core.model.ad.BaseAd;
import com.norderia.ads.fetch.core.model.ad.banner.BannerAd;
import minelio.norderia.com.internal.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class DownloadsPage
        implements FeedViewHolder.FeedViewHolderHost,
        AdRequestScheduler.ResultListener, DownloadsAdapter.TaskActionListener, CountProvider {

    private Handler mainHandler;
    private int pageIndex;
    private RecyclerView recyclerView;
    private DownloadsAdapter downloadsAdapter;
    private TaskListAdapter pagedAdapter;
    private GridLayoutManager layoutManager;
    private TextView errorTextView;
    private FeedAdPlacer feedAdPlacer;
    private AdRequestScheduler adsHelper;
    private AdResponse adConfig;


    abstract boolean isActive();
    abstract AppCompatActivity getActivity();
    public abstract void loadMore();

    private boolean compact = false;
    /**
     * Minimum width of the most recently inserted ad; count() uses it to size sibling views.
     */
    private int lastAdType;

    public DownloadsPage(View container, AdResponse adConfig, int pageIndex, boolean compact) {
        this.pageIndex = pageIndex;
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.adConfig = adConfig;
        this.compact = compact;
        recyclerView = container.findViewById(R.id.recycler_view);
        EdgeGlowUtil.setEdgeGlowColor(recyclerView);
        // These overrides read layoutManager and downloadsAdapter when they are called, not when
        // they are created, so they only work after both fields are assigned further down.
        pagedAdapter = new TaskListAdapter(adConfig) {
            @Override
            public int getFirstVisiblePosition() {
                return layoutManager.findFirstVisibleItemPosition();
            }

            @Override
            public int getAdCount() {
                // Reports the last visible item position as the ad count.
                return layoutManager.findLastVisibleItemPosition();
            }

            @Override
            public View getViewAt(int position) {
                return layoutManager.findViewByPosition(position);
            }

            @Override
            public int getScrollState() {
                return recyclerView.getScrollState();
            }

            @Override
            public String getTaskKey() {
                return "DownloadsFragmentPage:" + pageIndex;
            }

            @Override
            public boolean isActive() {
                return DownloadsPage.this.isActive();
            }

            @Override
            public GridLayoutManager getLayoutManager() {
                return layoutManager;
            }

            @Override
            public RecyclerView.Adapter getRecyclerAdapter() {
                return downloadsAdapter;
            }

            @Override
            protected void insertAd(int position, BaseAd ad) {
                ViewGroup parent = (ViewGroup) recyclerView.getParent();
                // Stores the width before the ad is placed, so count() sees the new ad type.
                lastAdType = ad.getInfo().getMinWidth();
                AdShowHelper.placeInConstraintLayout(ad.getInfo().getMinWidth(),
                        new FeedViewHolder(
                        LayoutInflater.from(recyclerView.getContext()).inflate(R.layout.layout_ad, parent, false), DownloadsPage.this),
                        (BannerAd) ad, recyclerView);
                // The main-screen tracking is posted 10 ms later instead of running inside the
                // insert callback.
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null && getActivity() instanceof MainView) {
                            ((MainView) getActivity()).trackMainScreen();
                        }
                    }
                }, 10L);

            }
        };

        downloadsAdapter = new DownloadsAdapter(container.getContext(), pagedAdapter, this, this);
        recyclerView.setAdapter(downloadsAdapter);
        layoutManager = new GridLayoutManager(container.getContext(), 1);
        recyclerView.setLayoutManager(layoutManager);

        // Adds a spacer item at the top whose size is the action bar height plus the _6dp
        // dimension; in compact mode the action bar part is 0, so only the dimension is used.
        pagedAdapter.insertTopItem((compact ? 0 : VideoderUtils.getActionBarHeight(container.getContext()))
                + (int) container.getResources().getDimension(R.dimen._6dp));

        errorTextView = container.findViewById(R.id.error_text_view);

        // getViewType reads compact, so compact must be assigned before this line.
        feedAdPlacer = new FeedAdPlacer(pagedAdapter, VideoderUtils.getAdModel(getViewType()));
        // isAdsEnabled is abstract and is called from this constructor, so a subclass
        // implementation runs before the subclass's own fields are initialized.
        feedAdPlacer.setActive(isAdsEnabled());
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        // With change animations off, item updates such as progress changes rebind in place
        // instead of cross-fading.
        itemAnimator.setSupportsChangeAnimations(false);
        recyclerView.setItemAnimator(itemAnimator);
        recyclerView.addOnScrollListener(scrollListener);
        hideError();
    }

    private boolean loadMorePending = false;

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            feedAdPlacer.onScrolled(dy);
        }
    };

    @Override
    public int getViewType() {
        // The value depends only on compact and picks the ad model for this page.
        return compact ? -1 : 15;
    }

    public void release(){
        pagedAdapter.releaseAds();
        recyclerView.clearOnScrollListeners();
        if (feedAdPlacer != null) {
            feedAdPlacer.release();
        }
        if (adsHelper != null) {
            adsHelper.release();
        }
    }

    public void hideError() {
        errorTextView.setVisibility(View.GONE);
    }

    public void showError(String error) {
        errorTextView.setText(error);
        errorTextView.setVisibility(View.VISIBLE);
    }

    public void setTasks(List<VideoderTask> tasks) {
        pagedAdapter.setTasks(tasks);
    }

    @Override
    public void onTaskClick(VideoderTask item) {
        if (!isActive()) {
            return;
        }
        // Once any task is selected, a tap adds or removes that task from the selection instead of
        // opening the options.
        if (DownloadSelectionManager.getInstance().getSelectedTasks().size() > 0) {
            DownloadSelectionManager.getInstance().toggleSelection(item);
            return;
        }
        DownloadItemActions.getInstance().showOptions(getActivity(), item, !compact);

    }

    @Override
    public int count() {
        return VideoderUtils.getSiblingHeight(lastAdType, recyclerView);
    }

    @Override
    public void onTaskLongClick(VideoderTask item) {
        // In compact mode a long press opens the options; otherwise it toggles selection, which
        // then makes later taps toggle too.
        if (compact) {
            DownloadItemActions.getInstance().showOptions(getActivity(), item, !compact);
        } else {
            DownloadSelectionManager.getInstance().toggleSelection(item);
        }
    }

    @Override
    public void setAdAt(int position, BaseAd ad) {
        // Only one scheduler exists at a time; the previous request is released before a new one
        // starts for this position.
        if (adsHelper != null) {
            adsHelper.release();
        }
        adsHelper = new AdRequestScheduler();
        adsHelper.load(adConfig, this, position);
    }

    @Override
    public void setTextAt(int position, String text) {
        VideoderUtils.showAppNotFoundMessage(text);
    }

    @Override
    public void onAdRemoved(int position) {
        if (getActivity() instanceof MainView) {
            ((MainView) getActivity()).clearSelection();
        }

    }

    @Override
    public void onResult(int position, BaseAd ad) {
        // The list may have shrunk or changed while the ad was loading, so the position is
        // bounds-checked and the slot's type is checked again.
        if (position < pagedAdapter.getItemCount()) {
            TaskListItem item = pagedAdapter.getItem(position);
            // only a slot of type 2 takes the loaded ad
            if (item != null && item.type == 2) {
                pagedAdapter.setItem(position, new TaskListItem(ad));
            }
        }
    }


    public void addTasks(VideoderTask... tasks) {
        pagedAdapter.updateTasks(tasks);
    }

    public void removeTasks(VideoderTask... tasks) {
        pagedAdapter.removeTasks(tasks);
        checkLoadMore();
    }

    public void replaceTask(VideoderTask previous, VideoderTask newTask) {
        pagedAdapter.replaceTask(previous, newTask);
    }

    public boolean handleScrollRequest(TaskRequest requeest) {
        // Requests for another page are rejected so that each page can be asked in turn.
        if (pageIndex != requeest.getPage()) {
            return false;
        }
        // A top-scroll request wins over any task key in the same request.
        if (requeest.isToTop()) {
            if (requeest.isAnimated()) {
                layoutManager.smoothScrollToPosition(recyclerView, null, 0);
            } else {
                layoutManager.scrollToPosition(0);
            }
            return true;
        }

        if (AppUtils.StringUtils.isBlankOrInvalid(requeest.getTaskKey())) {
            return false;
        }
        Map.Entry<Integer, VideoderTask> entry = pagedAdapter.findTaskEntry(requeest.getTaskKey());
        if (entry == null) {
            return false;
        }
        int movePosition = entry.getKey();
        VideoderTask toPlay = entry.getValue();
        // The position from the adapter's lookup is checked against downloadsAdapter's count
        // before scrolling.
        if (movePosition < 0 || movePosition >= downloadsAdapter.getItemCount() || toPlay == null) {
            return false;
        }

        if (requeest.isAnimated()) {
            layoutManager.smoothScrollToPosition(recyclerView, null, movePosition);
        } else {
            layoutManager.scrollToPosition(movePosition);
        }

        if (requeest.isAutoPlay()) {
            DownloadItemActions.getInstance().showOptions(getActivity(), toPlay, !compact);
        }

        return true;
    }

    public void onResume() {
        // Content stays hidden after resume until refresh makes it visible again.
        setContentVisible(false);
        DownloadSelectionManager.getInstance().addListener(pagedAdapter);
        if (adsHelper != null) {
            // A pending ad scheduler retries its load 1.5 seconds after resume.
            adsHelper.postLoad(getActivity(), 1500L);
        }
    }

    public void onPause() {
        DownloadSelectionManager.getInstance().removeListener(pagedAdapter);
    }

    public void setContentVisible(boolean visible) {
        recyclerView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void refresh() {
        // Items are rebuilt and fully rebound before the ad placer re-checks the scroll position
        // against the new layout.
        pagedAdapter.resetItems();
        pagedAdapter.reloadTasks();
        downloadsAdapter.notifyDataSetChanged();
        setContentVisible(true);
        feedAdPlacer.checkScroll();
    }

    public List<VideoderTask> getQueuedTasks() {
        List<VideoderTask> queuedTasks = new ArrayList<>();
        for (TaskListItem temp : pagedAdapter.getItems()) {
            // Only type 0 items are collected, each wrapped in a new VideoderTask built from the
            // item's task.
            if (temp.type == 0) {
                queuedTasks.add(new VideoderTask(temp.task));
            }
        }
        return queuedTasks;
    }

    // asks for more items while the listed ones don't fill the screen
    private void checkLoadMore() {
        // Estimates the list height as the second child's measured height times the item count;
        // for example, 200 px × 5 items = 1000 px, which is under a 1920 px screen, so loadMore is
        // called.
        int itemCount = pagedAdapter.getItemCount();
        // With fewer than two laid-out children nothing is estimated and the pending flag keeps
        // its value.
        if (layoutManager.getChildCount() >= 2) {
            if(layoutManager.getChildAt(1)==null){
                return;
            }
            if (layoutManager.getChildAt(1).getMeasuredHeight() * itemCount < AppUtils.getScreenHeight(getActivity())) {
                // loadMorePending stops repeated loadMore calls until a later check finds the
                // content fills the screen and clears the flag.
                if (!loadMorePending) {
                    loadMore();
                }
                loadMorePending = true;
            } else {
                loadMorePending = false;
            }
        }
    }

    @Override
    public int getAdPositionAt(int position) {
        // Without an ad config the spacing is 3; with minDelay ≤ 0 it is always maxDelay;
        // otherwise, for example with min 2 and max 6, it is 2 when the position is just before an
        // ad and 6 elsewhere.
        if (adConfig == null) {
            return 3;
        }
        if (adConfig.getMinDelay() <= 0) {
            return adConfig.getMaxDelay();
        }

        if (pagedAdapter.isBeforeAd(position)) {
            return adConfig.getMinDelay();
        }
        return adConfig.getMaxDelay();
    }

    abstract boolean isAdsEnabled();

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public TaskListAdapter getAdapter() {
        return pagedAdapter;
    }

    public void resumeAds() {
        // Activates the ad placer regardless of what isAdsEnabled returned at construction.
        feedAdPlacer.setActive(true);
    }

    @Override
    public int getContainerId() {
        return R.id.ad_container;
    }
}
