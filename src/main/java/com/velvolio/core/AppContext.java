package com.velvolio.core;

import android.content.Context;

/**
 * Holds the application's Context for the classes that are not handed one.
 */
public final class AppContext {

    private static volatile AppContext instance;

    public final Context context;

    public AppContext(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** The holder the application made when it started. */
    public static AppContext get() {
        return instance;
    }

    public static AppContext getInstance(Context context) {
        if (instance == null) {
            synchronized (AppContext.class) {
                if (instance == null) {
                    instance = new AppContext(context);
                }
            }
        }
        return instance;
    }
}
