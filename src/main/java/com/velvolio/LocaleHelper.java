package com.velvolio;

import android.net.Uri;

import com.velvolio.core.AppContext;

import java.util.Locale;

/**
 * Links to the app's help pages in the language and country of the app's locale.
 */
public final class LocaleHelper {

    private static volatile LocaleHelper instance;

    public static LocaleHelper getInstance() {
        if (instance == null) {
            synchronized (LocaleHelper.class) {
                if (instance == null) {
                    instance = new LocaleHelper();
                }
            }
        }
        return instance;
    }

    /** The payments help page. */
    public Uri getHelpUrl() {
        Locale locale = new LocaleStrings(AppContext.INSTANCE.context).locale;
        return Uri.parse("https://velvolio.example/help/payments").buildUpon()
                .appendQueryParameter("lg", locale.getLanguage()).appendQueryParameter("lc", locale.getCountry()).build();
    }
}
