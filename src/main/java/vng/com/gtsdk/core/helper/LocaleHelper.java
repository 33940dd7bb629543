/*
 * Stores the SDK's language code in its own preferences file and applies it: saveLanguage changes
 * the default locale and the given context's resources at once, while onAttach wraps a base
 * context so a new context starts in the saved language.
 */
package vng.com.gtsdk.core.helper;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import java.util.Locale;

/** The SDK's display language: saved (under its own key, not the user's choice) and applied to contexts. */
public class LocaleHelper {
    private static final String KEY = "GT_APP_LANGUAGE";

    public static String getLanguage(Context context) {
        // Returns "" until saveLanguage has run, which onAttach reads as no language chosen.
        return context.getSharedPreferences(KEY, Context.MODE_PRIVATE).getString(KEY, "");
    }

    public static void saveLanguage(Context context, String lang) {
        context.getSharedPreferences(KEY, Context.MODE_PRIVATE).edit().putString(KEY, lang).apply();
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        // Copies the current configuration so only the locale differs before the resources are
        // updated in place.
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }

    /** The base context with the saved language, or base itself when none is saved. */
    public static Context onAttach(Context base) {
        String lang = getLanguage(base);
        if (TextUtils.isEmpty(lang)) {
            return base;
        }
        Configuration config = new Configuration(base.getResources().getConfiguration());
        config.setLocale(new Locale(lang));
        // base itself is left unchanged; only the returned context carries the locale.
        return base.createConfigurationContext(config);
    }
}
