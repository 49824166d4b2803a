/*
 * Manages the app's chosen UI language in default shared preferences, keyed by short codes from
 * the fixed LANGUAGES table. Setting and reading the choice go through one key; reading falls back
 * to a code matched from the system locale, or "en". Display names come from getLanguageName,
 * which joins each table label with a localized name from the stored account info when both exist.
 * A separate "last selected" key is seeded lazily from the current choice, and
 * migrateLegacyLanguage turns an older name-based preference into a code once.
 */
package minelio.norderia.com.internal.libs.language;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.util.Pair;

import minelio.norderia.com.internal.AppUtils;
import minelio.norderia.com.internal.api.yt_api.account.YtAccountInfo;
import minelio.norderia.com.internal.api.yt_api.account.YtAccountStore;
import minelio.norderia.com.internal.libs.regex.NamedMatcher;
import minelio.norderia.com.internal.libs.regex.NamedPattern;
import minelio.norderia.com.internal.model.StringKeyValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class LanguageSettings {

    /**
     * Ordered code-to-label table; order matters because getSystemLanguageCode takes the first
     * matching entry and getLocalizedLanguages keeps this order. Most labels are "English
     * (native)", but some have no parentheses and one puts the parenthesised part first, which
     * getLanguageName's parsing has to handle.
     */
    private static List<Pair<String, String>> LANGUAGES = new ArrayList<>();

    static {
        LANGUAGES.add(new Pair<>("en", "English (United States)"));
        LANGUAGES.add(new Pair<>("af", "Afrikaans"));
        LANGUAGES.add(new Pair<>("hy", "Armenian (\u0540\u0561\u0575\u0565\u0580\u0565)"));
        LANGUAGES.add(new Pair<>("ar", "(\u0627\u0644\u0639\u0631\u0628\u064a\u0629) Arabic"));
        LANGUAGES.add(new Pair<>("az", "Azerbaijani (Az\u0259rbaycan)"));
        LANGUAGES.add(new Pair<>("eu", "Basque (Euskara)"));
        LANGUAGES.add(new Pair<>("bn", "Bengali (\u09ac\u09be\u0982\u09b2\u09be)"));
        LANGUAGES.add(new Pair<>("bg", "Bulgarian (\u0411\u044a\u043b\u0433\u0430\u0440\u0441\u043a\u0438)"));
        LANGUAGES.add(new Pair<>("ca", "Catalan (Catal\u00e0)"));
        LANGUAGES.add(new Pair<>("zh", "Chinese Simplified (\u4e2d\u6587)"));
        LANGUAGES.add(new Pair<>("hr", "Croatian (Hrvatski)"));
        LANGUAGES.add(new Pair<>("cs", "Czech (\u010ce\u0161tina)"));
        LANGUAGES.add(new Pair<>("nl", "Dutch (Nederlands)"));
        LANGUAGES.add(new Pair<>("fil", "Filipino"));
        LANGUAGES.add(new Pair<>("fr", "French (Fran\u00e7ais)"));
        LANGUAGES.add(new Pair<>("de", "German (Deutsch)"));
        LANGUAGES.add(new Pair<>("el", "Greek (\u0395\u03bb\u03bb\u03b7\u03bd\u03b9\u03ba\u03ac)"));
        LANGUAGES.add(new Pair<>("gu", "Gujarati (\u0a97\u0ac1\u0a9c\u0ab0\u0abe\u0aa4\u0ac0)"));
        LANGUAGES.add(new Pair<>("hi", "Hindi (\u0939\u093f\u0928\u094d\u0926\u0940)"));
        LANGUAGES.add(new Pair<>("in", "Bahasa Indonesia"));
        LANGUAGES.add(new Pair<>("hu", "Hungarian (Magyar)"));
        LANGUAGES.add(new Pair<>("it", "Italian (Italiano)"));
        LANGUAGES.add(new Pair<>("kn", "Kannada (\u0c95\u0ca8\u0ccd\u0ca8\u0ca1)"));
        LANGUAGES.add(new Pair<>("ku-tr", "Kurdish Kurmanji (\u06a9\u0648\u0631\u062f\u06cc\u0627 \u0698\u06c6\u0631\u06cc\u0646;)"));
        LANGUAGES.add(new Pair<>("ku-iq", "Kurdish Sorani (\u0633\u06c6\u0631\u0627\u0646\u06cc)"));
        LANGUAGES.add(new Pair<>("mk", "Macedonian (\u041c\u0430\u043a\u0435\u0434\u043e\u043d\u0441\u043a\u0438)"));
        LANGUAGES.add(new Pair<>("ms", "Malay (Bahasa Malaysia)"));
        LANGUAGES.add(new Pair<>("ml", "Malayalam (\u0d2e\u0d32\u0d2f\u0d3e\u0d33\u0d02)"));
        LANGUAGES.add(new Pair<>("mr", "Marathi (\u092e\u0930\u093e\u0920\u0940)"));
        LANGUAGES.add(new Pair<>("ne", "Nepali (\u0928\u0947\u092a\u093e\u0932\u0940)"));
        LANGUAGES.add(new Pair<>("fa", "Persian (\u0641\u0627\u0631\u0633\u06cc)"));
        LANGUAGES.add(new Pair<>("pl", "Polish (Polski)"));
        LANGUAGES.add(new Pair<>("pt", "Portuguese (Portugu\u00eas)"));
        LANGUAGES.add(new Pair<>("ro", "Romanian (Rom\u00e2n\u0103)"));
        LANGUAGES.add(new Pair<>("ru", "Russian (\u0420\u0443\u0441\u0441\u043a\u0438\u0439)"));
        LANGUAGES.add(new Pair<>("si", "Sinhalese (\u0dc3\u0dd2\u0d82\u0dc4\u0dbd)"));
        LANGUAGES.add(new Pair<>("sk", "Slovak (Sloven\u010dina)"));
        LANGUAGES.add(new Pair<>("so", "Somali"));
        LANGUAGES.add(new Pair<>("es", "Spanish (Espa\u00f1ol)"));
        LANGUAGES.add(new Pair<>("sw", "Swahili (Kiswahili)"));
        LANGUAGES.add(new Pair<>("ta", "Tamil (\u0ba4\u0bae\u0bbf\u0bb4\u0bcd)"));
        LANGUAGES.add(new Pair<>("tr", "Turkish (T\u00fcrk\u00e7e)"));
        LANGUAGES.add(new Pair<>("uk", "Ukranian (\u0423\u043a\u0440\u0430\u0457\u043d\u0441\u044c\u043a\u0430)"));
        LANGUAGES.add(new Pair<>("vi", "Vietnamese (Ti\u1ebfng Vi\u1ec7t)"));
    }

    public static void setSelectedLanguage(Context context, String languageCode) {
        // A blank code removes the key instead of storing it, so getSelectedLanguage falls back to
        // the system language again and hasSelectedLanguage reports false.
        if (AppUtils.StringUtils.isBlankOrInvalid(languageCode)) {
            getPreferences(context).edit().remove("key_selected_language_code").commit();
        } else {
            getPreferences(context).edit().putString("key_selected_language_code", languageCode).commit();
        }
    }

    public static String getSelectedLanguage(Context context) {
        // The fallback is computed on every call, even when a value is stored, and is never
        // written back, so it follows the system locale until a code is saved.
        return getPreferences(context).getString("key_selected_language_code", getSystemLanguageCode());
    }

    /**
     * Only true after an explicit save; the system fallback in getSelectedLanguage does not count.
     */
    public static boolean hasSelectedLanguage(Context context) {
        return getPreferences(context).contains("key_selected_language_code");
    }

    public static String getSelectedLanguageName(Context context) {
        return getLanguageName(context, getSelectedLanguage(context));
    }

    /**
     * Returns the table label, rewritten as "English part (account-localized name)" when the
     * account supplies a different non-blank name. Codes missing from the table leave name null.
     */
    private static String getLanguageName(Context context, String languageCode) {
        String name = null;
        String localizedName = null;
        for (Pair<String, String> pair : LANGUAGES) {
            if (pair.first.equals(languageCode)) {
                name = pair.second;
                break;
            }
        }
        // Account info is loaded on every call, so getLocalizedLanguages loads it once per table
        // entry.
        YtAccountInfo accountInfo = YtAccountStore.loadAccountInfo(context, false);
        if (accountInfo != null && accountInfo.getLanguageInfo() != null && accountInfo.getLanguageInfo().getLanguages() != null && accountInfo.getLanguageInfo().getLanguages().size() > 0) {
            // The loop does not break, so if several entries share the key, the last one wins.
            for (StringKeyValue languageKeyValue : accountInfo.getLanguageInfo().getLanguages()) {
                // the account's list keys Indonesian as "id" instead of "in"
                if (languageKeyValue.getKey().equals(languageCode.equals("in") ? "id" : languageCode)) {
                    localizedName = languageKeyValue.getValue();
                }
            }
        }

        // The label is returned unchanged when there is no localized name or it already equals the
        // whole label.
        if (AppUtils.StringUtils.isBlankOrInvalid(name) || AppUtils.StringUtils.isBlankOrInvalid(localizedName) || name.equals(localizedName)) {
            return name;
        }

        // splits "before (inside) after" into the named groups a, b and c
        final NamedPattern format = NamedPattern.compile("(?<a>.*)\\((?<b>.*)\\)(?<c>.*)");
        final NamedMatcher matcher = format.matcher(name);

        // Example: "German (Deutsch)" gives a = "German ". With localized name "L" the result is
        // "German (L)".
        if (matcher.find()) {
            String english = matcher.namedGroupOrNull("a");
            if (AppUtils.StringUtils.isBlankOrInvalid(english)) {
                // Covers labels whose parenthesised part comes first: group a is empty, so the
                // English text is taken from group c, trimmed to "Arabic" for the Arabic entry.
                english = matcher.namedGroupOrNull("c");
                if (AppUtils.StringUtils.isBlankOrInvalid(english)) {
                    // If no English text surrounds the parentheses, the localized name is used for
                    // both halves.
                    english = localizedName;
                }
            }
            // Keeps the trim and format calls from ever seeing a null value.
            if (AppUtils.StringUtils.isBlankOrInvalid(english)) {
                english = "";
            }
            english = english.trim();
            name = String.format("%s (%s)", english, localizedName);
        } else {
            // Labels without parentheses, such as "Afrikaans", have the localized name appended,
            // for example "Afrikaans (L)".
            name = String.format("%s (%s)", name.trim(), localizedName);
        }
        return name;
    }

    /**
     * Builds a new list in table order, one entry per code, with names produced by
     * getLanguageName.
     */
    public static List<Pair<String, String>> getLocalizedLanguages(Context context) {
        List<Pair<String, String>> list = new ArrayList<>();
        for (Pair<String, String> languageKeyValue : LANGUAGES) {
            list.add(new Pair<>(languageKeyValue.first, getLanguageName(context, languageKeyValue.first)));
        }
        return list;
    }

    private static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Converts the old preference, which stored a full display name, into a code. The old key is
     * removed only on an exact match. When nothing matches it stays, and later calls try again
     * without storing anything.
     */
    public static void migrateLegacyLanguage(Context context) {
        SharedPreferences prefs = getPreferences(context);
        String appLegacyName = prefs.getString("key_selected_app_language_name", null);
        if (!AppUtils.StringUtils.isBlankOrInvalid(appLegacyName)) {
            // These names differ from the current LANGUAGES labels in spelling and script, so they
            // must match what older builds stored, not the present table. Every value here is
            // distinct, so at most one code can match despite HashMap's unordered iteration.
            HashMap<String, String> languages = new HashMap<>();
            languages.put("en", "English (United States)");
            languages.put("af", "Afrikaans");
            languages.put("hy", "Armenian (hayeren)");
            languages.put("ar", "(\u0627\u0644\u0639\u064e\u0631\u064e\u0628\u0650\u064a\u064e\u0651\u0629) Arabic");
            languages.put("az", "Azerbaijani (Азәрбајҹан)");
            languages.put("eu", "Basque (Euskara)");
            languages.put("bn", "Bengali (বাংলা)");
            languages.put("bg", "Bulgarian (Български)");
            languages.put("ca", "Catalan (català)");
            languages.put("zh", "Chinese Simplified (中文)");
            languages.put("hr", "Croatian (hrvatski)");
            languages.put("cs", "Czech (čeština)");
            languages.put("nl", "Dutch (Nederlands)");
            languages.put("fil", "Filipino");
            languages.put("fr", "French (français)");
            languages.put("de", "German (Deutsch)");
            languages.put("el", "Greek (ελληνικά)");
            languages.put("gu", "Gujarati (ગુજરાતી)");
            languages.put("hi", "Hindi (हिन्दी)");
            languages.put("in", "Indonesian (Bahasa Indonesia)");
            languages.put("hu", "Hungarian (magyar)");
            languages.put("kn", "Kannada (ಕನ್ನಡ)");
            languages.put("it", "Italian (Italiano)");
            languages.put("ku-tr", "Kurdish Kurmanji (\u06a9\u0648\u0631\u062f\u06cc\u0627 \u0698\u06c6\u0631\u06cc\u0646;)");
            languages.put("ku-iq", "Kurdish Sorani (\u0633\u06c6\u0631\u0627\u0646\u06cc)");
            languages.put("mk", "Macedonian (македонски)");
            languages.put("ms", "Malay (Bahasa Melayu)");
            languages.put("ml", "Malayalam (മലയാളം)");
            languages.put("mr", "Marathi (मराठी)");
            languages.put("ne", "Nepali (नेपाली)");
            languages.put("fa", "Persian (\u067e\u0627\u0631\u0633\u06cc\u0627\u0646)");
            languages.put("pl", "Polish (język polski)");
            languages.put("pt", "Portuguese (português)");
            languages.put("ro", "Romanian (limba română)");
            languages.put("ru", "Russian (русский язык)");
            languages.put("si", "Sinhalese (සිංහල)");
            languages.put("sk", "Slovak (slovenčina)");
            languages.put("so", "Somali (Soomaali)");
            languages.put("es", "Spanish (español)");
            languages.put("sw", "Swahili (Kiswahili)");
            languages.put("ta", "Tamil (தமிழ்)");
            languages.put("tr", "Turkish (Türkçe)");
            languages.put("uk", "Ukranian (\u0443\u043a\u0440\u0430\u0457\u043d\u0441\u044c\u043a\u0430 \u043c\u043e\u0432\u0430)");
            languages.put("vi", "Vietnamese (Tiếng Việt)");

            for (String cc : languages.keySet()) {
                if (languages.get(cc).equals(appLegacyName)) {
                    // The code is stored before the legacy key is removed, so a failure between
                    // the two commits leaves the legacy key for a retry instead of losing the
                    // choice.
                    setSelectedLanguage(context, cc);
                    prefs.edit().remove("key_selected_app_language_name").commit();
                    return;
                }
            }
        }
    }

    private static String getSystemLanguageCode() {
        // Reads the device-wide configuration from Resources.getSystem(), not the app's own, so a
        // locale the app applies to its own resources does not change this fallback.
        String systemLanguage = Resources.getSystem().getConfiguration().locale.getLanguage();
        String systemLanguageCode = "en";
        for (Pair<String, String> languageKeyValue : LANGUAGES) {
            String languageCode = languageKeyValue.first;
            // Each table code is normalised through Locale before comparing. For example, a system
            // language "de" matches the "de" entry and returns "de". If no entry matches, "en" is
            // returned.
            if (systemLanguage.equals(new Locale(languageCode).getLanguage())) {
                systemLanguageCode = languageCode;
                break;
            }
        }
        return systemLanguageCode;
    }


    public static void clearSelectedLanguage(Context context) {
        // Passes null through setSelectedLanguage's blank check, the same path that removes the
        // stored key.
        setSelectedLanguage(context, null);
    }

    public static String getLastSelectedLanguage(Context context) {
        // The empty-string default makes a missing key follow the same path as a blank stored
        // value.
        String lastSelectedLanguage = getPreferences(context).getString("key_last_selected_language_code", "");
        if (AppUtils.StringUtils.isBlankOrInvalid(lastSelectedLanguage)) {
            // Seeds the key with the current selection, which may be the system fallback. Later
            // calls return this stored value even if the selection or system locale changes, until
            // setLastSelectedLanguage overwrites it.
            getPreferences(context).edit().putString("key_last_selected_language_code", getSelectedLanguage(context)).commit();
            lastSelectedLanguage = getSelectedLanguage(context);
        }
        return lastSelectedLanguage;
    }

    public static void setLastSelectedLanguage(Context context, String languageCode) {
        // Stores the code without a blank check. A blank value makes the next
        // getLastSelectedLanguage call reseed from the current selection.
        getPreferences(context).edit().putString("key_last_selected_language_code", languageCode).commit();
    }
}
