package com.velvolio;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.velvolio.core.AppContext;

/**
 * The app's process: hands its Context to the classes that are not given one, and keeps the
 * app's settings.
 */
public final class App extends Application {

    /** The app's settings. */
    public static SharedPreferences getSettings() {
        return PreferenceManager.getDefaultSharedPreferences(AppContext.INSTANCE.context);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppContext.INSTANCE.context = this;
    }
}
