/*
 * Wipes the user's data after the user confirms. onCreate shows a confirm dialog; on confirm, a
 * BackgroundLoader runs deleteAndCheck off the UI thread while a wait message is shown.
 * deleteAndCheck posts to the server's deleteuserinfo endpoint. Only if the response reports
 * success does it clear local preferences, caches, files, task databases and saved sites through
 * clearUserData. A true result exits the app, while false shows an error toast and closes the
 * activity.
 */
package com.welrabex.videoderbeta.activities;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.cache.CacheHelper;
import com.welrabex.videoderbeta.fragments.browser.sites.store.SavedSites;
import com.welrabex.videoderbeta.fragments.preferences.preferencefragment.Interactor.factory.PreferenceActionHandler;
import com.welrabex.videoderbeta.fragments.preferences.preferencefragment.dialogs.BackgroundLoader;
import com.welrabex.videoderbeta.fragments.preferences.preferencefragment.dialogs.ConfirmDialog;
import com.welrabex.videoderbeta.fragments.search.history.KeywordHistoryDao;
import com.welrabex.videoderbeta.main.AppPreferences;
import com.welrabex.videoderbeta.network.ApiResponse;
import com.welrabex.videoderbeta.network.RequestHelper;
import com.welrabex.videoderbeta.taskmanager.database.TaskLoader;
import com.welrabex.videoderbeta.taskmanager.database.VideoderTaskDatabaseHelper;
import com.welrabex.videoderbeta.taskmanager.ffmpeg.FfmpegHelper;
import com.welrabex.videoderbeta.taskmanager.model.VideoderTask;
import com.welrabex.videoderbeta.ui.animation.CustomToast;
import com.welrabex.videoderbeta.utils.VideoderUtils;
import com.crashlytics.android.Crashlytics;
import com.telvatec.database.FastDownloaderDatabaseHelper;
import com.google.gson.reflect.TypeToken;
import com.evrolix.hlsdownloader.database.DownloadDatabaseHelper;

import android_file.io.LocalFile;

import java.util.List;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;

public class ActivityDeleteUserInfo extends AppCompatActivity {

    /**
     * Handler on the main looper, created in onCreate; it backs the loader's runOnUiThread hook.
     */
    private Handler handler;
    /**
     * Stays null until the user confirms, so onCancel can tell a plain cancel from one made after
     * the deletion started.
     */
    private BackgroundLoader<Boolean> task;
    private Context context;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete_user_info);

        handler = new Handler(Looper.getMainLooper());
        context = this;

        showConfirmDialog();
    }

    private void showConfirmDialog() {
        new ConfirmDialog().show(context
                , context.getString(R.string.are_you_sure)
                , context.getString(R.string.delete_information_warning_text)
                , context.getString(R.string.delete)
                , context.getString(R.string.cancel)
                , new ConfirmDialog.Callback() {
                    @Override
                    public void onConfirm() {
                        task = new BackgroundLoader<>();
                        task.load(context, context.getString(R.string.please_wait), new BackgroundLoader.Task<Boolean>() {
                            @Override
                            public Boolean doInBackground() {
                                return deleteAndCheck();
                            }

                            @Override
                            public void runOnUiThread(Runnable r) {
                                handler.post(r);
                            }

                            @Override
                            public void onResult(Boolean result) {
                                if (result) {
                                    VideoderUtils.exitApp(ActivityDeleteUserInfo.this);
                                } else {
                                    CustomToast.makeText(context, R.string.error).show();
                                    finish();
                                }
                            }
                        });
                    }

                    @Override
                    public void onCancel() {
                        // Finishes only when no deletion task exists; once one has started,
                        // closing the activity is left to onResult.
                        if (task == null) {
                            finish();
                        }
                    }
                });
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Returns true only when the server response is non-null with a true status and clearUserData
     * completes. A null or failed response, or any exception from the clearing steps, gives false.
     */
    private Boolean deleteAndCheck() {
        // Start time for the minimum-duration padding below.
        long startT = System.currentTimeMillis();

        Request request = new Request.Builder()
                .url(HttpUrl.parse(AppPreferences.getApiEndPoint() + "/deleteuserinfo"))
                .post(new FormBody.Builder().build()).build();

        ApiResponse<Object> res = RequestHelper.fetch(new RequestHelper.RequestOptions.RequestOptionsBuilder(request)
                        .policy(1)
                        .cacheResult(false).build(),
                new TypeToken<ApiResponse<Object>>() {
                }.getType());

        if (res != null && res.getStatus()) {
            try {
                clearUserData(context);

                // Pads the whole operation to at least 2500 ms. If the request and clearing took
                // 900 ms, it sleeps 1600 ms. If they took 3000 ms, the delay is negative and there
                // is no sleep.
                long delay = 2500 - (System.currentTimeMillis() - startT);

                // An interrupted sleep is ignored, and the call still counts as a success.
                if (delay > 0) try {
                    Thread.sleep(delay);
                } catch (Exception ignored) {
                }

                return true;
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
        }

        return false;
    }

    /**
     * @param context -
     *                erases all the preferences, persistent caches, database data, saved sites etc.
     */
    private void clearUserData(Context context) {
        // An exception in any step skips the remaining steps and is rethrown, so
        // deleteAndCheck returns false.
        try {
            // Preferences are reset first, and the theme settings are then re-applied from the
            // reset values.
            AppPreferences.resetPreferences();
            VideoderUtils.applyThemeSettings(context.getApplicationContext(), true);

            CacheHelper.clearAll(false);
            new LocalFile(context.getCacheDir()).deleteRecursively();
            FfmpegHelper.getFfmpegDir(context).deleteRecursively();
            new KeywordHistoryDao().clearAll();

            // Tasks are loaded with the same argument before each removal; the first list is
            // deleted and removed from the database.
            List<VideoderTask> list = new TaskLoader().loadTasks(true);
            PreferenceActionHandler.deleteTasks(list);
            PreferenceActionHandler.removeTasksFromDatabase(list);
            // A second, fresh load is also removed from the database, covering any rows still
            // present after the first pass.
            PreferenceActionHandler.removeTasksFromDatabase(new TaskLoader().loadTasks(true));

            VideoderTaskDatabaseHelper.reset(context.getApplicationContext());
            FastDownloaderDatabaseHelper.reinit(context.getApplicationContext());
            DownloadDatabaseHelper.reset(context.getApplicationContext());

            // The database files are deleted between two rounds of helper resets.
            context.deleteDatabase("videoder_task.db");
            context.deleteDatabase(FastDownloaderDatabaseHelper.DB_NAME);

            // The same three resets run again after the files are gone, so each helper is
            // reinitialised once the old files no longer exist.
            VideoderTaskDatabaseHelper.reset(context.getApplicationContext());
            FastDownloaderDatabaseHelper.reinit(context.getApplicationContext());
            DownloadDatabaseHelper.reset(context.getApplicationContext());

            SavedSites.getInstance().clearSaved();

            // Caches are cleared once more at the end, this time with both flag values.
            CacheHelper.clearAll(false);
            CacheHelper.clearAll(true);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }
}
