package com.welrabex.videoderbeta.utils;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import com.welrabex.videoderbeta.R;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Asks for write access to a storage volume the app cannot write to directly (a removable card):
 * the system folder picker (ACTION_OPEN_DOCUMENT_TREE) lets the user grant a volume, the grant is
 * kept across restarts, and the given Runnable runs once it has been granted. A cancelled picker
 * runs nothing.
 */
public class StorageAccessHelper {
    private static final String FRAGMENT_TAG = "storage_access_request";
    private static final int REQUEST_CODE = 4242;
    private static StorageAccessHelper instance;

    public static StorageAccessHelper getInstance() {
        if (instance == null) {
            instance = new StorageAccessHelper();
        }
        return instance;
    }

    /**
     * Explains first why access is needed; the picker opens only when the user agrees.
     */
    public void showAccessDialog(final Activity activity, final Runnable onGranted) {
        if (activity == null || activity.isFinishing()) return;
        new MaterialDialog.Builder(activity)
                .title(R.string.storage_access_title)
                .content(R.string.storage_access_text)
                .positiveText(R.string.grant)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        requestAccess(activity, onGranted);
                    }
                })
                .show();
    }

    /**
     * Opens the system folder picker at once.
     */
    public void requestAccess(Activity activity, Runnable onGranted) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;
        FragmentManager manager = activity.getFragmentManager();
        RequestFragment fragment = new RequestFragment();
        fragment.onGranted = onGranted;
        manager.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
        manager.executePendingTransactions();
        try {
            fragment.startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, R.string.app_unavail, Toast.LENGTH_SHORT).show();
            manager.beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }

    /**
     * Receives the picker's answer for the activity, keeps the grant and removes itself.
     */
    public static class RequestFragment extends Fragment {
        Runnable onGranted;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode != REQUEST_CODE) return;
            Uri tree = data == null ? null : data.getData();
            if (resultCode == Activity.RESULT_OK && tree != null) {
                getActivity().getContentResolver().takePersistableUriPermission(tree,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                if (onGranted != null) onGranted.run();
            }
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
