/*
 * Shows one storage volume's folder listing as a vertical RecyclerView page inside the picker
 * pager. The StorageItem comes from the arguments set by newInstance. On each resume the page asks
 * the parent FolderPicker's view to reload that storage's tab, which lists the directory and sends
 * the children back through setItems. List clicks are forwarded to the same view: a directory
 * click moves the tab, and the root-row click calls navigateToRoot. Every call to the parent is
 * skipped when the fragment is not nested in a FolderPicker.
 */
package com.welrabex.videoderbeta.folderpicker;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import android_file.io.LocalFile;
import android_file.io.storage.StorageItem;

import com.kabouzeid.appthemehelper.util.EdgeGlowUtil;
import com.welrabex.videoderbeta.R;

import java.util.List;

public class FolderPickerPageFragment extends Fragment {
    private StorageItem storageItem;

    private View rootView;
    private RecyclerView recyclerView;
    private FolderListAdapter adapter;

    /**
     * The item travels in the arguments bundle so it is available again when the framework
     * recreates the fragment.
     */
    public static FolderPickerPageFragment newInstance(StorageItem storageItem) {
        FolderPickerPageFragment fragment = new FolderPickerPageFragment();
        Bundle args = new Bundle();
        args.putParcelable("arg_storage_item", storageItem);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // storageItem stays null without arguments, and the tab lookups in the view that match on
        // its root path then cannot use it.
        if (getArguments() != null) {
            storageItem = getArguments().getParcelable("arg_storage_item");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_folder_picker_page, container, false);
        setupRecyclerView();
        return rootView;
    }

    private void setupRecyclerView() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        EdgeGlowUtil.setEdgeGlowColor(recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);

        // The adapter exists only from onCreateView onward, so setItems must not be called before
        // the view is created.
        adapter = new FolderListAdapter(getActivity(), true, listener);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading the tab calls back into the view, which finds this fragment and calls
        // setItems; onCreateView has already run at resume, so the adapter is ready.
        refreshParentTab();
        updateAdapter();
    }

    private void refreshParentTab() {
        if (getParentFragment() != null && getParentFragment() instanceof FolderPicker)
            ((FolderPicker) getParentFragment()).getPickerView().refreshTab(storageItem);
    }

    private void updateAdapter() {
        if (getParentFragment() != null && getParentFragment() instanceof FolderPicker) {
            // Header height is the tab strip size plus the action bar size, handed to the list
            // adapter before redrawing.
            adapter.setHeaderHeight(((FolderPicker) getParentFragment()).getPickerView().getHeaderHeight());
            adapter.notifyDataSetChanged();
        }
    }

    private FolderListAdapter.FolderListListener listener = new FolderListAdapter.FolderListListener() {
        @Override
        public void onDirectoryClicked(LocalFile directory) {
            if (getParentFragment() != null && getParentFragment() instanceof FolderPicker)
                ((FolderPicker) getParentFragment()).getPickerView().updateTabDirectory(directory, storageItem);

        }

        @Override
        public void onRootClicked() {
            if (getParentFragment() != null && getParentFragment() instanceof FolderPicker)
                ((FolderPicker) getParentFragment()).getPickerView().navigateToRoot(storageItem);
        }
    };

    /**
     * Replaces the whole list; an empty list clears the page.
     */
    public void setItems(List<LocalFile> localFiles) {
        adapter.setItems(localFiles);
        adapter.notifyDataSetChanged();
    }
}
