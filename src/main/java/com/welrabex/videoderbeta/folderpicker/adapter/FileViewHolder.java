/*
 * Row holder for one file or directory in the folder list. bind shows the name and a folder or
 * file icon, and only directories get full opacity and a click route to the listener's
 * onDirectoryClicked with the bound file. The icon tint is set once at construction from the
 * theme's primary text color, so rebinding changes the image but not its tint.
 */
package com.welrabex.videoderbeta.folderpicker.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.folderpicker.FolderListAdapter.FolderListListener;
import com.kabouzeid.appthemehelper.util.ATHUtil;
import com.kabouzeid.appthemehelper.util.TintHelper;

import android_file.io.LocalFile;

public class FileViewHolder extends RecyclerView.ViewHolder {
    private LocalFile file;
    private TextView fileName;
    private ImageView icon;
    private FolderListListener callback;

    public FileViewHolder(View itemView) {
        super(itemView);
        fileName = (TextView) itemView.findViewById(R.id.file_name);
        icon = (ImageView) itemView.findViewById(R.id.file_icon);

        tintIcon();
    }

    private void tintIcon() {
        TintHelper.setTint(icon, ATHUtil.resolveColor(itemView.getContext(), android.R.attr.textColorPrimary));
    }

    public void bind(LocalFile file, FolderListListener clickCallback, boolean hasData) {
        this.file = file;
        this.callback = clickCallback;

        fileName.setText(file.getName());
        icon.setImageResource(file.isDirectory() ? R.drawable.ic_folder_black : R.drawable.ic_file);

        // only directories can be opened
        itemView.setAlpha(!file.isDirectory() ? 0.2f : 1.0f);
        itemView.setClickable(file.isDirectory());
        // Passing null clears a listener left by an earlier binding of this recycled holder, so a
        // dimmed file row reports no click.
        itemView.setOnClickListener(file.isDirectory() ? itemClickListener : null);

    }

    /**
     * Reads the file field at tap time, so it reports the file from the latest bind rather than
     * the one bound when the listener was made.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            callback.onDirectoryClicked(file);
        }
    };
}
