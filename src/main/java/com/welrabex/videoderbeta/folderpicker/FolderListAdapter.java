/*
 * Maps a RecyclerView's positions onto one folder's listing. Position 0 is a spacer, position 1 is
 * the add row when enabled, and the rest index into the folder list shifted by that offset.
 * setItems and setHeaderHeight only store values, so the caller must notify the adapter after
 * calling them.
 */
package com.welrabex.videoderbeta.folderpicker;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.folderpicker.adapter.AddViewHolder;
import com.welrabex.videoderbeta.folderpicker.adapter.FileViewHolder;
import com.welrabex.videoderbeta.folderpicker.adapter.PaddingViewHolder;

import android_file.io.LocalFile;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of one folder: a pad as tall as the picker's header, the "new folder" row when allowed,
 * then the children.
 */
public class FolderListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface FolderListListener {
        void onDirectoryClicked(LocalFile directory);

        /**
         * The "new folder" row was tapped.
         */
        void onRootClicked();
    }

    private static final int TYPE_PAD = 0;
    private static final int TYPE_ADD = 1;
    private static final int TYPE_FILE = 2;

    private final LayoutInflater inflater;
    private final boolean showAddRow;
    private final FolderListListener listener;
    /**
     * Never null, because setItems swaps a null list for an empty one, so counting and binding
     * need no null checks.
     */
    private List<LocalFile> items = new ArrayList<>();
    /**
     * Height given to the spacer row; it stays 0 until set.
     */
    private int headerHeight;

    public FolderListAdapter(Context context, boolean showAddRow, FolderListListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.showAddRow = showAddRow;
        this.listener = listener;
    }

    public void setItems(List<LocalFile> items) {
        this.items = items == null ? new ArrayList<LocalFile>() : items;
    }

    public void setHeaderHeight(int headerHeight) {
        this.headerHeight = headerHeight;
    }

    /**
     * Number of rows before the first folder; for example, with the add row, items[0] sits at
     * position 2.
     */
    private int fileOffset() {
        return showAddRow ? 2 : 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) return TYPE_PAD;
        // Without the add row, position 1 falls through to a folder row.
        if (showAddRow && position == 1) return TYPE_ADD;
        return TYPE_FILE;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_PAD:
                return new PaddingViewHolder(inflater.inflate(R.layout.pad, parent, false));
            case TYPE_ADD:
                return new AddViewHolder(inflater.inflate(R.layout.item_folder_picker_add, parent, false));
            default:
                return new FileViewHolder(inflater.inflate(R.layout.item_folder_picker_file, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Branching on the holder class follows the type chosen in getItemViewType. The folder
        // index subtracts the leading rows, so position 3 with the add row binds items[1].
        if (holder instanceof PaddingViewHolder) {
            ((PaddingViewHolder) holder).setHeight(headerHeight);
        } else if (holder instanceof AddViewHolder) {
            ((AddViewHolder) holder).bind(listener);
        } else {
            ((FileViewHolder) holder).bind(items.get(position - fileOffset()), listener, true);
        }
    }

    @Override
    public int getItemCount() {
        // An empty folder still shows the spacer and, if enabled, the add row.
        return items.size() + fileOffset();
    }
}
