package com.velvolio.util;

import android.os.AsyncTask;

import java.util.concurrent.Executor;

/**
 * Runs work and AsyncTasks off the main thread on its executor.
 */
public final class BackgroundExecutor {

    private final Executor executor;

    public BackgroundExecutor(Executor executor) {
        this.executor = executor;
    }

    @SuppressWarnings("unchecked")
    public void execute(AsyncTask task, Object... params) {
        task.executeOnExecutor(executor, params);
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
