package com.welrabex.videoderbeta.base;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.view.View;

import com.welrabex.videoderbeta.selection.PreferredDownloadManager;
import com.welrabex.videoderbeta.fragments.media_detail.model.MediaDetailResult;
import com.welrabex.videoderbeta.fragments.navdrawer.view.NavDrawerView;
import com.welrabex.videoderbeta.taskmanager.model.VideoderTask;
import com.welrabex.videoderbeta.ui.TutorialTooltips;
import com.welrabex.videoderbeta.ui.animation.StatusBarColorAnimator;
import com.welrabex.videoderbeta.utils.Preferences;

import minelio.norderia.com.internal.api.yt_api.impl.feeds.model.argument.FeedFetchArgument;
import minelio.norderia.com.internal.model.Media;
import minelio.norderia.com.internal.model.MediaList;
import minelio.norderia.com.internal.model.Uploader;

import java.util.List;

/**
 * Operations the main screen offers its callers. Lifecycle reaches it through onStart2, onResume2,
 * onPause2 and onStop2, which must be called in the matching order.
 */
public interface MainView {

    /**
     * The list may be null.
     */
    void showTasks(@Nullable List<VideoderTask> list);

    boolean hasItem(String key);

    void showMedia(Media media);

    void showPlayer(Media video, boolean isLocal, float speed, float volume, int brightness, int width, int height);

    void dismissDialogs();

    void scrollToTop();

    void onPause2();

    void onResume2();

    void showMediaDetail(MediaDetailResult mediaDetailResult);

    void updateMediaDetail(MediaDetailResult mediaDetailResult);

    void selectTab(int index);

    void setVisible(boolean visible);

    void showMediaList(MediaList mediaList);

    void showTask(VideoderTask task);

    void startActivityIntent(Intent intent);

    void showMessage(String string);

    void setLoading(boolean loading);

    void toggleDrawer();

    boolean isDrawerOpen();

    Preferences getPreferences();

    PreferredDownloadManager getSettings();

    void onStop2();

    void onStart2();

    void hideKeyboard();

    StatusBarColorAnimator getDialogs();

    void updateInsets();

    void showFeed(FeedFetchArgument feedArgument, String filterString);

    void clearSelection();

    NavDrawerView getNavigationDrawer();

    void refresh();

    void setRefreshing(boolean b);

    void reload();

    int[] getColors();

    int getColumnCount();

    void showRetry();

    void checkLocaleChanged();

    TutorialTooltips getHost();

    void showLoading();

    /**
     * The query may be null; focus, searchNow and isTitle are passed as independent flags.
     */
    void showSearch(@Nullable String query, boolean focus, boolean searchNow, boolean isTitle);

    void showUploader(Uploader uploader);

    void showTitle(String title, boolean isSubtitle);

    void showSubtitle(boolean show, String subtitle);

    void showSnackbar(String text, int length, String action, View.OnClickListener actionListener);

    void showProgress(int progress);

    void updateMenu();

    void showStatus(boolean show, boolean animate, String text);

    void openUrl(String url);

    /**
     * Opens the account sign-in, for actions that need a signed-in account.
     */
    void openSignIn();

}
