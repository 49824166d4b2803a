/*
 * Drives the playlist download dialog: it decides which options to show, keeps the user's choices,
 * loads more playlist pages when needed, and starts the downloads. initialize either shows the
 * options at once or first fetches playlist details through YtApiExtractor inside a
 * BackgroundLoader. downloadPlaylist loads further pages with the stored continuation token until
 * enough media are held, then enqueueTasks turns each media into a task and sends them to
 * TaskManagerService in batches. The view can be detached at any time through attachView(null), so
 * every step that touches it checks for null first.
 */
package com.welrabex.videoderbeta.fragments.playlistdownload.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.base.ResultCallback;
import com.welrabex.videoderbeta.extractor.YtApiExtractor;
import com.welrabex.videoderbeta.folderpicker.FolderPicker;
import com.welrabex.videoderbeta.folderpicker.FolderPickerConfig;
import com.welrabex.videoderbeta.fragments.tabs.TabView;
import com.welrabex.videoderbeta.fragments.preferences.preferencefragment.dialogs.BackgroundLoader;
import com.welrabex.videoderbeta.main.AppPreferences;
import com.welrabex.videoderbeta.services.TaskManagerService;
import com.welrabex.videoderbeta.taskmanager.TaskManagerTask;
import com.welrabex.videoderbeta.taskmanager.model.VideoderTask;
import com.welrabex.videoderbeta.taskmanager.model.download.DownloadFormat;
import com.welrabex.videoderbeta.taskmanager.model.download.PreferredDownload;
import com.welrabex.videoderbeta.ui.animation.CustomToast;
import com.welrabex.videoderbeta.utils.StorageAccessHelper;

import android_file.io.LocalFile;
import minelio.norderia.com.internal.AppUtils;
import minelio.norderia.com.internal.api.yt_api.impl.playlist.model.PlaylistDetailArgument;
import minelio.norderia.com.internal.api.yt_api.impl.playlist.model.PlaylistDetailResponse;
import minelio.norderia.com.internal.api.yt_api.impl.playlist.model.PlaylistDetailResult;
import minelio.norderia.com.internal.model.Media;
import minelio.norderia.com.internal.model.MediaList;
import minelio.norderia.com.internal.model.MediaWithOptionsWrapper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The playlist, media list, continuation token and visitor data are shared between the two
 * background loads and enqueueTasks, and are replaced or extended as pages arrive.
 */
public class PlaylistDownloadPresenterImpl implements FolderPicker.FolderPickerCallback, PlaylistDownloadPresenter
{
    private @Nullable TabView view;
    private int videoCount;
    private int downloadFormat;
    private List<Media> medias;
    private String continuationToken;
    private String visitorData;
    private String downloadLocation;
    private MediaList playlist;

    /**
     * A null media list becomes an empty one, so later size and add calls never need a null check.
     */
    public PlaylistDownloadPresenterImpl(MediaList playlist, List<Media> medias, String continuationToken, String visitorData, TabView view)
    {
        this.playlist = playlist;
        this.medias = medias;
        this.continuationToken = continuationToken;
        this.visitorData = visitorData;
        downloadLocation = AppPreferences.getDefaultDownloadLocation();
        // Restores the last format position, which is an index into the list passed to
        // setFormats().
        downloadFormat = AppPreferences.getLastUsedPlaylistDownloadResolution();
        if (this.medias == null)
        {
            this.medias = new ArrayList<>();
        }
        this.view = view;
    }

    /**
     * Shows options directly when the title is not reported empty and either the playlist has a
     * media count, is a mix, or no media is held; otherwise details are fetched first. Example: a
     * titled playlist with count 0 and 20 held media goes through fetchPlaylistDetails.
     */
    @Override
    public void initialize()
    {
        if (!AppUtils.StringUtils.isEmpty(new String[]{playlist.getTitle()}) && (playlist.getMediaCount() != 0 || playlist.isYoutubeMix() || medias.size() <= 0))
        {
            showOptions();
        }
        else
        {
            fetchPlaylistDetails();
        }
    }

    @Override
    public void attachView(@Nullable TabView view)
    {
        this.view = view;
    }

    /**
     * Pushes the current playlist and choices into the view; it does nothing while no view is
     * attached.
     */
    private void showOptions()
    {
        if (view != null)
        {
            view.setPlaylistTitle(playlist.getTitle());
            int maxCountLimit;
            // A mix offers up to 500 videos; any other playlist offers its media count capped at
            // 500.
            if(playlist.isYoutubeMix())
            {
                maxCountLimit = 500;
            }
            else
            {
                maxCountLimit = (int) Math.min(500, playlist.getMediaCount());
            }
            // The preselected count is capped at 100: a 250-item playlist offers 1 to 250 and
            // preselects 100, a 30-item playlist preselects 30, and a mix preselects 100.
            int countLimit = Math.min(maxCountLimit, 100);
            view.setMaxVideoCount(maxCountLimit);
            view.selectVideoCount(countLimit);
            // Set directly so videoCount matches the preselection without waiting for the
            // spinner's selection callback.
            videoCount = (countLimit);
            // The order of these labels defines the positions that setFormat receives and
            // getSelectedFormat maps.
            view.setFormats("M4A", "MP3", "1080P", "720P", "480P", "360P", "240P", "144P");
            view.selectFormat(downloadFormat);
            view.setDownloadLocation(downloadLocation);
        }
    }

    /**
     * Loads playlist details in the background behind a please-wait loader and then shows the
     * options, or reports an error and hides the dialog.
     */
    private void fetchPlaylistDetails()
    {
        if (view == null)
            return;
        new BackgroundLoader<Boolean>().load(view.getContext(),
                getString(R.string.please_wait), new BackgroundLoader.Task<Boolean>()
                {
                    @Override
                    public Boolean doInBackground()
                    {
                        if (view != null)
                        {
                            // The request wraps the playlist argument under the key
                            // playlistDetailArgument.
                            JSONObject argumentJson = null;
                            try
                            {
                                argumentJson = new JSONObject();
                                JSONObject json = new JSONObject();
                                new PlaylistDetailArgument(playlist).toJson(json);
                                argumentJson.put("playlistDetailArgument", json);
                            }
                            catch (JSONException e)
                            {
                                e.printStackTrace();
                            }
                            YtApiExtractor.RunParams params = new YtApiExtractor.RunParams(7, argumentJson);
                            JSONObject data = (JSONObject) new YtApiExtractor(view.getContext(), params).executeSync();
                            try
                            {
                                // Any exception while reading the response, including a null or
                                // malformed one, ends as false.
                                PlaylistDetailResponse response = new PlaylistDetailResponse(data);
                                if (response.isSuccess())
                                    fillFromResponse(response.getResult());
                                else
                                    return false;
                                return true;
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                        return false;
                    }

                    // Replaces the held media with the fetched items and, only when items came
                    // back, updates the token and visitor data for later paging.
                    private void fillFromResponse(PlaylistDetailResult result)
                    {
                        if (result.getMediaList() != null)
                            playlist = result.getMediaList();
                        if (result.getItems() != null)
                        {
                            medias.clear();
                            for (MediaWithOptionsWrapper media : result.getItems())
                                medias.add(media.getMedia());
                            continuationToken = result.getContinuationData();
                            visitorData = result.getPreviousUrl();
                        }
                    }

                    // Results reach the UI thread through the view, so they are not delivered
                    // through the view once it is detached.
                    @Override
                    public void runOnUiThread(Runnable runnable)
                    {
                        if (view != null)
                            view.postAction(runnable);
                    }

                    // On failure the toast tells a missing connection apart from other errors,
                    // then the dialog is hidden.
                    @Override
                    public void onResult(Boolean success)
                    {
                        if(view != null)
                        {
                            if(success)
                                showOptions();
                            else
                            {
                                CustomToast.makeText(view.getContext(), AppUtils.NetworkUtils.isConnected(view.getContext()) ? R.string.error : R.string.no_internet_connection).show();
                                if (view != null)
                                    view.hideDialog();
                            }
                        }
                    }
                });
    }

    /**
     * Returns an empty string while no view is attached, so a detached presenter can still build
     * its loader text.
     */
    private String getString(int resId)
    {
        if (view == null)
            return "";
        else
            return view.getContext().getResources().getString(resId);
    }

    /**
     * Stores the spinner position as given; getSelectedFormat turns it into a DownloadFormat when
     * the download starts.
     */
    @Override
    public void setFormat(int position)
    {
        downloadFormat = position;
    }

    /**
     * Receives the 1-based count from the dialog, which enqueueTasks and the paging loop compare
     * against the held media.
     */
    @Override
    public void setVideoCount(int selectedVideoCount)
    {
        videoCount = selectedVideoCount;
    }

    /**
     * Opens the folder picker at the current location; it is shown only when the view's Context is
     * an AppCompatActivity, and otherwise nothing happens.
     */
    @Override
    public void openFolderPicker()
    {
        if (view == null)
            return;
        FolderPickerConfig config = new FolderPickerConfig.FolderPickerConfigBuilder()
                .setInitialPath(downloadLocation, new ResultCallback()
                {
                    @Override
                    public void onResult(Object object)
                    {
                        // The callback given with the initial path shows the storage access
                        // dialog, but only when the Context is an Activity.
                        if (view != null && view.getContext() != null && view.getContext() instanceof Activity)
                        {
                            StorageAccessHelper.getInstance().showAccessDialog((Activity) view.getContext(), null);
                        }
                    }
                })
                .setAllowCreateFolder(true)
                .setShowHidden(false)
                .setShowFiles(true)
                .build();
        if(view.getContext() != null && view.getContext() instanceof AppCompatActivity)
            FolderPicker.newInstance(config).setCallback(this).show((AppCompatActivity) view.getContext());
    }

    /**
     * Only hides the dialog; the held choices and media stay as they are.
     */
    @Override
    public void onCancel()
    {
        if (view != null)
            view.hideDialog();
    }

    /**
     * The new folder is kept for this dialog only and used for every download in enqueueTasks; it
     * is not written back to preferences.
     */
    @Override
    public void onFolderSelected(LocalFile file)
    {
        downloadLocation = file.getPath();
        if (view != null)
            view.setDownloadLocation(downloadLocation);

    }

    /**
     * Enqueues at once when enough media are already held; otherwise loads further pages in the
     * background and decides in onResult.
     */
    @Override
    public void downloadPlaylist()
    {
        if (view == null)
            return;
        if (medias.size() >= videoCount)
            enqueueTasks();
        else
            new BackgroundLoader<Boolean>().load(view.getContext(), getString(R.string.please_wait), new BackgroundLoader.Task<Boolean>()
            {
                @Override
                public Boolean doInBackground()
                {
                    if (view != null)
                    {
                        Context context = view.getContext();
                        // Each pass requests the next page with the stored visitor data and
                        // continuation token; a failed response or an exception ends the loop.
                        JSONObject argumentJson;
                        // Keep loading pages until enough videos are known
                        do
                        {
                            // With items loaded and no token left, a request would fetch the
                            // first page again.
                            if (!medias.isEmpty() && AppUtils.StringUtils.isEmpty(new String[]{continuationToken}))
                                break;
                            argumentJson = null;
                            try
                            {
                                argumentJson = new JSONObject();
                                JSONObject json = new JSONObject();
                                PlaylistDetailArgument argument = new PlaylistDetailArgument(playlist);
                                // Passing the stored token and visitor data asks for the page
                                // after the last one received.
                                argument.setPreviousUrl(visitorData);
                                argument.setContinuationData(continuationToken);
                                argument.toJson(json);
                                argumentJson.put("playlistDetailArgument", json);
                            }
                            catch (JSONException e)
                            {
                                e.printStackTrace();
                            }
                            YtApiExtractor.RunParams params = new YtApiExtractor.RunParams(7, argumentJson);
                            JSONObject data = (JSONObject) new YtApiExtractor(context, params).executeSync();
                            try
                            {
                                PlaylistDetailResponse response = new PlaylistDetailResponse(data);
                                if (response.isSuccess())
                                    fillFromResponse(response.getResult());
                                else
                                    break;
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                                break;
                            }
                        }
                        while (medias.size() < videoCount && !AppUtils.StringUtils.isEmpty(new String[]{continuationToken}));
                    }
                    // Always reports true; onResult decides by counting the held media, not by
                    // this value.
                    return true;
                }

                // Appends the new items, unlike the initial fetch which replaces them; the token
                // is always overwritten, so a response without one ends the loop.
                private void fillFromResponse(PlaylistDetailResult result)
                {
                    if (result.getMediaList() != null)
                        playlist = result.getMediaList();
                    if (result.getItems() != null)
                        for (MediaWithOptionsWrapper media : result.getItems())
                            medias.add(media.getMedia());
                    continuationToken = result.getContinuationData();
                    visitorData = result.getPreviousUrl();
                }

                @Override
                public void runOnUiThread(Runnable runnable)
                {
                    if (view != null)
                        view.postAction(runnable);
                }

                // Example: with videoCount 100 and 40 held, pages are appended until 100 or more
                // are held or the token runs out; if only 90 arrive, the error toast is shown and
                // nothing is enqueued.
                @Override
                public void onResult(Boolean success)
                {
                    if(medias.size() >= videoCount)
                    {
                        enqueueTasks();
                    }
                    else if(view != null)
                    {
                        CustomToast.makeText(view.getContext(), AppUtils.NetworkUtils.isConnected(view.getContext()) ? R.string.error : R.string.no_internet_connection).show();
                    }
                }
            });
    }

    /**
     * Does nothing without a view, since the service intents and the dialog closing both need it.
     */
    private void enqueueTasks()
    {
        if (view != null)
        {
            // The chosen format position is saved so the next dialog preselects it.
            AppPreferences.setLastUsedPlaylistDownloadResolution(downloadFormat);
            DownloadFormat format = getSelectedFormat();
            List<VideoderTask> tasks = new ArrayList<>();
            // Takes the first videoCount media in playlist order, or all of them if fewer are
            // held.
            for (int i = 0; i < medias.size() && i < videoCount; ++i)
            {
                PreferredDownload download = new PreferredDownload(medias.get(i), format, AppPreferences.isFallbackLogicForPreferredDownloadsEnabled(), downloadLocation, AppPreferences.getDefaultChunksCount(), null);
                // Adding i to the current time makes each task's time value strictly increasing
                // within one batch of calls.
                VideoderTask task = new VideoderTask(download, System.currentTimeMillis() + i);
                tasks.add(task);
            }
            // Large selections are handed to the service in several batches
            List<List<VideoderTask>> wholeList = new ArrayList<>();
            // Tasks go to the service in groups of at most 50: 120 tasks become batches of 50, 50
            // and 20, each sent as its own service intent.
            if(tasks.size() <= 50)
            {
                wholeList.add(tasks);
            }
            else
            {
                // Each pass moves up to 50 tasks from the front of the list into a new batch, so
                // the loop ends when the list is empty.
                while (tasks.size() > 0)
                {
                    List<VideoderTask> elements = new ArrayList<>();
                    Iterator<VideoderTask> iterator = tasks.iterator();
                    while (elements.size() < 50 && iterator.hasNext())
                    {
                        elements.add(iterator.next());
                        iterator.remove();
                    }
                    wholeList.add(elements);
                }
            }
            for (List<VideoderTask> element : wholeList)
            {
                Intent startIntent = new Intent(view.getContext(), TaskManagerService.class);
                startIntent.putExtra("com.videoder.extrataskmanagertask", new TaskManagerTask(element));
                view.getContext().startService(startIntent);
            }
            // Asks the host to close the dialog. getHost() returns null once the dialog
            // has been dismissed.
            if (view.getHost() != null)
                view.getHost().onDismissRequested();
            // Hides the dialog after the host has been asked to close it, so it is gone from view
            // even if the host does not act.
            view.hideDialog();
        }
    }

    private DownloadFormat getSelectedFormat()
    {
        // Positions follow the order given to setFormats(): 0 is M4A, 1 is MP3, 2 is 1080P, and
        // so on to 7 for 144P. Any other value falls back to m4a.
        switch (downloadFormat)
        {
            case 0:
                return DownloadFormat.m4a;
            case 1:
                return DownloadFormat.mp3;
            case 2:
                return DownloadFormat._1080p;
            case 3:
                return DownloadFormat._720p;
            case 4:
                return DownloadFormat._480p;
            case 5:
                return DownloadFormat._360p;
            case 6:
                return DownloadFormat._240p;
            case 7:
                return DownloadFormat._144p;
        }
        return DownloadFormat.m4a;
    }

    /**
     * Returns the current playlist, which a details fetch may have replaced with the one from the
     * response.
     */
    @Override
    public MediaList getPlaylist()
    {
        return playlist;
    }
}
