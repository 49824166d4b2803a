/*
 * Keeps a badge button and a count label in step with the task count that TaskManager reports for
 * state 4. Both views stay hidden while the count is zero. register reads the current count and
 * then subscribes to TaskEventDispatcher; unregister unsubscribes. After that, the start, progress
 * and finish events update the count, and finishing also animates the badge and notifies the
 * optional callback.
 */
package com.welrabex.videoderbeta.ui.animation;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.kabouzeid.appthemehelper.ThemeStore;
import com.kabouzeid.appthemehelper.util.ColorUtil;
import com.welrabex.videoderbeta.base.ResultCallback;
import com.welrabex.videoderbeta.taskmanager.TaskEventDispatcher;
import com.welrabex.videoderbeta.taskmanager.TaskListener;
import com.welrabex.videoderbeta.taskmanager.TaskManager;
import com.welrabex.videoderbeta.taskmanager.model.VideoderTask;
import com.welrabex.videoderbeta.ui.customviews.sparkbutton.SparkButton;

/**
 * shows the task count reported by {@link TaskManager} as a badge next to a {@link SparkButton}
 */

public class DownloadBadgeHelper implements TaskListener{
    private SparkButton badge;
    private TextView countView;
    /**
     * It starts at -1 so that the first setCount, even one of 0, is not skipped by the equality
     * check and the views are set up.
     */
    private int count = -1;
    private ResultCallback listener;

    public DownloadBadgeHelper(SparkButton badge, TextView textView, ResultCallback listener){
        // The badge takes the theme accent colour. The label text is white on a dark accent and
        // black on a light one, so it stays readable.
        int thm = ThemeStore.accentColor(badge.getContext());
        boolean isDark = !ColorUtil.isColorLight(thm);
        badge.setColors(Color.WHITE, thm);
        badge.setActiveColor(thm);
        textView.setTextColor(isDark ? Color.WHITE : Color.BLACK);
        this.badge = badge;
        countView = textView;
        this.listener = listener;
        // Both views start hidden until a count other than zero arrives.
        this.badge.setVisibility(View.GONE);
        countView.setVisibility(View.GONE);
    }

    public void setCount(int i){
        // Repeating a value does nothing, so repeated events do not touch the views.
        if (count == i) return;
        count = i;
        // A count of zero clears and hides both views. Any other value, negatives included, shows
        // them with that number.
        if (count == 0){
            countView.setText("");
            badge.setVisibility(View.GONE);
            countView.setVisibility(View.GONE);
        }else {
            badge.setVisibility(View.VISIBLE);
            countView.setVisibility(View.VISIBLE);
            countView.setText(Integer.toString(i));
        }
    }
    public void clearBadge(){
        badge.playAnimation();
    }
    public void register(){
        // The current count is applied before the listener is added, so the badge is correct even
        // if no event follows.
        setCount(TaskManager.getInstance().getStateCount(4));
        TaskEventDispatcher.getInstance().addListener(this);
    }
    public void unregister(){
        // Call this when the views go away; otherwise the dispatcher keeps sending events to them.
        TaskEventDispatcher.getInstance().removeListener(this);
    }

    @Override
    public String getId() {
        return "DownloadBadgeHelper";
    }

    @Override
    public void onTasksChanged(VideoderTask videoderTask, VideoderTask videoderTask1) {

    }

    @Override
    public void onTasksAdded(VideoderTask... videoderTasks) {

    }

    @Override
    public void onTasksRemoved(VideoderTask... videoderTasks) {

    }

    @Override
    public void onFinished() {
        // The count is read again from TaskManager rather than from the event. Then the badge
        // animation plays and the callback gets null.
        setCount(TaskManager.getInstance().getStateCount(4));
        clearBadge();
        if (listener != null) listener.onResult(null);
    }

    @Override
    public void onStarted() {
        // This re-reads the same state-4 count when tasks start.
        setCount(TaskManager.getInstance().getStateCount(4));
    }

    @Override
    public void onProgress(int progress) {
            setCount(progress);
    }
}
