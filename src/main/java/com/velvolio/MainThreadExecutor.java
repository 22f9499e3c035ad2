package com.velvolio;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main thread, after what it is doing now.
 */
public final class MainThreadExecutor {

    private static volatile MainThreadExecutor instance;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public static MainThreadExecutor getInstance() {
        if (instance == null) {
            synchronized (MainThreadExecutor.class) {
                if (instance == null) {
                    instance = new MainThreadExecutor();
                }
            }
        }
        return instance;
    }

    public void post(Runnable runnable) {
        handler.post(runnable);
    }
}
