/*
 * Lists the operations the app's main screen exposes to the code it hosts: navigation to screens
 * (media, media lists, uploaders, feeds, search, downloads, browser, player), drawer and
 * back-stack control, snackbars and intents, and accessors for shared objects such as preferences,
 * the status bar animator and tutorial tooltips. The interface holds no state or call order of its
 * own; each implementation decides how these requests are carried out.
 */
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
 * Operations the main screen offers its callers.
 */
public interface MainView {

    /**
     * The list is annotated nullable, so implementations must accept a null list here.
     */
    void openDownloadsSearch(@Nullable List<VideoderTask> list);

    boolean isFragmentVisible(String key);

    void showMedia(Media media);

    /**
     * Speed, volume, brightness and size are passed in as separate values, so callers must supply
     * every one of them, not just the media.
     */
    void showPlayer(Media video, boolean isLocal, float speed, float volume, int brightness, int width, int height);

    void openYtAccount();

    void trackMainScreen();

    void onPause2();

    void showManageSites();

    void showMediaDetail(MediaDetailResult mediaDetailResult);

    void updateMediaDetail(MediaDetailResult mediaDetailResult);

    void clearBackStack(int index);

    void setVisible(boolean visible);

    void showMediaList(MediaList mediaList);

    void showSignInDialog(VideoderTask task);

    void startActivityIntent(Intent intent);

    void showInBrowser(String url);

    void showBrowser(boolean switchToNewTab);

    void toggleDrawer();

    boolean isDrawerOpen();

    Preferences getPreferences();

    PreferredDownloadManager getSettings();

    void showDownloads();

    void onStart2();

    void hideKeyboard();

    StatusBarColorAnimator getStatusBarAnimator();

    void updateInsets();

    void showFeed(FeedFetchArgument feedArgument, String filterString);

    void clearSelection();

    NavDrawerView getNavigationDrawer();

    void removeMediaDetail();

    void onMiniDetailVisibilityChanged(boolean visible);

    void goBack();

    /**
     * Returns a raw int array; its length and element order are fixed by the implementation, not
     * by this interface.
     */
    int[] getMinimizedPlayerMargins();

    int getBubblePad();

    void onSignInHandled();

    void onFragmentClosed();

    TutorialTooltips getTutorialTooltips();

    void onAccountChanged();

    /**
     * The query may be null; the three flags are passed separately from it.
     */
    void showSearch(@Nullable String query, boolean focus, boolean searchNow, boolean isTitle);

    void showUploader(Uploader uploader);

    void showSearchResults(String query, boolean isSubtitle);

    /**
     * Overload without the animate flag; the second overload below adds it.
     */
    void onFragmentVisibilityChanged(boolean visible, String fragmentTag);

    void showSnackbar(String text, int length, String action, View.OnClickListener actionListener);

    void setScreenOrientation(int orientation);

    void showWatchHistory();

    void onFragmentVisibilityChanged(boolean visible, boolean animate, String fragmentTag);

    void shareText(String text);

    /**
     * Opens the account sign-in, for actions that need a signed-in account.
     */
    void openSignIn();

}
