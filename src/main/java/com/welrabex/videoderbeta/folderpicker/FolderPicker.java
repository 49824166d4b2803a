/*
 * Full-screen dialog fragment that builds a FolderPickerView over its layout and passes the
 * callback to it as the navigator. Call newInstance with a config, then setCallback, then show.
 * setCallback works before or after the view exists, because it forwards the callback whenever the
 * view is present, and onCreateView passes the stored callback on. The config lives only in a
 * field and is not saved with the instance.
 */
package com.welrabex.videoderbeta.folderpicker;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.welrabex.videoderbeta.R;

import android_file.io.LocalFile;

/**
 * Dialog that browses the storages, one tab each, and hands the chosen folder to its callback.
 */
public class FolderPicker extends DialogFragment {

    public interface FolderPickerCallback {
        void onFolderSelected(LocalFile folder);
    }

    private FolderPickerConfig config;
    private FolderPickerCallback callback;
    /**
     * Null until onCreateView runs with a config; the key listener and setCallback check it before
     * use.
     */
    private FolderPickerView pickerView;

    public static FolderPicker newInstance(FolderPickerConfig config) {
        FolderPicker picker = new FolderPicker();
        picker.config = config;
        return picker;
    }

    public FolderPicker setCallback(FolderPickerCallback callback) {
        this.callback = callback;
        // Lets a callback set after the view was built still reach it.
        if (pickerView != null) pickerView.setNavigator(callback);
        return this;
    }

    public void show(AppCompatActivity activity) {
        show(activity.getSupportFragmentManager(), "folder_picker");
    }

    FolderPickerView getPickerView() {
        return pickerView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The config and callback are not parcelable: a picker recreated by the system closes.
        if (config == null) dismissAllowingStateLoss();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back goes up one folder first, and closes the picker at a storage root.
        dialog.setOnKeyListener(new android.content.DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(android.content.DialogInterface d, int keyCode, KeyEvent event) {
                // The down event is never consumed, and the up event is consumed only when goUp
                // returns true; otherwise the dialog's own back handling runs.
                return keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                        && pickerView != null && pickerView.goUp();
            }
        });
        return dialog;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_folder_picker, container, false);
        // Without a config, the bare layout is returned and no picker view is built, so pickerView
        // stays null.
        if (config == null) return view;
        pickerView = new FolderPickerView(config, view, this, (AppCompatActivity) getActivity());
        pickerView.setNavigator(callback);
        LocalFile initial = config.getInitialDirectory();
        // When writing is required and the starting folder cannot be written, the access callback
        // receives that folder, once each time the view is created.
        if (config.requireWritable() && !initial.canWrite() && config.getAccessCallback() != null) {
            config.getAccessCallback().onResult(initial);
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            // This is set in onStart, after the dialog window exists, so the picker fills the
            // screen instead of wrapping its content.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }
}
