package com.velvolio;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs tasks on the main thread, after what it is doing now.
 */
public final class MainThread {

    private static volatile MainThread instance;

    public final Handler handler = new Handler(Looper.getMainLooper());

    public static MainThread getInstance() {
        if (instance == null) {
            synchronized (MainThread.class) {
                if (instance == null) {
                    instance = new MainThread();
                }
            }
        }
        return instance;
    }

    public void post(Runnable task) {
        handler.post(task);
    }
}
