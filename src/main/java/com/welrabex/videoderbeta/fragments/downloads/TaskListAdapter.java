/*
 * Keeps the row model behind a downloads RecyclerView: an ordered list of TaskListItem rows mixing
 * a header, task rows and ad rows, plus the ids of selected tasks. Subclasses supply the
 * RecyclerView adapter and layout manager, and each mutation here issues the matching notify call
 * on that adapter, so the list and the adapter must change together. Ads arrive through fillAd and
 * are either inserted as rows or handed to the subclass's insertAd. Ad rows are also remembered in
 * pendingItems so setTasks can put them back after rebuilding the task rows.
 * DownloadSelectionManager callbacks update the selected ids and redraw affected rows.
 */
package com.welrabex.videoderbeta.fragments.downloads;

import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;

import com.welrabex.videoderbeta.taskmanager.model.VideoderTask;
import com.welrabex.videoderbeta.utils.VideoderUtils;
import com.norderia.ads.fetch.core.model.AdResponse;
import com.norderia.ads.fetch.core.model.ad.BaseAd;
import com.norderia.ads.feed.FeedAdPlacer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * Methods that must be overridden:
 * <li>{@link #isActive()} </li>
 * <li>{@link #getLayoutManager()} </li>
 * <li>{@link #getRecyclerAdapter()}</li>
 * <li>{@link #insertAd(int, BaseAd)}</li>
 * </p>
 */
public abstract class TaskListAdapter implements FeedAdPlacer.FeedHost, DownloadSelectionManager.SelectionListener {
    /**
     * These match the type values TaskListItem sets: 1 for header and 2 for ad. Task rows are
     * tested with the literal 0 throughout.
     */
    private final int viewTypeHeader = 1;
    private final int viewTypeAd = 2;
    private final int viewTypeOther = 3;
    private AdResponse config;
    /**
     * Stays -1 until an ad row is placed. resetItems sets it back to -1, and it is reported to the
     * feed host through getAdPosition.
     */
    private int adPosition = -1;
    private ArrayList<TaskListItem> items = new ArrayList<>();
    /**
     * Ids of the tasks currently selected, checked by containsTask. reloadTasks rebuilds it from
     * DownloadSelectionManager, and onSelectionChanged keeps it current.
     */
    private ArrayList<String> taskIds = new ArrayList<>();
    private BaseAd nativeAd;
    /**
     * Ad rows keyed by the index they were inserted at. Unlike items, this is not cleared by
     * resetItems, so ads survive a full setTasks rebuild.
     */
    private SparseArray<TaskListItem> pendingItems = new SparseArray();

    public TaskListAdapter(AdResponse config) {
        this.config = config;
        // Loads the current selection before any row is bound, so containsTask is correct from the
        // first draw.
        reloadTasks();
    }

    public void reloadTasks() {
        taskIds.clear();
        if (DownloadSelectionManager.getInstance().getSelectedTasks().size() > 0) {
            for (VideoderTask task : DownloadSelectionManager.getInstance().getSelectedTasks()) {
                taskIds.add(task.getVideoderTaskId());
            }
        }
    }

    public abstract boolean isActive();

    public abstract int getScrollState();

    @Override
    public void onRefresh() {
        // An inactive list skips the reload and redraw.
        if (isActive()) {
            reloadTasks();
            getRecyclerAdapter().notifyDataSetChanged();
        }
    }

    public abstract GridLayoutManager getLayoutManager();

    public abstract RecyclerView.Adapter getRecyclerAdapter();

    @Override
    public void onSelectionChanged(@NonNull VideoderTask[] changedTasks, boolean[] selection) {
        // selection is read in parallel with changedTasks, with one flag per task. A deselect
        // removes the matching id and redraws that task's row if it is in the list. A select adds
        // the id only if absent, so ids never duplicate, then redraws the row.
        if (changedTasks == null) return;

        for (int i = 0; i < changedTasks.length; i++) {
            VideoderTask changed = changedTasks[i];
            if (!selection[i]) {
                for (int a = 0; a < taskIds.size(); a++) {
                    if (taskIds.get(a).equals(changed.getVideoderTaskId())) {
                        // remove(a) returns the removed id, which is then looked up to find the
                        // row's index in items.
                        Map.Entry<Integer, VideoderTask> result = findTaskEntry(taskIds.remove(a));
                        if (result != null) {
                            getRecyclerAdapter().notifyItemChanged(result.getKey());
                        }
                        break;
                    }
                }
            } else {
                boolean containsId = false;
                for (int a = 0; a < taskIds.size(); a++) {
                    if (taskIds.get(a).equals(changed.getVideoderTaskId())) {
                        containsId = true;
                        break;
                    }
                }
                if (!containsId)
                    taskIds.add(changed.getVideoderTaskId());

                Map.Entry<Integer, VideoderTask> result = findTaskEntry(changed.getVideoderTaskId());
                if (result != null) {
                    getRecyclerAdapter().notifyItemChanged(result.getKey());
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public TaskListItem getItem(int position) {
        // An out-of-range position yields null instead of throwing.
        if (position >= items.size() || position < 0) {
            return null;
        }

        return items.get(position);
    }

    private int insertAdSafely(GridLayoutManager layoutManager, RecyclerView.Adapter adapter, BaseAd object, int placement) {
        // Snapshot of the rows, so an exception partway through insertAdAt (such as an index past
        // the end) restores the list and yields -1.
        ArrayList<TaskListItem> original = new ArrayList<>();
        original.addAll(items);
        try {
            return insertAdAt(layoutManager, adapter, object, placement);
        } catch (Exception e) {
            e.printStackTrace();
            items.clear();
            items.addAll(original);
            original.clear();
            return -1;
        }
    }

    @Override
    public boolean isFull() {
        // Becomes full only once an ad has been handed to insertAd; ad rows placed by insertAdAt
        // do not set nativeAd.
        return nativeAd != null;
    }

    public void insertTopItem(int position1) {
        // Any existing header is removed first, so repeated calls replace the header instead of
        // stacking them. Passing -99 only removes it.
        removeItemOfType(viewTypeHeader);

        if (position1 != -99) {
            items.add(0, new TaskListItem(position1));
            getRecyclerAdapter().notifyItemInserted(0);
        }
    }

    private int insertAdAt(GridLayoutManager layoutManager, RecyclerView.Adapter adapter, BaseAd object, int placement) {
        if (placement == 1) {
            // after the leading header items, shifted by the configured offset
            int itemsInList = 0;
            for (int a = 0; a < items.size(); a++) {
                if (items.get(a).type == viewTypeHeader) {
                    itemsInList++;
                } else if (items.get(a).type == 0)
                    break;
            }

            // For example, with one leading header and a configured value of 2, the ad goes to
            // index 3. An index past the end throws, which insertAdSafely catches.
            int position = itemsInList + config.getMaxRetryCount();
            items.add(position, new TaskListItem(object));
            // isClickable decides between an item-level insert notification and a full refresh of
            // the adapter.
            if (config.isClickable()) {
                adapter.notifyItemInserted(position);
            } else {
                adapter.notifyDataSetChanged();
            }
            pendingItems.put(position, items.get(position));
            return position;
        } else if (placement == 2) {
            // next to the layout manager's reported position, clamped to the list
            int target = layoutManager.findLastVisibleItemPosition() + 1;
            // Clamped to the last existing row. With 10 rows and row 9 last visible, the target 10
            // becomes 9, so the ad lands before the final row. With an empty list it goes to index
            // 0.
            if (target >= getItemCount()) {
                target = getItemCount() - 1;
            }

            int position = Math.max(0, Math.min(getItemCount() - 1, target));
            items.add(position, new TaskListItem(object));
            if (config.isClickable()) {
                adapter.notifyItemInserted(position);
            } else {
                adapter.notifyDataSetChanged();
            }
            pendingItems.put(position, items.get(position));
            return position;
        }
        // Any other placement inserts nothing and returns -1, so fillAd leaves adPosition
        // unchanged.
        return -1;
    }

    public boolean containsTask(VideoderTask task) {
        return taskIds.contains(task.getVideoderTaskId());
    }

    /**
     * Removes only the first row of the given type and notifies its index.
     */
    private void removeItemOfType(int adapterViewTypeHeader) {
        Iterator<TaskListItem> iterator = items.iterator();
        int position = 0;
        while (iterator.hasNext()) {
            TaskListItem item = iterator.next();
            if (item.type == adapterViewTypeHeader) {
                iterator.remove();
                getRecyclerAdapter().notifyItemRemoved(position);
                break;
            }
            position++;
        }
    }

    public int getItemType(int position) {
        return items.get(position).type;
    }

    public int indexOfTask(VideoderTask task) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).type == 0)
                if (items.get(i).task.isSameTask(task)) {
                    return i;
                }
        }
        // -99 is the not-found value that replaceTask checks for. Only task rows are compared,
        // through isSameTask.
        return -99;
    }

    public int getTaskCount() {
        int count = 0;
        for (int a = 0; a < items.size(); a++) {
            if (items.get(a).type == 0)
                count++;
        }
        return count;
    }

    @Override
    public void fillAd(int placement, BaseAd object) {
        if (isActive()) {
            // An ad whose info has slot id 3, min height 1 and a min width other than 1 goes to
            // the subclass's insertAd with its min width, and becomes nativeAd. Every other ad is
            // inserted as a list row by placement.
            if (object.getInfo().getSlotId() == 3 && object.getInfo().getMinWidth() != 1 && object.getInfo().getMinHeight() == 1) {
                insertAd(object.getInfo().getMinWidth(), object);
                nativeAd = object;
            } else {
                int position = insertAdSafely(getLayoutManager(), getRecyclerAdapter(), object, placement);
                // A negative result means nothing was inserted, so the previous ad position is
                // kept.
                if (position >= 0) {
                    adPosition = position;
                }
            }
        }
    }

    public boolean isEmpty() {
        // Counts task rows only, so a list holding just a header and ads counts as empty.
        return getTaskCount() <= 0;
    }

    @Override
    public boolean isFeedEmpty() {
        return getTaskCount() <= 0;
    }

    @Override
    public int getAdPosition() {
        return adPosition;
    }

    public void resetItems() {
        // A header at index 0 is carried across the clear with its position value. A header
        // anywhere else, and all ad rows, are dropped until setTasks reinserts pending ads.
        int dateHeaderPosition = -99;
        if (items.size() > 0) {
            if (items.get(0).type == viewTypeHeader) {
                dateHeaderPosition = items.get(0).position;
            }
        }
        items.clear();
        if (dateHeaderPosition != -99) {
            items.add(0, new TaskListItem(dateHeaderPosition));
        }
        adPosition = -1;
    }

    public ArrayList<TaskListItem> getItems() {
        return items;
    }

    public void setTasks(List<VideoderTask> tasks) {
        resetItems();

        if (tasks != null) {
            for (VideoderTask task : tasks) {
                items.add(new TaskListItem(task));
            }

            // SparseArray iterates keys in ascending order, so each ad is inserted at its
            // remembered index after the earlier ones. A key equal to the row count appends. A
            // larger key is removed from pendingItems for good; with three rows, an ad at 5 is
            // dropped and one at 3 is appended.
            if (pendingItems.size() > 0) {
                List<Integer> removablePositions = new ArrayList<>();
                for (int a = 0; a < pendingItems.size(); a++) {

                    int position = pendingItems.keyAt(a);
                    TaskListItem pendingItem = pendingItems.get(position);
                    if (position > items.size()) {
                        removablePositions.add(position);
                    } else {
                        items.add(position, pendingItem);
                        adPosition = position;
                    }
                }

                for (int removablePosition : removablePositions) {
                    pendingItems.remove(removablePosition);
                }
            }
        }

        // One full refresh covers the reset, the task rows and the reinserted ads.
        getRecyclerAdapter().notifyDataSetChanged();
    }

    public void updateTasks(VideoderTask... tasks) {
        if (tasks == null) return;

        for (VideoderTask t : tasks) {
            // 3 means no row had this task, 1 means it was updated in place, and 2 means its row
            // was removed because its major-change timestamp moved.
            int changeType = 3;
            for (int a = 0; a < items.size(); a++) {
                TaskListItem item = items.get(a);
                if (item.type == 0)
                    if (item.task.isSameTask(t)) {
                        // With an unchanged timestamp the task keeps its slot. With a changed one
                        // it is removed and reinserted below, so rows stay ordered newest first.
                        if (item.task.getMajorChangeTimeStamp() == t.getMajorChangeTimeStamp()) {
                            item.task = t;
                            getRecyclerAdapter().notifyItemChanged(a);
                            changeType = 1; //update
                        } else { //remove and re-add
                            changeType = 2; //replace
                            items.remove(a);
                            getRecyclerAdapter().notifyItemRemoved(a);
                        }
                        break;
                    }
            }

            if (changeType == 3 || changeType == 2) {
                boolean result = false;
                // Inserted before the first task row whose timestamp is not newer. With task rows
                // at 9, 5 and 2, a task at 6 goes before 5. If no such row exists, the task is
                // appended at the end.
                for (int a = 0; a < items.size(); a++) {
                    TaskListItem item = items.get(a);
                    if (item.type == 0)
                        if (item.task.getMajorChangeTimeStamp() <= t.getMajorChangeTimeStamp()) {
                            items.add(a, new TaskListItem(t));
                            getRecyclerAdapter().notifyItemInserted(a);
                            result = true;
                            break;
                        }
                }

                if (!result) {
                    items.add(new TaskListItem(t));
                    getRecyclerAdapter().notifyItemInserted(items.size() - 1);
                }
            }
        }
    }

    public void replaceTask(VideoderTask old, VideoderTask next) {
        int index = indexOfTask(old);
        if (index == -99) {
            updateTasks(next);
        } else {
            // A known task has its row updated in place with a copy of next. An unknown one falls
            // back to updateTasks, which inserts it in timestamp order.
            items.get(index).task = new VideoderTask(next);
            getRecyclerAdapter().notifyItemChanged(index);
        }
    }

    public void removeTasks(VideoderTask... tasks) {
        if (tasks == null) return;
        for (VideoderTask task : tasks) {
            // Each argument removes at most the first matching task row; tasks not in the list are
            // ignored.
            for (int a = 0; a < items.size(); a++) {
                TaskListItem item = items.get(a);
                if (item.type == 0)
                    if (item.task.isSameTask(task)) {
                        items.remove(a);
                        getRecyclerAdapter().notifyItemRemoved(a);
                        break;
                    }
            }
        }
    }

    public Map.Entry<Integer, VideoderTask> findTaskEntry(String taskId) {
        // The entry's key is the index in items, counting headers and ads, and its value is the
        // task. setValue returns null and changes nothing. Null comes back when no task row has
        // the id.
        if (!VideoderUtils.isNullOrEmpty(items)) {
            int index = -1;
            for (TaskListItem data : items) {
                index++;
                if (data.type == 0)
                    if (data.task.getVideoderTaskId().equals(taskId)) {
                        final int position = index;
                        final VideoderTask task = data.task;
                        return new Map.Entry<Integer, VideoderTask>() {
                            @Override
                            public Integer getKey() {
                                return getIndex();
                            }

                            @Override
                            public VideoderTask getValue() {
                                return getTask();
                            }

                            @Override
                            public VideoderTask setValue(VideoderTask object) {
                                return replaceValue(object);
                            }

                            public Integer getIndex() {
                                return position;
                            }

                            public VideoderTask getTask() {
                                return task;
                            }

                            public VideoderTask replaceValue(VideoderTask newValue) {
                                return null;
                            }
                        };
                    }
            }
        }

        return null;
    }

    public void setItem(int position, TaskListItem listItem) {
        // Positions at or past the end are ignored. The notify is skipped when the subclass has no
        // adapter.
        if (position < items.size()) {
            items.set(position, listItem);
            if (getRecyclerAdapter() != null)
                getRecyclerAdapter().notifyItemChanged(position);
        }
    }

    public boolean isBeforeAd(int position) {
        // True only for positions from 1 up to and including the first ad row's index. Position 0,
        // or a list with no ad row, gives false.
        if (position <= 0 || position > items.size()) return false;
        int adItemPosition = -1;
        for (int a = 0; a < items.size(); a++) {
            if (items.get(a).type == viewTypeAd) {
                adItemPosition = a;
                break;
            }
        }

        return position <= adItemPosition;
    }

    protected abstract void insertAd(int cache, BaseAd baseAd);

    public void releaseAds() {
        // Ads can sit in pendingItems, items and nativeAd, so all three are walked to release
        // them.
        if (pendingItems != null) {
            for (int a = 0; a < pendingItems.size(); a++) {
                TaskListItem item = pendingItems.get(pendingItems.keyAt(a));
                if (item != null && item.ad != null)
                    item.ad.release();
            }
        }

        if (items != null) {
            for (int a = 0; a < items.size(); a++) {
                TaskListItem item = items.get(a);
                if (item != null && item.ad != null)
                    item.ad.release();
            }
        }

        if (nativeAd != null)
            nativeAd.release();
    }
}
