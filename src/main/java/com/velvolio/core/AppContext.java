package com.velvolio.core;

import android.content.Context;

/**
 * Holds the application's Context for the classes that are not handed one. The app's Application
 * sets it when the process starts.
 */
public final class AppContext {

    public static final AppContext INSTANCE = new AppContext();

    public volatile Context context;

    private AppContext() {
    }
}
