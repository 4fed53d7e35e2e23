package evrovex.com.smartwatchbs;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import java.util.Locale;

/**
 * Keeps the language chosen from the drawer. setLocale saves it and applies it to the given
 * context; every screen passes its base context through onAttach, so the screens opened after the
 * choice show it.
 */
public class LocaleHelper {

    private static final String SELECTED_LANGUAGE = "LocaleHelper.Selected.Language";

    /**
     * Returns a context in the saved language, or the given one when no language was chosen yet.
     */
    public static Context onAttach(Context context) {
        String language = getPreferences(context).getString(SELECTED_LANGUAGE, null);
        if (language == null)
            return context;
        return context.createConfigurationContext(getConfiguration(context, language));
    }

    public static void setLocale(Context context, String language) {
        getPreferences(context).edit().putString(SELECTED_LANGUAGE, language).apply();
        Resources resources = context.getResources();
        resources.updateConfiguration(getConfiguration(context, language), resources.getDisplayMetrics());
    }

    private static Configuration getConfiguration(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return configuration;
    }

    private static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
