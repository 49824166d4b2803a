package com.welrabex.videoderbeta.taskmanager;

import android.os.Parcel;
import android.os.Parcelable;

import com.welrabex.videoderbeta.taskmanager.model.VideoderTask;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Wraps a list of tasks so it can be passed through a Parcel.
 */
public class TaskManagerTask implements Parcelable {
    private final ArrayList<VideoderTask> tasks;

    public TaskManagerTask() {
        tasks = new ArrayList<>();
    }

    public TaskManagerTask(VideoderTask task) {
        tasks = new ArrayList<>();
        tasks.add(task);
    }

    /**
     * Copies the references into a new list. A null collection throws.
     */
    public TaskManagerTask(Collection<VideoderTask> videoderTasks) {
        tasks = new ArrayList<>();
        tasks.addAll(videoderTasks);
    }

    /**
     * Reads back exactly what writeToParcel writes, so the two must stay in step.
     */
    protected TaskManagerTask(Parcel in) {
        tasks = in.createTypedArrayList(VideoderTask.CREATOR);
    }

    public static final Creator<TaskManagerTask> CREATOR = new Creator<TaskManagerTask>() {
        @Override
        public TaskManagerTask createFromParcel(Parcel in) {
            return new TaskManagerTask(in);
        }

        @Override
        public TaskManagerTask[] newArray(int size) {
            return new TaskManagerTask[size];
        }
    };

    /**
     * Returns the live list, so changes show up in the next writeToParcel.
     */
    public ArrayList<VideoderTask> getTasks() {
        return tasks;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(tasks);
    }
}
