/*
 * Switches the app's resources to the language saved in the language settings and also makes it
 * the JVM default locale; nothing changes until a language has been chosen there.
 */
package com.welrabex.videoderbeta.utils;

import android.content.Context;
import android.content.res.Configuration;

import minelio.norderia.com.internal.libs.language.LanguageSettings;

import java.util.Locale;

/**
 * Applies the language chosen in the settings to the application's resources.
 */
public class LocaleHelper {

    public static void applyLocale(Context context) {
        if (!LanguageSettings.hasSelectedLanguage(context)) return;
        Locale locale = new Locale(LanguageSettings.getSelectedLanguage(context));
        Locale.setDefault(locale);
        // A copy of the current configuration is edited, so only the locale differs from what the
        // resources already use.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
    }
}
