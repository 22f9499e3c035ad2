package com.velvolio;

import android.app.Application;

import com.velvolio.core.AppContext;

/**
 * The app's process: hands its Context to the classes that are not given one.
 */
public final class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppContext.INSTANCE.context = this;
    }
}
