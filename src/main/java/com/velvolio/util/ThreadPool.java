package com.velvolio.util;

/**
 * The app's worker threads; the status screen only hands it on.
 */
public final class ThreadPool {

    private static volatile ThreadPool instance;

    public static ThreadPool getInstance() {
        if (instance == null) {
            synchronized (ThreadPool.class) {
                if (instance == null) {
                    instance = new ThreadPool();
                }
            }
        }
        return instance;
    }
}
