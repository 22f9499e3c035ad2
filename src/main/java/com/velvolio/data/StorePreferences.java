/*
 * A thin layer over the app's SharedPreferences. The settings object is fetched again from
 * App.getSettings() on every call. Writes go through apply(), so a read right after a write
 * already sees the new value, while saving to disk happens later.
 */
package com.velvolio.data;

import android.content.SharedPreferences;

import com.velvolio.App;

/**
 * The stores' settings, kept in the app's settings.
 */
public final class StorePreferences {

    private static volatile StorePreferences instance;

    public static StorePreferences getInstance() {
        if (instance == null) {
            synchronized (StorePreferences.class) {
                if (instance == null) {
                    instance = new StorePreferences();
                }
            }
        }
        return instance;
    }

    private static SharedPreferences settings() {
        return App.getSettings();
    }

    /**
     * The given default comes back when the key is missing.
     */
    public String getString(String key, String defaultValue) {
        return settings().getString(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return settings().getInt(key, defaultValue);
    }

    /**
     * apply() reports no failure to the caller.
     */
    public void putString(String key, String value) {
        settings().edit().putString(key, value).apply();
    }

    public void putInt(String key, int value) {
        settings().edit().putInt(key, value).apply();
    }

    public void putLong(String key, long value) {
        settings().edit().putLong(key, value).apply();
    }
}
