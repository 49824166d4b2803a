/*
 * Hosts the app's main screen and routes every navigation request from its screens to one of three
 * places: the drawer, the stacked page container, or the MinimizableHouseFragment found by
 * TAG_HOUSE. onCreate sends the launch to ActivityInitLoader when RemoteConfig has no instance.
 * Otherwise it builds its helpers, and on a first creation it commits the home and house fragments
 * before handling the launching intent. Pages open through pushFragment, which adds each one to
 * the back stack, so onBackPressed can unwind them after its own checks. UpdateController turns
 * UpdateManager's status into a prompt, a toast or nothing.
 */
package com.welrabex.videoderbeta.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.kabouzeid.appthemehelper.ThemeStore;
import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.analytics.ScreenTracker;
import com.welrabex.videoderbeta.appinit.ActivityInitLoader;
import com.welrabex.videoderbeta.appinit.config.UpdateConfig;
import com.welrabex.videoderbeta.appinit.config.remote.RemoteConfig;
import com.welrabex.videoderbeta.LocationReporter;
import com.welrabex.videoderbeta.base.MainView;
import com.welrabex.videoderbeta.base.NamedCallback;
import com.welrabex.videoderbeta.extractor.UrlParser;
import com.welrabex.videoderbeta.fragments.SignInDialogFragment;
import com.welrabex.videoderbeta.fragments.MinimizableHouseFragment;
import com.welrabex.videoderbeta.fragments.browser.BrowserFragment;
import com.welrabex.videoderbeta.fragments.browser.savedsites.SavedSitesFragment;
import com.welrabex.videoderbeta.fragments.downloads.DownloadsSearchFragment;
import com.welrabex.videoderbeta.fragments.downloads.FragmentDownloads;
import com.welrabex.videoderbeta.fragments.feed.FeedFragment;
import com.welrabex.videoderbeta.fragments.downloads.TaskRequest;
import com.welrabex.videoderbeta.fragments.home.HomeFragment;
import com.welrabex.videoderbeta.fragments.media_detail.model.MediaDetailResult;
import com.welrabex.videoderbeta.fragments.navdrawer.NavDrawerViewImpl;
import com.welrabex.videoderbeta.fragments.navdrawer.view.NavDrawerView;
import com.welrabex.videoderbeta.fragments.playlist.PlaylistFragment;
import com.welrabex.videoderbeta.fragments.search.SearchFragment;
import com.welrabex.videoderbeta.fragments.search2.SearchInputFragment;
import com.welrabex.videoderbeta.fragments.uploader.UploaderFragment;
import com.welrabex.videoderbeta.fragments.ytaccount.YTAccountFragment;
import com.welrabex.videoderbeta.fragments.ytaccount.history.WatchHistoryFragment;
import com.welrabex.videoderbeta.searchnew.model.SearchResultItem;
import com.welrabex.videoderbeta.selection.PreferredDownloadManager;
import com.welrabex.videoderbeta.taskmanager.model.VideoderTask;
import com.welrabex.videoderbeta.ui.TutorialTooltips;
import com.welrabex.videoderbeta.ui.animation.StatusBarColorAnimator;
import com.welrabex.videoderbeta.update.UpdateManager;
import com.welrabex.videoderbeta.utils.Preferences;
import com.welrabex.videoderbeta.utils.PromptScheduler;
import com.welrabex.videoderbeta.utils.VideoderUtils;

import java.io.File;
import java.util.List;

import minelio.norderia.com.internal.AppUtils.StringUtils;
import minelio.norderia.com.internal.app.premium.PremiumChecker;
import minelio.norderia.com.internal.api.yt_api.impl.feeds.model.argument.FeedFetchArgument;
import minelio.norderia.com.internal.model.Media;
import minelio.norderia.com.internal.model.MediaList;
import minelio.norderia.com.internal.model.Uploader;

/**
 * The main screen: a drawer around a stacked fragment container (home at the bottom, every other
 * page pushed on the back stack) and the MinimizableHouseFragment that holds the media detail and
 * the selections panel above it. Deep-link and share intents are handed to DeepLinkHandler, or
 * open the search for the shared text.
 */
public class ActivityMain extends BaseActivity implements MainView {

    /**
     * The tags are how pages and the house are found again later; getHouse only finds the house
     * under TAG_HOUSE, so a changed tag makes every house operation here silently do nothing.
     */
    private static final String TAG_HOME = "FragmentHome";
    private static final String TAG_HOUSE = "MinimizableHouseFragment";

    /**
     * Built in onCreate; checkForUpdate and any outside caller go through this instance.
     */
    public UpdateController updateController;

    private DrawerLayout drawerLayout;
    private NavDrawerView navigationDrawer;
    private StatusBarColorAnimator statusBarAnimator;
    private TutorialTooltips tutorialTooltips;
    private PreferredDownloadManager preferredDownloadManager;
    private Preferences preferences;
    private DeepLinkHandler deepLinkHandler;
    private View statusBar;
    private PromptScheduler promptScheduler;
    private LocationReporter locationReporter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without remote config the app was not started through the loader: go there first.
        if (RemoteConfig.getInstance() == null) {
            // A copy of the current intent keeps its action and extras, so a deep link or share
            // that launched this activity still reaches the loader.
            Intent init = new Intent(getIntent());
            init.setClass(this, ActivityInitLoader.class);
            startActivity(init);
            // finish() inside onCreate makes the system skip onStart and onResume, which would
            // otherwise use fields that are never set on this path.
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        statusBar = findViewById(R.id.status_bar);
        statusBarAnimator = new StatusBarColorAnimator(statusBar, ThemeStore.primaryColor(this));
        tutorialTooltips = new TutorialTooltips(this);
        preferredDownloadManager = new PreferredDownloadManager();
        // Whenever the download manager reports a result, the selections panel in the house is
        // refreshed, if the house exists.
        preferredDownloadManager.addListener(new NamedCallback() {
            @Override
            public void onResult(Object object) {
                MinimizableHouseFragment house = getHouse();
                if (house != null) house.updateSelections();
            }

            @Override
            public String getName() {
                return "ActivityMain";
            }
        });
        // The load starts only after the listener is registered, so its result is not missed.
        preferredDownloadManager.loadAsync(this);
        promptScheduler = new PromptScheduler(this);
        locationReporter = new LocationReporter(this);
        preferences = new Preferences();
        updateController = new UpdateController();
        deepLinkHandler = new DeepLinkHandler(this);
        navigationDrawer = new NavDrawerViewImpl(this);

        // On recreation the FragmentManager restores both fragments itself, and the intent was
        // already handled, so neither step is repeated.
        if (savedInstanceState == null) {
            // commitNow makes the house and home fragments exist right away, so handleIntent below
            // can find the house and push pages on top of home.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.stacked_fragment_container, HomeFragment.newInstance(), TAG_HOME)
                    .replace(R.id.minimizable_house_container, MinimizableHouseFragment.newInstance(), TAG_HOUSE)
                    .commitNow();
            handleIntent(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newer intent rather than the launching
        // one.
        setIntent(intent);
        handleIntent(intent);
    }

    /**
     * Deep-link actions go to DeepLinkHandler; a shared playlist or channel link opens its page,
     * other shared text opens the search with it.
     */
    protected void handleIntent(Intent intent) {
        // A true result from DeepLinkHandler means the intent was consumed, and nothing else runs.
        if (intent == null || deepLinkHandler.handleIntent(intent)) return;
        if (Intent.ACTION_SEND.equals(intent.getAction())) {
            String text = intent.getStringExtra(Intent.EXTRA_TEXT);
            if (!StringUtils.isBlankOrInvalid(text)) {
                UrlParser parser = new UrlParser(text);
                // Type 2 is checked before type 3, so text that yields both opens the media list,
                // not the uploader.
                SearchResultItem mediaList = parser.getResultByType(2);
                SearchResultItem uploader = parser.getResultByType(3);
                if (mediaList != null) {
                    showMediaList(mediaList.getMediaList());
                } else if (uploader != null) {
                    showUploader(uploader.getUploader());
                } else {
                    // With focus false, search goes straight to showSearchResults and pushes the
                    // results page.
                    search(text, false);
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with disconnect in onStop, so the reporter is connected only while the activity
        // is started.
        locationReporter.connect();
    }

    @Override
    protected void onResume() {
        super.onResume();
        navigationDrawer.onResume();
        // Each resume schedules the prompt scheduler's run again.
        promptScheduler.scheduleRun(1000);
        ScreenTracker.trackMainScreen(this);
    }

    @Override
    protected void onPause() {
        navigationDrawer.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        locationReporter.disconnect();
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // Back is tried in order: drawer, house content, expanded detail, browser, then the back
        // stack; the first step that acts ends it.
        if (isDrawerOpen()) {
            closeDrawer();
            return;
        }
        MinimizableHouseFragment house = getHouse();
        // While the house reports content showing, Back ends here and nothing else happens.
        if (house != null && house.isContentShowing()) {
            return;
        }
        // An expanded detail is left to this caller: it goes down to its minimized place.
        if (house != null && house.getLargeDetail() != null && !house.canGoBack()) {
            minimizePlayer();
            return;
        }
        // The browser takes Back first: its windows, the page's own history, the sites grid's edit mode.
        Fragment page = getSupportFragmentManager().findFragmentById(R.id.stacked_fragment_container);
        // The browser presenter returns true when it used the Back itself.
        if (page instanceof BrowserFragment && ((BrowserFragment) page).getPresenter().onBackPressed()) {
            return;
        }
        // The default pops the last pushFragment entry; with only home left, the activity
        // finishes.
        super.onBackPressed();
    }

    @Override
    public void onInsetsUpdated() {
        updateInsets();
    }

    @Override
    public boolean shouldShowAds() {
        return true;
    }

    // region: members the app's screens call

    private MinimizableHouseFragment getHouse() {
        // Returns null when no fragment has TAG_HOUSE, for example before the first commit, which
        // is why every caller checks for null.
        return (MinimizableHouseFragment) getSupportFragmentManager().findFragmentByTag(TAG_HOUSE);
    }

    /**
     * Puts a page on top of the stacked container; back returns to the page below.
     */
    private void pushFragment(Fragment fragment, String tag) {
        // The same tag names both the fragment and its back stack entry. commitAllowingStateLoss
        // lets a push made after state saving go through instead of throwing, though it may be
        // lost on restore.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.stacked_fragment_container, fragment, tag)
                .addToBackStack(tag)
                .commitAllowingStateLoss();
    }

    public void closeDialogs() {
        // Every DialogFragment the manager holds is dismissed, allowing state loss for the same
        // reason as pushFragment.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment) {
                ((DialogFragment) fragment).dismissAllowingStateLoss();
            }
        }
    }

    public void closeDrawer() {
        // drawerLayout stays null when onCreate redirected to the loader before setContentView.
        if (drawerLayout != null) drawerLayout.closeDrawer(GravityCompat.START);
    }

    /**
     * Hides what lies above the pages: tutorial showcases and the selections panel.
     */
    public void hideOverlays() {
        if (tutorialTooltips != null) tutorialTooltips.dismissShowcases();
        MinimizableHouseFragment house = getHouse();
        if (house != null) house.clearSelection();
    }

    public void minimizePlayer() {
        MinimizableHouseFragment house = getHouse();
        if (house != null) house.stopDetails();
    }

    public void openMediaDetail(MediaDetailResult result) {
        showMediaDetail(result);
    }

    public void openUploader(Uploader uploader) {
        showUploader(uploader);
    }

    public void openMediaList(MediaList mediaList) {
        showMediaList(mediaList);
    }

    public void openDownloads(TaskRequest taskRequest) {
        pushFragment(FragmentDownloads.newInstance(taskRequest), "FragmentDownloads");
    }

    public void openBrowser(String url) {
        pushFragment(BrowserFragment.newInstance(url), "FragmentBrowser");
    }

    public void openManageSites() {
        pushFragment(SavedSitesFragment.newInstance(), "FragmentManageSavedSites");
    }

    /**
     * Runs the search for query, or with focus opens the search box holding it.
     */
    public void search(String query, boolean focus) {
        // With focus, the search box opens with focus true, search-now false and the last flag
        // true.
        if (focus) showSearch(query, true, false, true);
        else showSearchResults(query, false);
    }

    /**
     * Opens the account page; confirm is the sign-out deep link's request to ask first.
     */
    public void showYTAccount(boolean confirm) {
        // Dialogs and the drawer are closed first so that the pushed account page is what the user
        // sees.
        closeDialogs();
        closeDrawer();
        pushFragment(YTAccountFragment.newInstance(), "FragmentYTAccount");
    }

    /**
     * The account page shows the sign-in when no account is signed in.
     */
    @Override
    public void openSignIn() {
        showYTAccount(false);
    }

    public void checkForUpdate() {
        updateController.checkForUpdate(true);
    }

    /**
     * With the update file downloaded, offers to install it; otherwise offers to download it.
     */
    public void showUpdatePrompt(boolean downloaded) {
        // Without a remote config there is nothing to offer. A finishing activity gets no dialog,
        // since its window is going away.
        final UpdateConfig config = RemoteConfig.getInstance() != null ? RemoteConfig.getInstance().getUpdateConfig() : null;
        if (config == null || isFinishing()) return;
        // A downloaded file is only used when UpdateManager still finds it. For example, a call
        // with true whose file is gone shows the update button and starts a new download instead
        // of installing.
        final boolean hasFile = downloaded && UpdateManager.hasUpdateFile(config, this);
        new MaterialDialog.Builder(this)
                .title(getString(R.string.update_available))
                .content(config.getVersionName() != null ? config.getVersionName() : "")
                .positiveText(hasFile ? R.string.install : R.string.update)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        if (hasFile) {
                            installUpdate(config);
                        } else {
                            UpdateManager.startUpdateDownload(ActivityMain.this, false);
                        }
                    }
                })
                .show();
    }

    private void installUpdate(UpdateConfig config) {
        // The APK is looked up by the packet's file name under the plugin temp path, so this must
        // match where the update download stores it.
        File apk = new File(VideoderUtils.getExternalPluginTempPath(this),
                VideoderUtils.buildUpdatePluginPacket(config, false).getFileName());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The package-archive MIME type lets the system package installer handle the file.
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        // NEW_TASK opens the installer in a task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public FragmentDownloads getDownloadsFragment() {
        // The tag must match the one openDownloads pushes with. Any other fragment type, or none,
        // gives null.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("FragmentDownloads");
        return fragment instanceof FragmentDownloads ? (FragmentDownloads) fragment : null;
    }

    public boolean hasMinimizableContent() {
        MinimizableHouseFragment house = getHouse();
        // Only a present mini detail counts; a large detail alone gives false.
        return house != null && house.getMiniDetail() != null;
    }

    /**
     * Checks the remote config's update and reacts on its status (see UpdateManager.checkUpdateStatus).
     */
    public class UpdateController {

        public void checkForUpdate(boolean userInitiated) {
            UpdateConfig config = RemoteConfig.getInstance() != null ? RemoteConfig.getInstance().getUpdateConfig() : null;
            // A missing config is treated as status 4, which falls to the default branch.
            int status = config == null ? 4 : UpdateManager.checkUpdateStatus(ActivityMain.this, config);
            // Status 0 offers the update, using the file when it exists; 2 always offers a
            // download. Statuses 1 and 3 and any other value only show something for a
            // user-started check, so background checks stay silent for them.
            switch (status) {
                case 0:
                    showUpdatePrompt(true);
                    break;
                case 1:
                    if (userInitiated) Toast.makeText(ActivityMain.this, R.string.update_downloading, Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    showUpdatePrompt(false);
                    break;
                case 3:
                    if (userInitiated) showUpdatePrompt(false);
                    break;
                default:
                    if (userInitiated) Toast.makeText(ActivityMain.this, R.string.no_update_available, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    // endregion

    // region: MainView

    @Override
    public void openDownloadsSearch(@Nullable List<VideoderTask> list) {
        pushFragment(DownloadsSearchFragment.newInstance(list), "FragmentDownloadsSearch");
    }

    @Override
    public boolean isFragmentVisible(String key) {
        MinimizableHouseFragment house = getHouse();
        // The house is asked first. Otherwise the key is looked up as a fragment tag, and that
        // fragment must be added and visible.
        if (house != null && house.isFragmentVisible(key)) return true;
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(key);
        return fragment != null && fragment.isVisible();
    }

    @Override
    public void showMedia(Media media) {
        showMediaDetail(new MediaDetailResult(media, "main"));
    }

    @Override
    public void showPlayer(Media video, boolean isLocal, float speed, float volume, int brightness, int width, int height) {
        // Only the video goes into the result. It is marked as loading and set to mode 1 before
        // the house shows it.
        MediaDetailResult result = new MediaDetailResult(video, "player");
        result.setLoading(true);
        result.setMode(1);
        showMediaDetail(result);
    }

    @Override
    public void openYtAccount() {
        showYTAccount(false);
    }

    /**
     * The page or panel shown has changed: reports the screen now on top.
     */
    @Override
    public void trackMainScreen() {
        ScreenTracker.trackMainScreen(this);
    }

    @Override
    public void onPause2() {
    }

    @Override
    public void showManageSites() {
        openManageSites();
    }

    @Override
    public void showMediaDetail(MediaDetailResult mediaDetailResult) {
        MinimizableHouseFragment house = getHouse();
        if (house != null) house.showDetail(mediaDetailResult);
    }

    @Override
    public void updateMediaDetail(MediaDetailResult mediaDetailResult) {
        MinimizableHouseFragment house = getHouse();
        // The house is refreshed with only one fact: whether the result's mode is 1.
        if (house != null) house.refreshDetail(mediaDetailResult.getMode() == 1);
    }

    @Override
    public void clearBackStack(int index) {
        // Popping with a null name and INCLUSIVE removes every back stack entry. Home was added
        // without one, so it stays.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * Makes the page just opened visible: the large media detail collapses out of its way.
     */
    @Override
    public void setVisible(boolean visible) {
        // Only a true value acts; false leaves the detail as it is.
        if (visible) minimizePlayer();
    }

    @Override
    public void showMediaList(MediaList mediaList) {
        pushFragment(PlaylistFragment.newInstance(mediaList), "FragmentPlaylist");
    }

    @Override
    public void showSignInDialog(VideoderTask task) {
        // The dialog is shown through the FragmentManager, so closeDialogs can find and dismiss
        // it.
        SignInDialogFragment.newInstance(task).show(getSupportFragmentManager(), "SignInDialogFragment");
    }

    @Override
    public void startActivityIntent(Intent intent) {
        startActivity(intent);
    }

    @Override
    public void showInBrowser(String url) {
        openBrowser(url);
    }

    /**
     * Opens the browser from a browser icon; switchToNewTab opens it on a new tab.
     */
    @Override
    public void showBrowser(boolean switchToNewTab) {
        // Uses the same tag as openBrowser, so both kinds of browser page are found under one
        // name.
        pushFragment(BrowserFragment.newInstanceSwitchToNewTab(switchToNewTab), "FragmentBrowser");
    }

    @Override
    public void toggleDrawer() {
        if (isDrawerOpen()) closeDrawer();
        else drawerLayout.openDrawer(GravityCompat.START);
    }

    @Override
    public boolean isDrawerOpen() {
        return drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START);
    }

    @Override
    public Preferences getPreferences() {
        return preferences;
    }

    @Override
    public PreferredDownloadManager getSettings() {
        return preferredDownloadManager;
    }

    @Override
    public void showDownloads() {
        openDownloads(new TaskRequest());
    }

    @Override
    public void onStart2() {
    }

    @Override
    public void hideKeyboard() {
        // Without a focused view there is no window token to hide the keyboard from, so nothing is
        // done.
        View focus = getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    @Override
    public StatusBarColorAnimator getStatusBarAnimator() {
        return statusBarAnimator;
    }

    @Override
    public void updateInsets() {
        if (statusBar != null) {
            // The status bar view's height follows the top inset held by the inherited field.
            // requestLayout makes the changed LayoutParams take effect.
            statusBar.getLayoutParams().height = insetTop;
            statusBar.requestLayout();
        }
        if (navigationDrawer != null) {
            // The insets are passed in the order left, right, top, bottom.
            navigationDrawer.setPadding(systemWindowInsetLeft, systemWindowInsetRight, insetTop, systemWindowInsetBottom);
        }
    }

    @Override
    public void showFeed(FeedFetchArgument feedArgument, String filterString) {
        pushFragment(FeedFragment.newInstance(feedArgument, filterString), "FragmentFeed");
    }

    /**
     * Remove ads: opens the premium add-on's store page.
     */
    @Override
    public void clearSelection() {
        PremiumChecker.openInStore(this, null);
    }

    @Override
    public NavDrawerView getNavigationDrawer() {
        return navigationDrawer;
    }

    /**
     * The large detail faded out by Back or swiped off to a side leaves the house.
     */
    @Override
    public void removeMediaDetail() {
        MinimizableHouseFragment house = getHouse();
        if (house != null) house.removeDetail(1);
    }

    @Override
    public void onMiniDetailVisibilityChanged(boolean visible) {
        // A change in the mini detail's visibility changes what is on top, so the screen is
        // reported again.
        trackMainScreen();
    }

    @Override
    public void goBack() {
        onBackPressed();
    }

    /**
     * The minimized player's right and bottom margins in pixels (its callers place the player with them).
     */
    @Override
    public int[] getMinimizedPlayerMargins() {
        // getDimension gives a float in pixels, and the cast drops the fraction, so 12.75 becomes
        // 12. Both margins get this same value.
        int margin = (int) getResources().getDimension(R.dimen.minimized_player_margin);
        return new int[]{margin, margin};
    }

    /**
     * The selection bubble's bottom margin in pixels (its callers place the bubble with it).
     */
    @Override
    public int getBubblePad() {
        // Truncated to whole pixels in the same way as the player margins.
        return (int) getResources().getDimension(R.dimen.bubble_pad);
    }

    @Override
    public void onSignInHandled() {
        // The drawer's onResume is reused to refresh it after a sign-in.
        navigationDrawer.onResume();
    }

    @Override
    public void onFragmentClosed() {
        // Closing a page uncovers another one, so the screen is reported again.
        trackMainScreen();
    }

    @Override
    public TutorialTooltips getTutorialTooltips() {
        return tutorialTooltips;
    }

    @Override
    public void onAccountChanged() {
        // An account change refreshes the drawer through the same onResume path.
        navigationDrawer.onResume();
    }

    /**
     * Opens the search box: the flags are the box's select-all, custom engine and save-in-history.
     */
    @Override
    public void showSearch(@Nullable String query, boolean focus, boolean searchNow, boolean isTitle) {
        pushFragment(SearchInputFragment.newInstance(query, focus, searchNow, isTitle), "FragmentSearchInput");
    }

    @Override
    public void showUploader(Uploader uploader) {
        pushFragment(UploaderFragment.newInstance(uploader), "FragmentUploader");
    }

    @Override
    public void showSearchResults(String query, boolean isSubtitle) {
        pushFragment(SearchFragment.newInstance(query), "FragmentSearch");
    }

    @Override
    public void onFragmentVisibilityChanged(boolean visible, String fragmentTag) {
        // Every visibility change, shown or hidden, re-reports the current screen.
        trackMainScreen();
    }

    @Override
    public void showSnackbar(String text, int length, String action, View.OnClickListener actionListener) {
        // The snackbar is anchored to the stacked container. An action button is added only when
        // action text is given.
        Snackbar snackbar = Snackbar.make(findViewById(R.id.stacked_fragment_container), text, length);
        if (action != null) snackbar.setAction(action, actionListener);
        snackbar.show();
    }

    /**
     * The player asks for the screen orientation it plays in.
     */
    @Override
    public void setScreenOrientation(int orientation) {
        setRequestedOrientation(orientation);
    }

    @Override
    public void showWatchHistory() {
        pushFragment(WatchHistoryFragment.newInstance(), "FragmentWatchHistory");
    }

    @Override
    public void onFragmentVisibilityChanged(boolean visible, boolean animate, String fragmentTag) {
        // Behaves like the two-argument overload; the animate flag does not change what is
        // reported.
        trackMainScreen();
    }

    /**
     * Shares the text (a link) through the system's share sheet.
     */
    @Override
    public void shareText(String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // createChooser shows the picker with its title every time, instead of letting a default
        // app take the share.
        startActivity(Intent.createChooser(intent, getString(R.string.share_via)));
    }

    // endregion
}
