/*
 * Keeps the browser's ad-blocker switch and search-engine choice in one lazily loaded instance,
 * persisted through CacheHelper under a fixed key and serialized by Gson under the names given in
 * SerializedName. Setters change only the in-memory instance, and save writes it back.
 * SearchEngineModal turns the stored engine number into an icon resource and a search URL.
 */
package com.welrabex.videoderbeta.fragments.browser.utils;

import android.content.Context;
import android.support.annotation.IntDef;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.cache.CacheHelper;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import minelio.norderia.com.internal.libs.language.LanguageSettings;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import okhttp3.HttpUrl;

public class BrowserSettings {
    private static BrowserSettings instance;
    @SerializedName(value = "enableAdBlocker") @Expose private boolean adBlockerEnabled;
    @SerializedName(value = "searchEngineType") @Expose private int searchEngineType;

    private BrowserSettings() {

    }

    public static BrowserSettings getInstance() {
        if (instance == null) {
            // On first access the instance comes from the cache. When nothing is stored, defaults
            // of ad blocking off and Google search are used, and they are not written until save
            // is called.
            instance = CacheHelper.get(true, "BROWSER_CONFIG_CACHE_KEY", BrowserSettings.class);
            if(instance == null) {
                createDefault();
            }
        }
        return instance;
    }

    public static void save() {
        CacheHelper.putWithDefaultExpiry(true, "BROWSER_CONFIG_CACHE_KEY", BrowserSettings.instance, BrowserSettings.class, null);
    }


    private static void createDefault() {
        BrowserSettings.instance = new BrowserSettings();
        BrowserSettings.instance.adBlockerEnabled = false;
        BrowserSettings.instance.searchEngineType = 0;
    }

    public SearchEngineModal getSearchEngine() {
        // A new SearchEngineModal is built from the stored number on each call.
        return new SearchEngineModal(searchEngineType);
    }

    public void setSearchEngineType(int type) {
        this.searchEngineType = type;
    }

    public boolean isAdBlockerEnabled() {
        return adBlockerEnabled;
    }

    public void setAdBlockerEnabled(boolean b) {
        this.adBlockerEnabled = b;
    }

    public static class SearchEngineModal {
        public static final int SEARCH_ENGINE_GOOGLE = 0;
        public static final int SEARCH_ENGINE_BING = 1;
        public static final int SEARCH_ENGINE_YAHOO = 2;
        public static final int SEARCH_ENGINE_BAIDU = 3;
        public static final int SEARCH_ENGINE_DUCKDUCKGO = 4;

        @TypeSearchEngine private int type = SEARCH_ENGINE_GOOGLE;
        private int iconRes;

        public SearchEngineModal(@TypeSearchEngine int type) {
            this.type = type;
            // A type other than the five constants leaves iconRes at 0.
            switch (this.type) {
                case SEARCH_ENGINE_GOOGLE:
                    iconRes = R.drawable.ic_google_search;
                    break;
                case SEARCH_ENGINE_BING:
                    iconRes = R.drawable.ic_bing_search;
                    break;
                case SEARCH_ENGINE_YAHOO:
                    iconRes = R.drawable.ic_yahoo_search;
                    break;
                case SEARCH_ENGINE_BAIDU:
                    iconRes = R.drawable.ic_baidu_search;
                    break;
                case SEARCH_ENGINE_DUCKDUCKGO:
                    iconRes = R.drawable.ic_duckduckgo_search;
                    break;
            }
        }

        public int getIconRes() {
            return iconRes;
        }

        @TypeSearchEngine
        public int getType() {
            return type;
        }


        public HttpUrl buildSearchUrl(Context context, String query) {
            switch (type) {
                case SEARCH_ENGINE_GOOGLE:
                    return HttpUrl.parse("https://www.google.com/search").newBuilder()
                            .addQueryParameter("q", query)
                            .addQueryParameter("sourceid", "chrome-mobile")
                            .addQueryParameter("hl", LanguageSettings.getSelectedLanguage(context))
                            .build();
                case SEARCH_ENGINE_BING:
                    return HttpUrl.parse("https://www.bing.com/search").newBuilder()
                            .addQueryParameter("q", query)
                            .addQueryParameter("setlang", LanguageSettings.getSelectedLanguage(context))
                            .build();
                case SEARCH_ENGINE_YAHOO:
                    return HttpUrl.parse("https://search.yahoo.com/search").newBuilder()
                            .addQueryParameter("p", query)
                            .addQueryParameter("vl", "lang_" + LanguageSettings.getSelectedLanguage(context))
                            .build();
                case SEARCH_ENGINE_BAIDU:
                    return HttpUrl.parse("http://www.baidu.com/s").newBuilder()
                            .addQueryParameter("wd", query)
                            .build();
                case SEARCH_ENGINE_DUCKDUCKGO:
                    return HttpUrl.parse("https://duckduckgo.com").newBuilder()
                            .addQueryParameter("q", query)
                            .build();
                // Reached for any number outside the five constants, so callers receive a null
                // URL.
                default:
                    return null;
            }
        }


        /**
         * The source-only IntDef lets lint flag int values marked TypeSearchEngine that are not
         * one of the five constants; it adds no check at run time.
         */
        @Retention(RetentionPolicy.SOURCE)
        @IntDef({SEARCH_ENGINE_GOOGLE, SEARCH_ENGINE_BING, SEARCH_ENGINE_YAHOO, SEARCH_ENGINE_DUCKDUCKGO, SEARCH_ENGINE_BAIDU})
        public @interface TypeSearchEngine {
        }
    }
}
