package com.velvolio.util;

import android.os.AsyncTask;

/**
 * The app's background executors.
 */
public final class BackgroundExecutors {

    /** Loads and other work that may run side by side. */
    public static final BackgroundExecutor defaultExecutor = new BackgroundExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    private BackgroundExecutors() {
    }
}
