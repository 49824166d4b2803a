/*
 * Persists one YtAccountInfo as a JSON string in a private preferences file and rebuilds it on
 * load. saveAccountInfo and clearAccountInfo write synchronously with commit. When nothing usable
 * is stored or parsing fails, loadAccountInfo falls back to either null or a freshly built
 * default. That default has no user, no region and a language taken from LanguageSettings.
 * Failures while reading or writing the stored string are printed rather than thrown.
 */
package minelio.norderia.com.internal.api.yt_api.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Pair;

import minelio.norderia.com.internal.AppUtils;
import minelio.norderia.com.internal.libs.language.LanguageSettings;
import minelio.norderia.com.internal.model.StringKeyValue;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class YtAccountStore {

    /**
     * All account info lives under this single key, so each save replaces the previous value.
     */
    private final static String KEY_YOUTUBE_PREFERENCE = "videoder.ytpref.key";

    public static void saveAccountInfo(YtAccountInfo accountInfo, Context context) {
        try {
            JSONObject js = new JSONObject();
            // A null accountInfo throws here and is only printed, so nothing is saved.
            accountInfo.toJson(js);
            getPrefs(context).edit().putString(
                    KEY_YOUTUBE_PREFERENCE, js.toString()
            ).commit();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public static void clearAccountInfo(Context context) {
        try {
            getPrefs(context).edit().remove(KEY_YOUTUBE_PREFERENCE).commit();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public static YtAccountInfo loadAccountInfo(Context context, boolean createForAnonymous) {
        try {
            String savedString = getPrefs(context).getString(KEY_YOUTUBE_PREFERENCE, "");
            // An empty or missing value skips parsing, and a value that is not valid JSON throws
            // into the catch; both reach the fallback below.
            if (!AppUtils.StringUtils.isBlankOrInvalid(savedString)) {
                return new YtAccountInfo(new JSONObject(savedString));
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        // With createForAnonymous false, the caller gets null when nothing is stored; with true,
        // it gets a default built on each call and not saved.
        return createForAnonymous ? createDefaultAccountInfo(context) : null;
    }

    public static YtAccountInfo getAccountInfo(Context context) {
        // Identical to loadAccountInfoOrDefault: the result is not null, because the default is
        // built when nothing is stored.
        return loadAccountInfo(context, true);
    }

    public static YtAccountInfo loadAccountInfoOrDefault(Context context) {
        return loadAccountInfo(context, true);
    }

    private static YtAccountInfo createDefaultAccountInfo(Context context) {
        YtAccountInfo youtubeAccountInfo = new YtAccountInfo();
        youtubeAccountInfo.setRestrictedModeEnabled(false);
        youtubeAccountInfo.setUser(null);
        // The default carries no user and a null region, since createDefaultRegionInfo returns
        // null.
        youtubeAccountInfo.setLanguageInfo(createDefaultLanguageInfo(context));
        youtubeAccountInfo.setRegion(createDefaultRegionInfo());
        return youtubeAccountInfo;
    }

    private static YtLanguageInfo createDefaultLanguageInfo(Context context) {
        YtLanguageInfo youtubeLanguageInfo = new YtLanguageInfo();
        List<StringKeyValue> availableLanguages = toKeyValueList(LanguageSettings.getLocalizedLanguages(context));
        // This runs before setSelected below, so the name lookup inside setAvailableLanguages sees
        // no selected language and does nothing; the selected name comes straight from
        // LanguageSettings.
        youtubeLanguageInfo.setAvailableLanguages(availableLanguages == null ? new ArrayList<StringKeyValue>() : availableLanguages);
        String languageName = LanguageSettings.getSelectedLanguageName(context);
        String languageCode = LanguageSettings.getSelectedLanguage(context);
        // Fall back to English when no language is selected
        if (AppUtils.StringUtils.isBlankOrInvalid(languageName) || AppUtils.StringUtils.isBlankOrInvalid(languageCode)) {
            // Either value being blank replaces both, so a code is never paired with a name from
            // another language.
            languageName = "English";
            languageCode = "en";
        }
        youtubeLanguageInfo.setSelected(new StringKeyValue(languageCode, languageName));
        return youtubeLanguageInfo;
    }

    private static YtRegionInfo createDefaultRegionInfo() {
        return null;
    }

    private static List<StringKeyValue> toKeyValueList(List<Pair<String, String>> pairList) {
        // A null input returns null, which the caller turns into an empty list; each pair's first
        // becomes the key and second the value.
        if (pairList != null) {
            List<StringKeyValue> skv = new ArrayList<>();
            for (Pair<String, String> p : pairList) {
                skv.add(new StringKeyValue(p.first, p.second));
            }
            return skv;
        }
        return null;
    }

    private static SharedPreferences getPrefs(Context context) {
        // Every method here reads and writes this same private file, so account data and the
        // initial codes share storage.
        return context.getSharedPreferences("YT_API_PREFS", Context.MODE_PRIVATE);
    }

    public static String getInitialRegionCode(Context context) {
        // Returns null when this key has never been written.
        return getPrefs(context).getString("videoder.ytpref.key.initialregioncode", null);
    }

    public static String getInitialLanguageCode(Context context) {
        return getPrefs(context).getString("videoder.ytpref.key.initiallanguahecode", null);
    }
}
