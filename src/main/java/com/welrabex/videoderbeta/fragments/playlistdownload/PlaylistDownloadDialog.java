/*
 * Shows a dialog where the user picks how many videos of a playlist to download, in what format
 * and to which folder, and acts as the view for a PlaylistDownloadPresenterImpl. The constructor
 * builds the dialog, creates the presenter with this object as its view and looks up the widgets;
 * show() opens the dialog and then asks the presenter to initialize, and the presenter fills the
 * widgets back through the TabView methods. Spinner selections and the location click flow back to
 * the presenter. On cancel or dismiss the host is cleared and the presenter is detached, so later
 * presenter work finds no view and no Context.
 */
package com.welrabex.videoderbeta.fragments.playlistdownload;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.fragments.playlistdownload.presenter.PlaylistDownloadPresenter;
import com.welrabex.videoderbeta.fragments.playlistdownload.presenter.PlaylistDownloadPresenterImpl;
import com.welrabex.videoderbeta.fragments.tabs.TabView;
import com.welrabex.videoderbeta.main.AppPreferences;
import com.welrabex.videoderbeta.ui.customviews.DynamicWidthSpinner;

import android_file.io.LocalFile;
import minelio.norderia.com.internal.model.Media;
import minelio.norderia.com.internal.model.MediaList;

import java.util.List;

/**
 * Implements the listener interfaces itself so one object handles dialog closing, the location
 * click and all presenter callbacks.
 */
public class PlaylistDownloadDialog implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener, View.OnClickListener, TabView
{
    private PlaylistDownloadPresenter presenter;
    private MaterialDialog dialog;
    private Host host;
    private TextView titleView;
    private DynamicWidthSpinner videoCountSpinner;
    private DynamicWidthSpinner resolutionSpinner;
    private TextView locationView;

    /**
     * The presenter only stores this view here; it does not call back until show() runs
     * initialize.
     */
    public PlaylistDownloadDialog(@NonNull MediaList playlist, List<Media> medias, String continuationKey, String previousUrl, @NonNull Host host)
    {
        this.host = host;
        this.presenter = new PlaylistDownloadPresenterImpl(playlist, medias, continuationKey, previousUrl, this);
        // With autoDismiss(false) the Download and Cancel buttons do not close the dialog
        // themselves; closing is left to the presenter through hideDialog and the host's
        // onDismissRequested.
        dialog = new MaterialDialog.Builder(host.getContext())
                .customView(R.layout.dialog_download_playlist, false)
                .backgroundColorAttr(R.attr.colorBackgroundElevation4)
                .positiveText(R.string.download)
                .negativeText(R.string.cancel)
                .autoDismiss(false)
                .onPositive(new MaterialDialog.SingleButtonCallback()
                {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which)
                    {
                        PlaylistDownloadDialog.this.presenter.downloadPlaylist();
                    }
                }).onNegative(new MaterialDialog.SingleButtonCallback()
                {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which)
                    {
                        PlaylistDownloadDialog.this.presenter.onCancel();
                    }
                }).build();
        // Cancel and dismiss both route to dismissDialog, so the host is released and the
        // presenter detached however the dialog closes.
        dialog.setOnCancelListener(this);
        dialog.setOnDismissListener(this);
        // The widgets live in the custom layout, so they are found through the built dialog, not
        // through an Activity.
        titleView = (TextView) dialog.findViewById(R.id.playlist_title);
        videoCountSpinner = (DynamicWidthSpinner) dialog.findViewById(R.id.num_of_videos_spinner);
        resolutionSpinner = (DynamicWidthSpinner) dialog.findViewById(R.id.resolution_spinner);
        locationView = (TextView) dialog.findViewById(R.id.download_location_selector);
        locationView.setOnClickListener(this);
    }

    /**
     * Shows the over-100 warning at most once across the app's lifetime, tracked by a preference
     * flag.
     */
    private void showPlaylistLimitWarning(MediaList playlist, Context context)
    {
        // Example: a playlist reporting 150 items with the flag unset shows the warning; one with
        // exactly 100 does not.
        if(context != null && playlist != null && playlist.getMediaCount() > 100 && !AppPreferences.isTaskDone("playlist_download_max_limit_alert_shown"))
        {
            // The flag is set before showing, so the warning is not repeated even if this one is
            // closed at once.
            AppPreferences.setTaskDone("playlist_download_max_limit_alert_shown", true);
            new MaterialDialog.Builder(context).content(R.string.playlist_over_100_warning).positiveText(R.string.ok).show();
        }
    }

    /**
     * The dialog is shown before the presenter initializes, so the widgets the presenter fills are
     * already on screen.
     */
    public void show()
    {
        if (dialog != null)
            dialog.show();
        presenter.initialize();
        // Uses the playlist the presenter holds at this moment, which initialize may later replace
        // after fetching details.
        showPlaylistLimitWarning(presenter.getPlaylist(), getContext());
    }

    @Override
    public void setPlaylistTitle(String title)
    {
        titleView.setText(title);
    }

    /**
     * Counts are 1-based while spinner positions are 0-based: a count of 100 selects position 99.
     */
    @Override
    public void selectVideoCount(int count)
    {
        videoCountSpinner.setSelection(count - 1);
    }

    /**
     * Lists the counts 1 through maxCount as strings; for maxCount 3 the items are "1", "2", "3",
     * and a maxCount of zero gives an empty list.
     */
    @Override
    public void setMaxVideoCount(int maxCount)
    {
        String[] items = new String[maxCount];
        for (int i = 0; i < items.length; ++i)
            items[i] = String.valueOf(i + 1);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), R.layout.item_quick_download, R.id.text, items);
        videoCountSpinner.setAdapter(adapter);
        videoCountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
            {
                // Converts the 0-based position back to a count, matching selectVideoCount:
                // position 0 reports 1.
                presenter.setVideoCount(i + 1);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView)
            {

            }
        });
    }

    @Override
    public void setFormats(String... formats)
    {
        // Positions in formats go straight to setFormat, so their order must match the
        // presenter's format mapping.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), R.layout.item_quick_download, R.id.text, formats);
        resolutionSpinner.setAdapter(adapter);
        resolutionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
            {
                presenter.setFormat(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView)
            {

            }
        });
    }

    @Override
    public void selectFormat(int position)
    {
        // A position in the resolution list.
        resolutionSpinner.setSelection(position);
    }

    /**
     * Shows the path in display form, with the storage labels from resources standing in for the
     * storage roots.
     */
    @Override
    public void setDownloadLocation(String path)
    {
        locationView.setText(new LocalFile(path).getDisplayPath(getContext().getString(R.string.external_storage), getContext().getString(R.string.internal_storage)));
    }

    /**
     * Hides rather than dismisses, so the dismiss listener is not fired and the host and presenter
     * stay attached.
     */
    @Override
    public void hideDialog()
    {
        if (dialog != null && dialog.isShowing())
            dialog.hide();
    }

    /**
     * Returns null once dismissDialog has cleared the host; the presenter checks for this.
     */
    @Override
    public Context getContext()
    {
        return host != null ? host.getContext() : null;
    }


    /**
     * Drops the runnable once the host is cleared, so background results arriving after dismissal
     * never touch the UI.
     */
    @Override
    public void postAction(Runnable runnable)
    {
        if (host != null)
            host.runOnUiThread(runnable);
    }

    @Override
    public void onClick(View view)
    {
        if (view.getId() == R.id.download_location_selector)
            presenter.openFolderPicker();
    }

    /**
     * Cancelling a dialog also dismisses it, so dismissDialog can run twice for one closing; the
     * second run only clears fields again.
     */
    @Override
    public void onCancel(DialogInterface dialogInterface)
    {
        dismissDialog();
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface)
    {
        dismissDialog();
    }


    /**
     * The isShowing check avoids dismissing twice when this is called from onDismiss itself.
     */
    public void dismissDialog()
    {
        if (dialog != null && dialog.isShowing())
        {
            dialog.dismiss();
        }
        // After this line getContext, postAction and getHost all act as detached.
        host = null;
        // Detaches the presenter so its view checks fail and any work still running stops updating
        // this dialog.
        presenter.attachView(null);

    }

    /**
     * Null after dismissal; the presenter checks this before asking the host to close.
     */
    @Override
    @Nullable
    public Host getHost()
    {
        return host;
    }

    /**
     * Supplies the Context, a way to run code on the UI thread, and a callback for the presenter
     * to request closing.
     */
    public interface Host
    {
        Context getContext();
        void runOnUiThread(Runnable runnable);
        /**
         * Called by the presenter after the download tasks have been handed to the service.
         */
        void onDismissRequested();
    }
}
