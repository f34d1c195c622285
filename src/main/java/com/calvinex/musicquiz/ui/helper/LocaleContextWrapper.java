/*
 * Produces a context whose resources use a requested language. wrapWithLocale reads the current
 * locale through the API 24+ locale list or the older single locale field, swaps in a new one only
 * when it differs, and wraps the resulting configuration context.
 */
package com.calvinex.musicquiz.ui.helper;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.os.Build;

import java.util.Locale;

public class LocaleContextWrapper extends ContextWrapper {

    public LocaleContextWrapper(Context base) {
        super(base);
    }

    /**
     * Set the app locale
     *
     * @param context  Context to modify
     * @param language language code, empty to keep the current locale
     * @return context modified with new locale
     */
    public static ContextWrapper wrapWithLocale(Context context, String language) {
        Configuration config = context.getResources().getConfiguration();
        Locale sysLocale = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            sysLocale = getLocale(config);
        } else {
            sysLocale = getLocaleLegacy(config);
        }

        // Both checks must pass. With a current language of "en", passing "de" switches the
        // locale, while "en" or "" leaves the configuration as it is. language must not be null,
        // since equals is called on it.
        if (!language.equals("") && !sysLocale.getLanguage().equals(language)) {
            Locale locale = new Locale(language);
            // Also changes the JVM-wide default locale, which affects formatting across the
            // process, not only this context.
            Locale.setDefault(locale);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                setLocale(config, locale);
            } else {
                setLocaleLegacy(config, locale);
            }
        }
        // Runs even when nothing changed, so a new wrapped context is returned in every case.
        context = context.createConfigurationContext(config);

        return new LocaleContextWrapper(context);
    }


    @SuppressWarnings("deprecation")
    public static Locale getLocaleLegacy(Configuration config){
        return config.locale;
    }

    @SuppressWarnings("deprecation")
    public static void setLocaleLegacy(Configuration config, Locale locale){
        config.locale = locale;
    }

    @TargetApi(Build.VERSION_CODES.N)
    public static Locale getLocale(Configuration config){
        return config.getLocales().get(0);
    }

    @TargetApi(Build.VERSION_CODES.N)
    public static void setLocale(Configuration config, Locale locale){
        config.setLocale(locale);
    }
}
