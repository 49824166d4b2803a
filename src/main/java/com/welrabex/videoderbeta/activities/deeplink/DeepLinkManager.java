/*
 * Defines the vocabulary of the app's deep links (action names, custom-scheme URIs, web URIs and
 * query parameter keys) and offers static factories that build explicit Intents. Each factory
 * pairs one action constant with one target activity, mostly ActivityMain, and sets nothing else.
 * Callers must therefore add any URI or extras that the receiving activity reads. No matching or
 * parsing of links happens here; the constants are shared strings that the factories and other
 * code compare against.
 */
package com.welrabex.videoderbeta.activities.deeplink;

import android.content.Context;
import android.content.Intent;

import com.welrabex.videoderbeta.activities.ActivityDeleteUserInfo;
import com.welrabex.videoderbeta.activities.ActivityGeneralDownload;
import com.welrabex.videoderbeta.activities.ActivityMain;
import com.welrabex.videoderbeta.activities.ActivityMediaDetailHost;

/**
 * Used for deep linking, simplifies
 * manipulating Scheme actions and query
 * parameters
 */
public class DeepLinkManager {

    //scheme actions
    public static final String ACTION_OPEN_APP = "videoder.deep_link.action.open_app";
    /**
     * Each action string, including ACTION_OPEN_APP above, is set by exactly one factory below.
     * ACTION_OPEN_MEDIA_DETAIL belongs to openMedia and ACTION_START_DOWNLOAD_GENERAL to
     * openGeneralDownload, the two whose factory names differ most from the constant.
     */
    public static final String ACTION_CLOSE_APP = "videoder.deep_link.action.close_app";
    public static final String ACTION_OPEN_MEDIA_LIST = "videoder.deep_link.action.open_media_list";
    public static final String ACTION_OPEN_MEDIA_MINI = "videoder.deep_link.action.open_media_mini";
    public static final String ACTION_OPEN_UPLOADER = "videoder.deep_link.action.open_uploader";
    public static final String ACTION_OPEN_MEDIA_DETAIL = "videoder.deep_link.action.open_media_detail";
    public static final String ACTION_DISMISS_PUSH_BANNER = "videoder.deep_link.action.dismiss_push_banner";
    public static final String ACTION_OPEN_WEB_LINK = "videoder.deep_link.action.open_web_link";
    public static final String ACTION_START_DOWNLOAD = "videoder.deep_link.action.start_download";
    public static final String ACTION_START_DOWNLOAD_GENERAL = "videoder.deep_link.action.start_download_general";
    public static final String ACTION_OPEN_DOWNLOADS = "videoder.deep_link.action.open_downloads";
    public static final String ACTION_CHECK_UPDATE = "videoder.deep_link.action.check_update";
    public static final String ACTION_FOLLOW_US = "videoder.deep_link.action.follow_us";
    public static final String ACTION_OPEN_BROWSER = "videoder.deep_link.action.open_browser";
    public static final String ACTION_OPEN_SETTINGS = "videoder.deep_link.action.open_settings";
    public static final String ACTION_MANAGE_SITES = "videoder.deep_link.action.manage_sites";
    public static final String ACTION_SEARCH = "videoder.deep_link.action.search";
    public static final String ACTION_DISPLAY = "videoder.deep_link.action.display";
    public static final String ACTION_OPEN_THIRD_PARTY_APP = "videoder.deep_link.action.open_third_party_app";
    public static final String ACTION_DELETE_USER_INFORMATION = "videoder.deep_link.action.delete_user_information";
    public static final String ACTION_YT_SIGN_OUT = "videoder.deep_link.action.yt_sign_out";

    //scheme uris
    public static final String URI_OPEN_APP = "videoder://app";
    /**
     * The scheme URIs have no web-link entry; that action appears only as the {link} web templates
     * further down.
     */
    public static final String URI_CLOSE_APP = "videoder://exit";
    public static final String URI_OPEN_MEDIALIST = "videoder://medialist";
    /**
     * URI_OPEN_MEDIA_MINI begins with the text of URI_OPEN_MEDIA, and URI_START_DOWNLOAD_GENERAL
     * with URI_START_DOWNLOAD. Any check done by prefix has to test the longer URI first, or mini
     * and general links would be taken for the plain ones.
     */
    public static final String URI_OPEN_MEDIA_MINI = "videoder://media/mini";
    public static final String URI_OPEN_UPLOADER = "videoder://uploader";
    public static final String URI_OPEN_MEDIA = "videoder://media";
    public static final String URI_DISMISS_PUSH_BANNER = "videoder://dismiss_push_banner";
    public static final String URI_START_DOWNLOAD = "videoder://download";
    public static final String URI_START_DOWNLOAD_GENERAL = "videoder://download/general";
    public static final String URI_OPEN_DOWNLOADS = "videoder://downloads";
    public static final String URI_CHECK_FOR_UPDATE = "videoder://checkupdate";
    public static final String URI_FOLLOW_US = "videoder://followus";
    public static final String URI_OPEN_BROWSER = "videoder://browser";
    public static final String URI_OPEN_SETTINGS = "videoder://settings";
    public static final String URI_MANAGE_SITES = "videoder://managesites";
    public static final String URI_SEARCH = "videoder://search";
    public static final String URI_DISPLAY = "videoder://display";
    public static final String URI_OPEN_THIRD_PARTY_APP = "videoder://open_third_party_app";
    public static final String URI_DELETE_USER_INFORMATION = "videoder://delete_user_information";
    public static final String URI_YT_SIGN_OUT = "videoder://yt_sign_out";

    //web uris
    public static final String WEB_URI_OPEN_MEDIALIST_HTTP = "http://www.app-site.example/medialist";
    /**
     * Web URIs come in http and https pairs and exist only for media list, mini media, uploader,
     * media, web link and general download; the other deep links have only a scheme form here.
     */
    public static final String WEB_URI_OPEN_MEDIALIST_HTTPS= "https://www.app-site.example/medialist";
    public static final String WEB_URI_OPEN_MEDIA_MINI_HTTP = "http://www.app-site.example/media/mini";
    public static final String WEB_URI_OPEN_MEDIA_MINI_HTTPS = "https://www.app-site.example/media/mini";
    public static final String WEB_URI_OPEN_UPLOADER_HTTP = "http://www.app-site.example/uploader";
    public static final String WEB_URI_OPEN_UPLOADER_HTTPS = "https://www.app-site.example/uploader";
    public static final String WEB_URI_OPEN_MEDIA_HTTP = "http://www.app-site.example/media";
    public static final String WEB_URI_OPEN_MEDIA_HTTPS = "https://www.app-site.example/media";
    /**
     * These two hold a {link} placeholder in place of a fixed host, so they are patterns to fill
     * or match rather than literal addresses.
     */
    public static final String WEB_URI_OPEN_WEB_LINK_HTTP = "http://{link}";
    public static final String WEB_URI_OPEN_WEB_LINK_HTTPS = "https://{link}";
    public static final String WEB_URI_START_DOWNLOAD_GENERAL_HTTP = "http://www.app-site.example/download/general";
    public static final String WEB_URI_START_DOWNLOAD_GENERAL_HTTPS = "https://www.app-site.example/download/general";

    /**
     * Query parameter key names grouped by deep link; as interface fields they are implicitly
     * public, static and final. Several groups reuse the key url, so a key alone does not tell
     * which link it belongs to.
     */
    public interface QueryParams {

        interface media {
            String URL = "url";

            String AUTOPLAY = "autoplay";

            String MODE = "mode";

            String ANIMATE_APPEAR = "animate_appear";
        }

        interface media_mini {
            String URL = "url";
        }

        interface uploader {
            String URL = "url";
        }

        interface medialist {
            String URL = "url";
        }

        /**
         * download and general_download share url, title and thumbnail but differ in their
         * remaining keys: preferred and extract here, extension in general_download.
         */
        interface download {
            String URL = "url";

            String TITLE = "title";

            String THUMBNAIL = "thumbnail";

            String PREFERRED = "preferred";

            String EXTRACT = "extract";
        }

        interface general_download {

            String URL = "url";

            String TITLE = "title";

            String EXTENSION = "extension";

            String THUMBNAIL = "thumbnail";
        }

        interface downloads {
            String PAGE = "page";

            String TASK_ID = "task_id";

            String OPEN_DETAIL = "open_detail";
        }

        interface followus {
            String URL = "url";

            String NATIVELY = "natively";

            String NATIVE_URL = "native_url";

            String PLATFORM = "platform";
        }

        interface browser {
            /**
             * This key names a query parameter and is separate from the Intent action set by the
             * factories below.
             */
            String ACTION = "action";
            String URL = "url";
        }

        interface settings {
            String PREFERENCE_ID = "preference_id";
            String ANIMATE = "animate";
            String OPEN_NEXT = "open_next";
            String TARGET = "target";
        }

        interface search {
            String SEARCH_ENGINE = "search_engine";
            String CONTENT_TYPE = "content_type";
            String ACTION = "action";
            String QUERY = "query";

        }

        interface display {
            String WHAT = "what";
        }

        //open third party app deep link
        interface open_thrid_party_app {
            String PACKAGE_ID = "package_id";

            String DEEP_LINK = "deep_link";
        }

        interface yt_sign_out {
            String confirm = "confirm";
        }
    }

    /**
     * Builds an explicit Intent with only the component and action set, with no data URI, extras
     * or flags. When it is started from a non-activity Context, the caller must add
     * FLAG_ACTIVITY_NEW_TASK itself.
     */
    public static Intent openApp(Context context) {
        return new Intent(context, ActivityMain.class).setAction(ACTION_OPEN_APP);
    }

    /**
     * Same target as openApp, so only the action string tells opening from closing.
     */
    public static Intent closeApp(Context context) {
        return new Intent(context, ActivityMain.class).setAction(ACTION_CLOSE_APP);
    }

    /**
     * One of the two factories aimed at ActivityMediaDetailHost, along with openMediaMini; the
     * media detail action itself goes to ActivityMain through openMedia.
     */
    public static Intent openWebLink(Context context) {
        return new Intent(context, ActivityMediaDetailHost.class).setAction(ACTION_OPEN_WEB_LINK);
    }

    public static Intent openMedia(Context context) {
        return new Intent(context, ActivityMain.class).setAction(ACTION_OPEN_MEDIA_DETAIL);
    }

    public static Intent dismissPushBAnner(Context context) {
        return new Intent(context, ActivityMain.class).setAction(ACTION_DISMISS_PUSH_BANNER);
    }

    public static Intent openMediaMini(Context context) {
        return new Intent(context, ActivityMediaDetailHost.class).setAction(ACTION_OPEN_MEDIA_MINI);
    }

    public static Intent openUploader(Context context) {
        return new Intent(context, ActivityMain.class).setAction(ACTION_OPEN_UPLOADER);
    }

    public static Intent openMediaList(Context context) {
        return new Intent(context, ActivityMain.class).setAction(ACTION_OPEN_MEDIA_LIST);
    }

    public static Intent startDownload(Context context) {
        return new Intent(context, ActivityMain.class).setAction(ACTION_START_DOWNLOAD);
    }

    /**
     * The only factory targeting ActivityGeneralDownload.
     */
    public static Intent openGeneralDownload(Context context) {
        return new Intent(context, ActivityGeneralDownload.class).setAction(ACTION_START_DOWNLOAD_GENERAL);
    }

    public static Intent openDownloads(Context context) {
        return new Intent(context, ActivityMain.class).setAction(ACTION_OPEN_DOWNLOADS);
    }

    public static Intent checkUpdate(Context context) {
        return new Intent(context, ActivityMain.class).setAction(ACTION_CHECK_UPDATE);
    }

    public static Intent follow(Context context) {
        return new Intent(context, ActivityMain.class).setAction(ACTION_FOLLOW_US);
    }
    public static Intent opneBrowser(Context context) {
        return new Intent(context, ActivityMain.class).setAction(ACTION_OPEN_BROWSER);
    }
    public static Intent opneSettings(Context context) {
        return new Intent(context, ActivityMain.class).setAction(ACTION_OPEN_SETTINGS);
    }

    public static Intent manageSites(Context context) {
        return new Intent(context, ActivityMain.class).setAction(ACTION_MANAGE_SITES);
    }

    public static Intent search(Context context) {
        return new Intent(context, ActivityMain.class).setAction(ACTION_SEARCH);
    }

    public static Intent display(Context context) {
        return new Intent(context, ActivityMain.class).setAction(ACTION_DISPLAY);
    }

    public static Intent openThirdPartyApp(Context context) {
        return new Intent(context, ActivityMain.class).setAction(ACTION_OPEN_THIRD_PARTY_APP);
    }

    /**
     * The only factory targeting ActivityDeleteUserInfo; every factory not aimed at this,
     * ActivityGeneralDownload or ActivityMediaDetailHost goes to ActivityMain.
     */
    public static Intent deleteUserInformation(Context context) {
        return new Intent(context, ActivityDeleteUserInfo.class).setAction(ACTION_DELETE_USER_INFORMATION);
    }

    public static Intent ytSignOut(Context context) {
        return new Intent(context, ActivityMain.class).setAction(ACTION_YT_SIGN_OUT);
    }
}
