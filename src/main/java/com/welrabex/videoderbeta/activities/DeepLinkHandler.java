/*
 * Turns an incoming Intent into one action on the hosting ActivityMain, chosen by the intent's
 * action string and shaped by its string extras. The main activity builds one handler around
 * itself and passes each intent to handleIntent, which walks an if-else chain where the first
 * matching branch wins. Some branches compare the action exactly, while others only test that it
 * contains the expected text. Most branches first clear the screen by closing dialogs and the
 * drawer, hiding overlays and often minimizing the player, then post the navigation through
 * runOnUiThread. The boolean result reports whether the intent was consumed.
 */
package com.welrabex.videoderbeta.activities;

import android.content.Intent;
import android.net.Uri;
import android.util.Patterns;

import com.welrabex.videoderbeta.analytics.EventTracker;
import com.welrabex.videoderbeta.base.DualCallback;
import com.welrabex.videoderbeta.extractor.UrlParser;
import com.welrabex.videoderbeta.fragments.browser.utils.BrowserSettings;
import com.welrabex.videoderbeta.fragments.downloads.TaskRequest;
import com.welrabex.videoderbeta.fragments.media_detail.model.MediaDetailResult;
import com.welrabex.videoderbeta.fragments.search2.SearchInputFragment;
import com.welrabex.videoderbeta.main.DownloadPreferences;
import com.welrabex.videoderbeta.searchnew.model.SearchResultItem;
import com.welrabex.videoderbeta.taskmanager.model.download.DownloadFormat;
import com.welrabex.videoderbeta.taskmanager.model.download.PreferredDownload;
import com.welrabex.videoderbeta.utils.SocialFollowHelper;
import com.welrabex.videoderbeta.utils.VideoderUtils;
import com.welrabex.videoderbeta.utils.sponsored.SponsoredDialog;
import com.welrabex.videoderbeta.utils.pushbanner.PushBannerManager;

import minelio.norderia.com.internal.model.Media;
import minelio.norderia.com.internal.AppUtils.StringUtils;

import java.util.ArrayList;

public class DeepLinkHandler {
    /**
     * The only state the handler keeps; every branch reads extras from the intent and acts through
     * this activity.
     */
    private ActivityMain activity;
    public DeepLinkHandler(ActivityMain activity){
        this.activity = activity;
    }

    /**
     * Returns true once a branch has acted. A branch whose required extra is missing or invalid
     * drops out of the chain and reaches the final return false, as does an action that matches no
     * branch; for example, an open_media_detail intent with a blank url returns false without
     * touching the UI.
     */
    public boolean handleIntent(final Intent intent){
        // Rejecting a blank or invalid action here lets the later getAction() comparisons run
        // without a null check.
        if(StringUtils.isBlankOrInvalid(intent.getAction())){
            return false;
        }else if(intent.getAction().equals("videoder.deep_link.action.dismiss_push_banner")){
            (new PushBannerManager()).clearCache(null);
            return true;
        }else if(intent.getAction().equals("videoder.deep_link.action.open_app")){
            // Only dialogs, drawer and overlays are cleared so the main screen shows; the player
            // is left as it is.
            activity.closeDialogs();
            activity.closeDrawer();
            activity.hideOverlays();
            return true;
        }else if(intent.getAction().equals("videoder.deep_link.action.close_app")){
            VideoderUtils.exitApp(activity);
            return true;
        }else if(intent.getAction().equals("videoder.deep_link.action.delete_user_information")){
            activity.startActivity(new Intent(activity, ActivityDeleteUserInfo.class));
            return true;
        }else if(intent.getAction().equals("videoder.deep_link.action.open_media_detail")){
            // The url is required; without it this branch does nothing and the method returns
            // false.
            final String url = intent.getStringExtra("url");
            if(!StringUtils.isBlankOrInvalid(url)){
                activity.closeDialogs();
                activity.closeDrawer();
                activity.hideOverlays();
                final String mode = intent.getStringExtra("mode");
                // Mode 2 only when explicitly requested, 1 otherwise
                int modeInt = 1;
                try{
                    // Worked values: "2" gives 2, "3" keeps 1, and non-numeric text such as "abc"
                    // throws NumberFormatException, which is swallowed and also keeps 1.
                    if(!StringUtils.isBlankOrInvalid(mode) && Integer.parseInt(mode) == 2) modeInt = 2;
                }catch (NumberFormatException ignored){}
                // Autoplay is on only for exactly "1"; a missing extra or any other value leaves
                // it off.
                final boolean autoPlay = (intent.getStringExtra("autoplay") != null && intent.getStringExtra("autoplay").equals("1"));
                // The default is the reverse of autoplay: animation stays on when the extra is
                // absent or "1", and only a present value other than "1", such as "0", turns it
                // off.
                final boolean animate = !(intent.getStringExtra("animate_appear") != null && !intent.getStringExtra("animate_appear").equals("1"));
                // The Media is built from the url alone, with the literal type "unknown".
                Media media = new Media("unknown", url);
                MediaDetailResult result = new MediaDetailResult(media, "deep_link");
                // The autoplay flag is passed through setLoading.
                result.setLoading(autoPlay);
                result.setMode(modeInt);
                // The animate flag sets setEnabled and setFavorite to opposite values: animate
                // gives enabled true and favorite false, and no animation gives the reverse.
                if(animate){
                    result.setEnabled(true);
                    result.setFavorite(false);
                }else{
                    result.setFavorite(true);
                    result.setEnabled(false);
                }
                activity.openMediaDetail(result);
                return true;
            }
        }else if(intent.getAction().equals("videoder.deep_link.action.open_uploader")){
            final String url = intent.getStringExtra("url");
            if(!StringUtils.isBlankOrInvalid(url)){
                activity.closeDialogs();
                activity.closeDrawer();
                activity.hideOverlays();
                activity.minimizePlayer();
                // UrlParser is asked for type 3, and the branch acts only if that result carries
                // an uploader. Otherwise it falls through to return false, although dialogs,
                // drawer, overlays and player have already been reset.
                final SearchResultItem resultItem = (new UrlParser(url)).getResultByType(3);
                if(resultItem != null && resultItem.getUploader() != null){
                    // runOnUiThread runs the action at once when already on the UI thread and
                    // queues it otherwise; true is returned either way.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.openUploader(resultItem.getUploader());
                        }
                    });
                    return true;
                }
            }
        }else if(intent.getAction().equals("videoder.deep_link.action.open_media_list")){
            final String url = intent.getStringExtra("url");
            if(!StringUtils.isBlankOrInvalid(url)){
                activity.closeDialogs();
                activity.closeDrawer();
                activity.hideOverlays();
                activity.minimizePlayer();
                // Same pattern as the uploader branch, but with type 2 and the result's media
                // list.
                final SearchResultItem resultItem = (new UrlParser(url)).getResultByType(2);
                if(resultItem != null && resultItem.getMediaList() != null){
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.openMediaList(resultItem.getMediaList());
                        }
                    });
                    return true;
                }
            }
        }else if(intent.getAction().equals("videoder.deep_link.action.start_download")){


            final String url = intent.getStringExtra("url");
            // The url must be non-blank and match Android's Patterns.WEB_URL; anything else skips
            // the branch, and the method returns false.
            if(!(StringUtils.isBlankOrInvalid(url) || !Patterns.WEB_URL.matcher(url).matches())){
                activity.closeDialogs();
                activity.closeDrawer();
                activity.hideOverlays();
                activity.minimizePlayer();
                final String doExtractStr = intent.getStringExtra("extract");
                // Extraction happens only for exactly "1"; otherwise media stays null, and the
                // general dialog below handles the raw url.
                final boolean doExtract = doExtractStr != null && doExtractStr.equals("1");

                final String thumbnail = intent.getStringExtra("thumbnail");

                Media media = null;
                DownloadFormat format = null;

                if(doExtract){
                    // Type 1 asks for a media result from the url; a null result leaves media
                    // null.
                    final SearchResultItem resultItem = (new UrlParser(url)).getResultByType(1);
                    media = resultItem != null? resultItem.getMedia() : null;
                    final String preferredStr = intent.getStringExtra("preferred");
                    if(preferredStr != null){
                        try{
                            // valueOf needs the exact enum constant name; an unknown or wrongly
                            // cased name throws, the exception is swallowed, and format stays
                            // null.
                            format = DownloadFormat.valueOf(preferredStr);
                        }catch (Exception ignored){}
                    }
                    if(media != null){
                        // Title fallback order is the extracted title, then the "title" extra,
                        // then a generated name; for example, media id "x1" becomes "File #x1".
                        if(StringUtils.isBlankOrInvalid(media.getTitle())){
                            media.setTitle(intent.getStringExtra("title"));
                        }
                        if(StringUtils.isBlankOrInvalid(media.getTitle())){
                            media.setTitle("File #" + media.getMediaId());
                        }
                        if(!StringUtils.isBlankOrInvalid(thumbnail)){
                            // A non-blank thumbnail extra replaces every thumbnail url of the
                            // media.
                            media.setAllThumbnailUrls(thumbnail);
                        }

                    }
                }

                // The preferred-format dialog needs both an extracted media and a parsed format.
                // If either is missing, including whenever extract was not "1", the general dialog
                // is used instead.
                if(media != null && format != null){
                    com.welrabex.videoderbeta.download.DownloadDialog dialog = new com.welrabex.videoderbeta.download.DownloadDialog();
                    // The fallback flag, download location and chunk count are read from the
                    // current DownloadPreferences; the last argument is null.
                    PreferredDownload preferredDownload = new PreferredDownload(media, format, DownloadPreferences.isFallbackLogicForPreferredDownloadsEnabled(), DownloadPreferences.getDefaultDownloadLocation(), DownloadPreferences.getDefaultChunksCount(), null);
                    ArrayList<PreferredDownload> preferredDownloads = new ArrayList<>();
                    preferredDownloads.add(preferredDownload);
                    // The callbacks are empty, so nothing here reacts to the dialog's outcome; the
                    // branch returns true as soon as the dialog is shown.
                    dialog.show(preferredDownloads, activity, new DualCallback() {
                        @Override
                        public void onSuccess(Object item) {

                        }

                        @Override
                        public void onError(Object item) {

                        }
                    });
                    return true;
                }else{
                    com.welrabex.videoderbeta.download.GeneralDownloadDialog dialog = new com.welrabex.videoderbeta.download.GeneralDownloadDialog();
                    // Passes the parsed url, the raw "title" extra (possibly null), null, and the
                    // thumbnail extra.
                    dialog.show(Uri.parse(url), intent.getStringExtra("title"), null, thumbnail, activity, new DualCallback() {
                        @Override
                        public void onSuccess(Object item) {

                        }

                        @Override
                        public void onError(Object item) {

                        }
                    });
                    return true;
                }
            }

        }else if(intent.getAction().contains("videoder.deep_link.action.open_downloads")){
            // Returning before reading any extras means a task reopened from recents does not
            // replay the downloads navigation it was first launched with.
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
                //This intent was delivered to reopen the Activity from the recents history
                return false;
            }
            // task_id is optional and is passed on unchanged, possibly null.
            final String taskId = intent.getStringExtra("task_id");
            activity.closeDialogs();
            activity.closeDrawer();
            activity.hideOverlays();
            activity.minimizePlayer();
            final String page = intent.getStringExtra("page");
            final String openDetailStr = intent.getStringExtra("open_detail");
            // open_detail accepts "1", or "true" in any letter case; anything else, or an absent
            // extra, gives false.
            final boolean openDetail = (openDetailStr != null) && (openDetailStr.equals("1") || (openDetailStr.toLowerCase().equals("true")));
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int pageInt = 0;
                    // Page names match without regard to case: blank or "all" gives 0, "running"
                    // 1, "completed" 2 and "interrupted" 3. An unknown name keeps the initial 0,
                    // and "Completed" gives 2.
                    if(StringUtils.isBlankOrInvalid(page) || page.toLowerCase().equals("all")){
                        pageInt = 0;
                    }else if(page.toLowerCase().equals("running")){
                        pageInt = 1;
                    }else if(page.toLowerCase().equals("completed")){
                        pageInt = 2;
                    }else if(page.toLowerCase().equals("interrupted")){
                        pageInt = 3;
                    }

                    activity.openDownloads(new TaskRequest(pageInt, taskId, openDetail));
                }
            });


            return true;
        }
        else if(intent.getAction().contains("videoder.deep_link.action.check_update")){
            // Returns true without resetting any UI; only the update check is posted to the UI
            // thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.checkForUpdate();
                }
            });
            return true;
        }else if(intent.getAction().equals("videoder.deep_link.action.follow_us")){
            // Only overlays are hidden here; dialogs, drawer and player stay as they are.
            activity.hideOverlays();
            final String platform = intent.getStringExtra("platform");
            final String nativelyStr = intent.getStringExtra("natively");
            // This comparison is case-sensitive: "1" or "true" turn the native path on, but "TRUE"
            // does not.
            final boolean nativelyFlag = nativelyStr != null && (nativelyStr.equals("1") || nativelyStr.equals("true"));
            final String url = intent.getStringExtra("url");
            final String nativeUrl = intent.getStringExtra("native_url");
            // The url is required; without it the branch returns false.
            if(!StringUtils.isBlankOrInvalid(url)){
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SocialFollowHelper follower = new SocialFollowHelper();
                        // A blank native_url falls back to the web url, so neither url argument is
                        // blank.
                        follower.openSocialProfile(activity, platform, nativelyFlag, url, StringUtils.isBlankOrInvalid(nativeUrl)? url : nativeUrl);
                    }
                });
                return true;
            }
        }else if(intent.getAction().contains("videoder.deep_link.action.open_settings")){
            activity.hideOverlays();

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only non-blank extras are copied to the preferences screen, so that screen
                    // sees absent rather than empty values.
                    Intent preferencesIntent = new Intent(activity, ActivityPreferences.class);
                    String preferencesID = intent.getStringExtra("preference_id");
                    String openNext = intent.getStringExtra("open_next");
                    String animate = intent.getStringExtra("animate");

                    if(!StringUtils.isBlankOrInvalid(preferencesID)){
                        preferencesIntent.putExtra("preference_id", preferencesID);
                    }

                    if(!StringUtils.isBlankOrInvalid(openNext)){
                        preferencesIntent.putExtra("open_next", openNext);
                    }

                    if(!StringUtils.isBlankOrInvalid(animate)){
                        preferencesIntent.putExtra("animate", animate);
                    }

                    activity.startActivity(preferencesIntent);
                }
            });


            return true;
        }else if(intent.getAction().contains("videoder.deep_link.action.open_browser")){
            activity.closeDialogs();
            activity.closeDrawer();
            activity.hideOverlays();
            activity.minimizePlayer();

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String url = intent.getStringExtra("url");
                    String action = intent.getStringExtra("action");

                    // A blank url opens "about:blank". A non-blank action extra is appended as a
                    // fragment, so url "about:blank" with action "x" gives
                    // "about:blank#SMUGGLED_ACTIONx".
                    if(StringUtils.isBlankOrInvalid(url)) url = "about:blank";
                    if(!StringUtils.isBlankOrInvalid(action)) url += "#SMUGGLED_ACTION" + action;
                    activity.openBrowser(url);
                    // The browser open is tracked with the source "from_deeplink" after
                    // openBrowser has been called.
                    EventTracker.trackBrowserOpened("from_deeplink");
                }
            });
            return true;
        }else if(intent.getAction().contains("videoder.deep_link.action.manage_sites")){
            activity.closeDialogs();
            activity.closeDrawer();
            activity.hideOverlays();
            activity.minimizePlayer();

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.openManageSites();
                }
            });
            return true;
        }else if(intent.getAction().contains("videoder.deep_link.action.search")){
            activity.hideOverlays();
            activity.closeDialogs();
            activity.closeDrawer();
            activity.minimizePlayer();

            // A blank query skips the branch and returns false, even though the UI has already
            // been reset above.
            final String query = intent.getStringExtra("query");
            if(!StringUtils.isBlankOrInvalid(query)){
                final String contentType = intent.getStringExtra("content_type");
                final String action = intent.getStringExtra("action");
                final String searchEngine = intent.getStringExtra("search_engine");
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only content_type "search_engine" opens the browser with the query. Any
                        // other or missing type adds the query to search history and runs the app
                        // search with false.
                        if(!StringUtils.isBlankOrInvalid(contentType) && contentType.equals("search_engine")){
                            if(searchEngine == null){
                                // keep the current search engine
                            }else if(searchEngine.toLowerCase().equals("google")){
                                BrowserSettings.getInstance().setSearchEngineType(0);
                                BrowserSettings.save();
                            }else if(searchEngine.toLowerCase().equals("bing")){
                                BrowserSettings.getInstance().setSearchEngineType(1);
                                BrowserSettings.save();
                            }else if(searchEngine.toLowerCase().equals("yahoo")){
                                BrowserSettings.getInstance().setSearchEngineType(2);
                                BrowserSettings.save();
                            }else if(searchEngine.toLowerCase().equals("baidu")){
                                BrowserSettings.getInstance().setSearchEngineType(3);
                                BrowserSettings.save();
                            }else if(searchEngine.toLowerCase().equals("duckduckgo")){
                                BrowserSettings.getInstance().setSearchEngineType(4);
                                BrowserSettings.save();
                            }
                            activity.openBrowser(query);
                            EventTracker.trackBrowserOpened("from_deeplink");
                        }else {
                            SearchInputFragment.addToHistory(query);
                            activity.search(query, false);
                        }
                    }
                });
                return true;
            }

        }else if(intent.getAction().contains("videoder.deep_link.action.display")){
            final String what = intent.getStringExtra("what");
            if(!StringUtils.isBlankOrInvalid(what)){
                // Only "sponsored_detail" shows anything; any other non-blank value is still
                // reported as handled.
                switch (what){
                    case "sponsored_detail":
                        // Shown through the activity's support FragmentManager under the tag
                        // "SponsoredDetailDialog".
                        SponsoredDialog.newInstance().show(activity.getSupportFragmentManager(), "SponsoredDetailDialog");
                        break;
                }
                return true;
            }
        }else if(intent.getAction().contains("videoder.deep_link.action.open_third_party_app")){
            final String packageID = intent.getStringExtra("package_id");
            final String deepLink = intent.getStringExtra("deep_link");
            // The open is tracked before any launch is tried, even when both extras are blank.
            EventTracker.trackDeepLinkOpen(packageID, deepLink);
            // Up to three attempts are made in order, and the first to succeed returns true: the
            // deep link view intent with packageID and the new-task flag, then launching the
            // package itself, then a market details page for the package. If all of them fail, or
            // both extras are blank, the method returns false.
            if(!StringUtils.isBlankOrInvalid(deepLink)){
                if(VideoderUtils.launchViewIntent(deepLink, activity, packageID, Intent.FLAG_ACTIVITY_NEW_TASK)) return true;
            }
            if(!StringUtils.isBlankOrInvalid(packageID)){
                if(VideoderUtils.launchPackageWithFlags(packageID, activity, Intent.FLAG_ACTIVITY_NEW_TASK)) return true;
                if(VideoderUtils.launchViewIntent("market://details?id=" + packageID, activity)) return true;
            }
        }else if(intent.getAction().contains("videoder.deep_link.action.yt_sign_out")){
            final String confirmStr = intent.getStringExtra("confirm");
            // The flag is true only for "1" or "true" in the confirm extra, and it is passed
            // straight to showYTAccount.
            boolean openDetail = confirmStr != null && (confirmStr.equals("1") || confirmStr.equals("true"));
            activity.showYTAccount(openDetail);
            return true;
        }
        // Reached by unknown actions and by matched branches whose required extras were missing,
        // invalid or unusable.
        return false;
    }

}
