package com.velvolio;

import android.app.Application;

import com.velvolio.core.AppContext;

/**
 * The application: makes the context holder the stores open the database with.
 */
public final class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppContext.getInstance(this);
    }
}
