package com.calviza.beIN.util;

import android.content.Context;
import android.content.res.Configuration;

import androidx.fragment.app.FragmentActivity;

import java.util.Locale;

/**
 * The app's language ("en" or "ar"): saved with LocalStorageManager and applied to each activity's
 * context when it is created, so reopening the app shows the new language and layout direction.
 */
public class LocaleHelper {

    public static String getLanguage(Context context) {
        return LocalStorageManager.getInstance().getCurrentLanguage();
    }

    public static void setLocale(FragmentActivity activity, String language) {
        LocalStorageManager.getInstance().setCurrentLanguage(language);
        Locale.setDefault(new Locale(language));
    }

    /**
     * The context with the saved language applied; activities wrap their base context with it.
     */
    public static Context onAttach(Context context) {
        if (LocalStorageManager.getInstance() == null)
            return context;
        Locale locale = new Locale(getLanguage(context));
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        configuration.setLayoutDirection(locale);
        return context.createConfigurationContext(configuration);
    }
}
