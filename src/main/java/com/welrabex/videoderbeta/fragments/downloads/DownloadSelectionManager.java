/*
 * Keeps a shared multi-selection of download tasks, tells registered listeners about changes on
 * the main thread, and offers a popup of bulk actions for whatever is selected. toggleSelection,
 * clearSelection and setSelectedTasks change the selected list while holding the listeners lock,
 * then post onSelectionChanged or onRefresh through TaskEventDispatcher. showPopupMenu reads the
 * state of each selected task to decide which actions to show, and records each row's action code
 * in actionIds so the click listener can turn a row position back into an action. Resume, stop,
 * share and tag editing act on the selection and then clear it without per-task notifications,
 * while delete and remove first wait for a confirmation dialog.
 */
package com.welrabex.videoderbeta.fragments.downloads;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ListPopupWindow;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import android_file.io.LocalFile;

import com.afollestad.materialdialogs.MaterialDialog;
import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.metadataeditor.BatchMetaEditorDialog;
import com.welrabex.videoderbeta.services.TaskManagerService;
import com.welrabex.videoderbeta.taskmanager.TaskEventDispatcher;
import com.welrabex.videoderbeta.taskmanager.TaskManager;
import com.welrabex.videoderbeta.taskmanager.TaskManagerTask;
import com.welrabex.videoderbeta.taskmanager.model.DownloadState;
import com.welrabex.videoderbeta.taskmanager.model.DownloadTaskUtils;
import com.welrabex.videoderbeta.taskmanager.model.VideoderTask;
import com.welrabex.videoderbeta.ui.animation.CustomToast;
import com.welrabex.videoderbeta.utils.VideoderUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DownloadSelectionManager {


    /**
     * Created lazily by getInstance; the constructor is public, so other instances can still be
     * built directly.
     */
    private static DownloadSelectionManager instance;

    /**
     * Besides holding the listeners, this list is the lock object for selectedTasks and for
     * building the popup.
     */
    private final List<SelectionListener> listeners;
    /**
     * toggleSelection stores new VideoderTask objects built from its argument, but
     * setSelectedTasks adds the given objects as they are.
     */
    private List<VideoderTask> selectedTasks;

    public DownloadSelectionManager(){
        listeners = new ArrayList<>();
        selectedTasks = new ArrayList<>();
    }

    /**
     * The first call creates the instance, and every later call returns that same object.
     */
    public static DownloadSelectionManager getInstance() {
        if(instance == null) instance = new DownloadSelectionManager();
        return instance;
    }

    /**
     * Returns the live list itself, so callers see later changes and anything they change affects
     * the selection.
     */
    public List<VideoderTask> getSelectedTasks(){
        return selectedTasks;
    }

    /**
     * Listeners are matched by getTaskKey, not by identity. If a listener with an equal key is
     * already registered, the new one is ignored and the earlier one stays.
     */
    public void addListener(SelectionListener listener){
        synchronized (listeners){
            for(SelectionListener item : listeners){
                if(item.getTaskKey().equals(listener.getTaskKey())) return;
            }
            listeners.add(listener);
        }
    }

    /**
     * Removes every registered listener whose key equals the argument's key, so the caller may
     * pass a different object than the one that was added.
     */
    public  void removeListener(SelectionListener listener){
        synchronized (listeners){
            Iterator<SelectionListener> iterator = listeners.iterator();
            while (iterator.hasNext()){
                SelectionListener item = iterator.next();
                if(item.getTaskKey().equals(listener.getTaskKey())){
                  iterator.remove();
                }
            }
        }
    }

    /**
     * index counts the elements visited, so after a match it holds that element's position. For
     * example, if the third stored task matches, index ends at 2 and remove(2) drops it. Listeners
     * are given the argument task, not the stored entry.
     */
    public void toggleSelection(VideoderTask task){
        synchronized (listeners){
            if(task == null) return;

            boolean found = false;
            int index = -1;

            Iterator<VideoderTask> iterator = selectedTasks.iterator();

            while (iterator.hasNext()){
                ++ index;
                VideoderTask t = iterator.next();
                if(t.isSameTask(task)){
                    found = true;
                    break;
                }
            }

            if(!found){
                selectedTasks.add(new VideoderTask(task));
                notifySelectionChanged(task, true);
            }
            else{
                // index is an int, so this uses the remove-by-position overload.
                selectedTasks.remove(index);
                notifySelectionChanged(task, false);
            }
        }
    }

    /**
     * Does nothing when nothing is selected. With notify false, the list is cleared and listeners
     * get one onRefresh. With notify true, they get a single onSelectionChanged that lists every
     * task that was selected, each with state false.
     */
    public void clearSelection(boolean notify){
        synchronized (listeners){
            if(selectedTasks.size() <= 0) return;
            if(!notify){
                selectedTasks.clear();
                notifyRefresh();
                return;
            }
            // The notification runs later on the main thread, so it gets its own array built
            // before the list is cleared.
            List<VideoderTask> tasks = new ArrayList<>();
            for(VideoderTask task : selectedTasks){
                tasks.add(new VideoderTask(task));
            }

            boolean[] states = new boolean[tasks.size()];
            for(int i = 0; i < states.length; ++i){
                states[i] = false;
            }
            selectedTasks.clear();
            notifySelectionChanged(tasks.toArray(new VideoderTask[0]), states);
        }
    }

    /**
     * Replaces the whole selection with the given elements and posts one onRefresh; a null list
     * makes addAll throw.
     */
    public void setSelectedTasks(List<VideoderTask> tasks){
        synchronized (listeners){
            selectedTasks.clear();
            selectedTasks.addAll(tasks);
            notifyRefresh();
        }
    }

    /**
     * Posts the callback to the main thread. The runnable takes the listeners lock again when it
     * runs, so listeners cannot be added or removed while it iterates.
     */
    private void notifyRefresh(){
        TaskEventDispatcher.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                synchronized (listeners){
                    for(SelectionListener listener : listeners){
                        listener.onRefresh();
                    }
                }
            }
        });


    }

    private void notifySelectionChanged(VideoderTask task, final boolean toggle){
        notifySelectionChanged(new VideoderTask[]{task}, new boolean[]{toggle});
    }

    /**
     * tasks and states are parallel arrays: states[i] is the new selected state of tasks[i].
     */
    private void notifySelectionChanged(final VideoderTask[] tasks, final boolean[] states){
        TaskEventDispatcher.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                synchronized (listeners){
                    for(SelectionListener listener : listeners){
                        listener.onSelectionChanged(tasks, states);
                    }
                }
            }
        });

    }

    /**
     * A new popup is built on each showPopupMenu call, after any popup still showing is dismissed.
     */
    ListPopupWindow popupWindow;
    /**
     * These action codes are the switch cases in itemClickListener and the values stored in
     * actionIds.
     */
    private final int actionResume = 0;
    private final int actionStop = 1;
    private final int actionDelete = 2;
    private final int actionRemove = 3;
    private final int actionShare = 4;
    private final int actionEditTags = 5;

    /**
     * Filled in the same order as the popup's text items, so row i of the adapter maps to
     * actionIds.get(i).
     */
    private ArrayList<Integer> actionIds = new ArrayList<>();

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Example: if only interrupted tasks are selected, the rows are resume, remove,
            // delete, so position 2 gives actionDelete.
            int action = actionIds.get(position);
            switch (action){
                case actionResume:
                    resumeTasks(view.getContext());
                    clearSelection(false);
                    break;
                case actionStop:
                    stopTasks(view.getContext());
                    clearSelection(false);
                    break;
                case actionDelete:
                    // Delete and remove do not clear the selection here; the dialog callback uses
                    // selectedTasks later, once confirmed.
                    confirmRemoval(view.getContext(), true);
                    break;
                case actionRemove:
                    confirmRemoval(view.getContext(), false);
                    break;
                case actionShare:
                    shareTasks(view.getContext());
                    clearSelection(false);
                    break;
                case actionEditTags:
                    editTags(view.getContext());
                    clearSelection(false);
                    break;
            }
            // The popup is dismissed after every action, including the ones that open a dialog.
            dismissPopupMenu();
        }
    };

    /**
     * Each flag turns on if at least one selected task qualifies, so a mixed selection shows all
     * matching actions. A completed task enables remove/delete, enables share when its file is
     * present, and enables tag editing when it is an mp3 or m4a simple-hacked or general download.
     * An interrupted task enables resume and remove/delete, and a running task enables stop. An
     * empty selection gives an empty menu.
     */
    public void showPopupMenu(View anchor, Context context){
        synchronized (listeners){

            dismissPopupMenu();
            popupWindow = new ListPopupWindow(context);

            actionIds.clear();

            boolean startDownload = false, stopDownload = false, shareFile = false, editTags = false, removeFromList = false;
            DownloadTaskUtils downloadTaskUtils = new DownloadTaskUtils();
            for(VideoderTask task : selectedTasks){
                DownloadState state = task.getDetailedState();
                if(downloadTaskUtils.isCompleted(state)){
                    removeFromList = true;
                    if(!VideoderUtils.isFileMissing(context, task))
                        shareFile = true;
                    if(task.getType().equals(VideoderTask.TaskType.SIMPLE_HACKED_DOWNLOAD)){

                        String ext = task.getSimpleHackedDownload().getFormatInfo().getExtension();

                        if("mp3".equals(ext) || "m4a".equals(ext)){
                            editTags = true;
                        }
                    }

                    if(task.getType().equals(VideoderTask.TaskType.GENERAL_DOWNLOAD)){
                        String ext = task.getGeneralDownload().getFileExtension();
                        if("mp3".equals(ext) || "m4a".equals(ext)){
                            editTags = true;
                        }
                    }
                }
                if(downloadTaskUtils.isInterrupted(state)){
                    startDownload = true;
                    removeFromList = true;
                }
                if(downloadTaskUtils.isRunning(state)){
                    stopDownload = true;
                }
            }

            ArrayList<String> items = new ArrayList<>();
            if(startDownload) {
                items.add(context.getString(R.string.resume));
                actionIds.add(actionResume);
            }
            if(stopDownload) {
                items.add(context.getString(R.string.stop));
                actionIds.add(actionStop);
            }
            // Remove and delete are always offered together; a selection of only running tasks
            // offers neither.
            if(removeFromList) {
                items.add(context.getString(R.string.remove_from_list));
                actionIds.add(actionRemove);
                items.add(context.getString(R.string.delete_from_storage));
                actionIds.add(actionDelete);
            }
            if(shareFile) {
                items.add(context.getString(R.string.share));
                actionIds.add(actionShare);
            }
            if(editTags) {
                items.add(context.getString(R.string.edit_audio_tags));
                actionIds.add(actionEditTags );
            }

            ArrayAdapter adapter = new ArrayAdapter<String>(
                    context,
                    R.layout.item_quick_download,
                    R.id.text,
                    items);
            popupWindow.setAdapter(adapter);
            // The popup width comes from a dimension resource, cut down to whole pixels.
            int width = (int) context.getResources().getDimension(R.dimen.mulitiselect_overflow_popup_width);

            popupWindow.setContentWidth(width);
            int off = 0;
            popupWindow.setAnchorView(anchor);
            // The value 1 is ListPopupWindow.POSITION_PROMPT_BELOW.
            popupWindow.setPromptPosition(1);
            popupWindow.setModal(true);
            popupWindow.setOnItemClickListener(itemClickListener);
            // On API 15 and lower, the popup is shifted left by its full content width; on newer
            // versions the offset stays 0.
            if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 )
                off = -(width);
            popupWindow.setHorizontalOffset(off);

            popupWindow.show();
        }
    }

    private void dismissPopupMenu(){
        if(popupWindow != null && popupWindow.isShowing()){
            popupWindow.dismiss();
        }
    }

    /**
     * Picks the interrupted tasks. A preferred-hacked download is included only when it has no
     * last error or its error is auto-resumable. clearFilePaths is called on each chosen task, and
     * these are the same objects held in selectedTasks.
     */
    private void resumeTasks(Context context){
        ArrayList<VideoderTask> tasks = new ArrayList<>();
        DownloadTaskUtils downloadTaskUtils = new DownloadTaskUtils();
        for(VideoderTask task : selectedTasks){
            DownloadState state = task.getDetailedState();
            if(downloadTaskUtils.isInterrupted(state)){
                if(!task.getType().equals(VideoderTask.TaskType.PREFERRED_HACKED_DOWNLOAD) ||
                        task.getPreferredDownload().getLastPreferredError() == null
                        || task.getPreferredDownload().getLastPreferredError().isAutoResumable()){
                    downloadTaskUtils.clearFilePaths(task);
                    tasks.add(task);
                }
            }
        }
        if(tasks.size() > 0){

            // hand the tasks to the service in batches of at most 30
            while (tasks.size() > 0){
                List<VideoderTask> theSet = new ArrayList<>();
                int i = 0;
                Iterator<VideoderTask> iterator = tasks.iterator();
                // Removing through the iterator shrinks tasks, which ends the outer loop. For
                // example, 65 tasks go out as batches of 30, 30 and 5, one startService call each.
                while (iterator.hasNext() && i < 30){
                    ++i;
                    theSet.add(iterator.next());
                    iterator.remove();
                }

                Intent intent = new Intent(context.getApplicationContext(), TaskManagerService.class);
                intent.putExtra("com.videoder.extrataskmanagertask", new TaskManagerTask(theSet));
                context.startService(intent);
            }

            // The toast and the hub update happen only when at least one task was sent.
            CustomToast.makeText(context, R.string.resumed, Toast.LENGTH_SHORT).show();
            TaskListenerHub.getInstance().dispatchUpdate(new TaskRequest(0, true, true));
        }
    }

    /**
     * Only running tasks are sent, all in a single command with code 1 to TaskManager and without
     * batching; nothing happens if none are running.
     */
    private void stopTasks(Context context){
        ArrayList<VideoderTask> tasks = new ArrayList<>();
        DownloadTaskUtils downloadTaskUtils = new DownloadTaskUtils();
        for(VideoderTask task : selectedTasks){
            DownloadState state = task.getDetailedState();
            if(downloadTaskUtils.isRunning(state))
                tasks.add(task);
        }
        if(tasks.size() > 0){
            TaskManager.getInstance().sendCommand(
                    1,
                    new TaskManagerTask(tasks));
            CustomToast.makeText(context, R.string.stopped, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The button callback gets 1 for delete and 0 for remove, and the confirm button text matches
     * the chosen action.
     */
    private void confirmRemoval(Context context, boolean delete){

        new MaterialDialog.Builder(context).
                title(R.string.are_you_sure).
                content(R.string.cannot_be_undone).
                positiveText(delete ? R.string.delete_from_storage : R.string.remove_from_list)
                .negativeText(R.string.cancel).
                callback(new ConfirmActionCallback(delete ? 1 : 0)).
                show();
    }


    /**
     * Collects file URIs for completed tasks whose file still exists. General downloads add "."
     * plus the extension only when it is non-empty, while simple-hacked downloads always add it;
     * other task types give no file and are skipped. Any exception, including no app to handle the
     * chooser, is caught and shown as an app_unavail toast.
     */
    private void shareTasks(Context context){

        try{
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
            shareIntent.setType("*/*");

            // This is the live selection, not a copy.
            List<VideoderTask> list = selectedTasks;
            ArrayList<Uri> uris = new ArrayList<>();
            DownloadTaskUtils downloadTaskUtils = new DownloadTaskUtils();
            for(VideoderTask task : list) {

                DownloadState state = task.getDetailedState();
                if (downloadTaskUtils.isCompleted(state)
                        && !VideoderUtils.isFileMissing(context, task)) {
                    LocalFile file = null;
                    switch (task.getType()) {
                        case GENERAL_DOWNLOAD:
                            file = new LocalFile(task.getGeneralDownload().getDownloadLocation(), task.getGeneralDownload().getFileName() +
                                    (TextUtils.isEmpty(task.getGeneralDownload().getFileExtension()) ? "" : "."+task.getGeneralDownload().getFileExtension()));
                            break;
                        case SIMPLE_HACKED_DOWNLOAD:
                            file = new LocalFile(task.getSimpleHackedDownload().getDownloadLocation(), task.getSimpleHackedDownload().getFileName() +"." +task.getSimpleHackedDownload().getFormatInfo().getExtension());
                            break;
                    }

                    if(file != null) uris.add(Uri.fromFile(file.getFile()));
                }
            }

            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.share_via)));


        }catch (Exception e){
            e.printStackTrace();
            CustomToast.makeText(context, R.string.app_unavail, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Uses the same completed mp3/m4a test as showPopupMenu. The context must be an
     * AppCompatActivity because it is cast to one, and here it comes from the clicked row's view.
     */
    private void editTags(Context context){
        ArrayList<VideoderTask> audios = new ArrayList<>();
        DownloadTaskUtils downloadTaskUtils = DownloadTaskUtils.getInstance();

        String ext;

        for(VideoderTask task : selectedTasks) {
            if (downloadTaskUtils.isCompleted(task.getDetailedState())){

                if(task.getType().equals(VideoderTask.TaskType.SIMPLE_HACKED_DOWNLOAD)){
                    ext = task.getSimpleHackedDownload().getFormatInfo().getExtension();
                    if("mp3".equals(ext) || "m4a".equals(ext)){
                        audios.add(task);
                    }
                }

                if(task.getType().equals(VideoderTask.TaskType.GENERAL_DOWNLOAD)){
                    ext = task.getGeneralDownload().getFileExtension();
                    if("mp3".equals(ext) || "m4a".equals(ext)){
                        audios.add(task);
                    }
                }
            }
        }

        if(audios.size() > 0) {
            AppCompatActivity activity = (AppCompatActivity) context;
            BatchMetaEditorDialog dialog = BatchMetaEditorDialog.newInstance(audios);

            dialog.show(activity.getSupportFragmentManager(), "BATCH_META_DATA_EDITOR_DIALOG");
        }

    }

    /**
     * deleteMode is 1 for delete and 0 for remove. onPositive passes deleteMode == 0, so
     * applyToAllTasks gets true when only removing from the list.
     */
    private class ConfirmActionCallback extends MaterialDialog.ButtonCallback {

        private int deleteMode = 0;

        public ConfirmActionCallback(int deleteMode) {
            this.deleteMode = deleteMode;

        }

        /**
         * Uses selectedTasks as it is when the button is pressed, not when the dialog opened; the
         * selection is not cleared here.
         */
        @Override
        public void onPositive(MaterialDialog dialog) {
            //1 = delete, 0 = remove
            DownloadItemActions.getInstance().applyToAllTasks(dialog.getContext(), deleteMode == 0, selectedTasks);
            super.onPositive(dialog);
        }
    }


    /**
     * Implementations are told apart by getTaskKey when registering and removing, and the key must
     * not be null. Callbacks run on the main thread while the listeners lock is held.
     */
    public interface SelectionListener{
        void onSelectionChanged(VideoderTask[] changes, boolean[] statuses);
        void onRefresh();
        String getTaskKey();
    }

}
